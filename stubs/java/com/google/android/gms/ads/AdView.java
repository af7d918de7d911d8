// Stand-in for the Google Mobile Ads SDK (not served by any registry here): an empty banner view that
// can be added to layouts; it never loads or shows anything.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    // Nothing is loaded. The app sets no AdListener on its banners, so there is no one to tell.
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
