package com.app.ringtone.Utils;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

import timber.log.Timber;

/**
 * Starts Facebook's Audience Network SDK once per process.
 */
public class AudienceNetworkInitializer {

    public static void initialize(Context context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            AudienceNetworkAds.buildInitSettings(context)
                    .withInitListener(result -> Timber.tag("AudienceNetwork").d(result.getMessage()))
                    .initialize();
        }
    }
}
