package com.app.ringtone;

import android.app.ActivityManager;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Robolectric's ActivityManager reports no free memory; a device has some (MyApplication sizes
 * Picasso's cache from it before any test code runs). Registered in robolectric.properties.
 */
@Implements(ActivityManager.class)
public class ShadowDeviceActivityManager extends ShadowActivityManager {

    public ShadowDeviceActivityManager() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 800L * 1024 * 1024;
        memoryInfo.totalMem = 2048L * 1024 * 1024;
        setMemoryInfo(memoryInfo);
    }
}
