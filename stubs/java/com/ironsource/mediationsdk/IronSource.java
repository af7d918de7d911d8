// Stand-in for the IronSource mediation SDK (not served by any registry here): serves no ads. Loads
// report a failure ("no fill") to the registered listener, posted on the main looper; nothing is
// ever ready or available.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Keeps the listeners and the user id in static fields that every call shares; both init
 * overloads, onResume and onPause ignore their arguments, where the IronSource SDK would start and
 * track its ad units.
 */
public class IronSource {
    private static final int ERROR_NO_FILL = 509;

    private static InterstitialListener interstitialListener;
    private static RewardedVideoListener rewardedVideoListener;
    private static String userId;

    private IronSource() {
    }

    public enum AD_UNIT {
        BANNER
    }

    public static void init(Activity activity, String appKey) {
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Always gives an empty string, where the IronSource SDK gives the device's advertising ID.
     */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "No fill"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
        post(() -> {
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdShowFailed(new IronSourceError(ERROR_NO_FILL, "No ads to show"));
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        if (banner == null) {
            return;
        }
        post(() -> {
            if (banner.bannerListener != null) {
                banner.bannerListener.onBannerAdLoadFailed(new IronSourceError(ERROR_NO_FILL, "No fill"));
            }
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        if (banner != null) {
            // A destroyed banner reports nothing more, not even a load that is still pending.
            banner.bannerListener = null;
            banner.removeAllViews();
        }
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static boolean isRewardedVideoAvailable() {
        return false;
    }

    public static void showRewardedVideo() {
        post(() -> {
            if (rewardedVideoListener != null) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_NO_FILL, "No ads to show"));
            }
        });
    }

    /**
     * Always null for any placement name, where the IronSource SDK looks up the configured
     * placement and its reward.
     */
    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return null;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
