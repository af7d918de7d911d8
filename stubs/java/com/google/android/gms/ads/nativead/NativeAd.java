// Stand-in for the Google Mobile Ads SDK (not served by any registry here): a loaded native ad. None
// is ever loaded, so no instance exists.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {

        void onNativeAdLoaded(NativeAd ad);
    }
}
