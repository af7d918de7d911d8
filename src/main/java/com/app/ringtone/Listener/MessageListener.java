package com.app.ringtone.Listener;

/**
 * Callback for progress text tied to a song id; SongActions.notifyListener forwards to it.
 */
public interface MessageListener {

    void onMessage(int songId, String progress);
}
