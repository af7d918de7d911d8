/*
 * Background service that listens for screen-on, screen-off and user-present broadcasts through a
 * ScreenReceiver built in onCreate. The receiver is registered in onStartCommand and unregistered
 * in onDestroy only when registration has happened, and binding is refused by returning null.
 */
package com.app.ringtone.Provider;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class BackServices extends Service {
    ScreenReceiver screenReceiver;
    private boolean registered = false;

    @Override
    public void onCreate() {
        screenReceiver = new ScreenReceiver();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The flag covers a destroy that comes before any start command, where unregisterReceiver
        // would throw IllegalArgumentException for a receiver that was never registered.
        if (registered) {
            unregisterReceiver(screenReceiver);
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, intentFilter);
        registered = true;
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and registers the receiver again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
