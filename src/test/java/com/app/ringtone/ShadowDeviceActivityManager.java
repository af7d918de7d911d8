package com.app.ringtone;

import android.app.ActivityManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's ActivityManager reports no free memory and a 16 MB heap class; a phone has
 * gigabytes free and gives each app a larger heap (MyApplication sizes Picasso's cache before any
 * test code runs). Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

    public ShadowDeviceActivityManager() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 6L * 1024 * 1024 * 1024;
        memoryInfo.totalMem = 8L * 1024 * 1024 * 1024;
        setMemoryInfo(memoryInfo);
        setMemoryClass(256);
    }
}
