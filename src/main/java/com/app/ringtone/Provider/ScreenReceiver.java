/*
 * Receives the screen broadcasts that BackServices registers for and branches on whether the
 * action is screen off or screen on.
 */
package com.app.ringtone.Provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // User-present broadcasts are also delivered here but match neither test.
        if (action.equals(Intent.ACTION_SCREEN_OFF)) {
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
        }
    }
}
