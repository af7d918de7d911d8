package com.app.ringtone.Interfaces;

public interface ResultCallback {
    void onStart();
    void onResult(String state, String message, String category);
}
