package com.app.ringtone.Listener;

/**
 * Callback that receives a single integer progress value.
 */
public interface ProgressListener {

    void onProgress(int progress);

}
