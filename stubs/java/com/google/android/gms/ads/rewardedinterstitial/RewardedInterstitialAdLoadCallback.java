// Stand-in for the Google Mobile Ads SDK (not served by any registry here): load callback of
// RewardedInterstitialAd.load.
package com.google.android.gms.ads.rewardedinterstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedInterstitialAdLoadCallback extends AdLoadCallback<RewardedInterstitialAd> {
}
