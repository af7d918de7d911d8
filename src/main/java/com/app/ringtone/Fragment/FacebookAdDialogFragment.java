package com.app.ringtone.Fragment;

import android.view.View;

import com.facebook.ads.AdView;

/**
 * Exit dialog with a Facebook banner above the buttons; without one it is a plain exit dialog.
 */
public class FacebookAdDialogFragment extends NativeAdDialogFragment {

    private final AdView adView;

    public FacebookAdDialogFragment(AdView adView) {
        super(null);
        this.adView = adView;
    }

    @Override
    protected View createAdView() {
        return adView;
    }
}
