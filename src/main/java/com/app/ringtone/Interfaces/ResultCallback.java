/*
 * Callback for one request: onStart first, then onResult with result, success and message.
 */
package com.app.ringtone.Interfaces;

public interface ResultCallback {
    void onStart();
    void onResult(String result, String success, String message);
}
