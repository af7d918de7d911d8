/*
 * Picks an ad network for each placement slot and loads, shows and tears down banners,
 * interstitials, native and rewarded ads from AdMob, Facebook and IronSource, plus image banners
 * built from the app's own Category lists. Most entry points first ask chooseAdProvider, which
 * rolls the slot's percentage from AppConfig.adSlots and returns a provider string that a switch
 * routes to a provider-specific method. Loaded ad objects sit in static fields: load callbacks
 * fill them and dismiss or failure callbacks clear them, so a preload call must finish before the
 * matching show call finds anything ready. The ETC path depends on currentItems, which
 * chooseAdProvider sets as a side effect and the banner methods read right after. AdMob
 * full-screen ads are shown on currentActivity rather than on the context passed in.
 */
package com.app.ringtone.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.app.ringtone.Item.Category;
import com.app.ringtone.Item.Song;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.SharedPref.Preferences;
import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.CacheFlag;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardData;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Random;

import timber.log.Timber;

/**
 * Static ad helper. Each ad slot is an index into AppConfig.adSlots, and chooseAdProvider
 * decides which provider serves it. Ad objects live in static fields, so their state is shared
 * across the whole process.
 */
public class AdsManager {


    /**
     * Banner currently attached by one of the IronSource banner methods; destroyIronSourceBanner
     * destroys and detaches it before a new one is created, and destroyAds clears it to null.
     */
    @SuppressLint("StaticFieldLeak")
    public static IronSourceBannerLayout ironSourceBanner;
    /**
     * Kept in step by the listener from setIronSourceInterstitialListener: true on ready, false
     * after a load failure, a close or a show failure. preloadAd reads it to decide whether to
     * register that listener, while showIronSourceInterstitial asks the SDK directly instead.
     */
    public static Boolean ironSourceInterstitialReady = false;



    /**
     * Last AdMob banner view created; each showAdmob banner method replaces it, and resumeAds and
     * destroyAds act only on this latest one.
     */
    private static com.google.android.gms.ads.AdView admobBannerAdView;
    /**
     * Loaded AdMob interstitial, set in the load callback and set back to null when it is
     * dismissed or fails to show, so null means preloadAd must load again.
     */
    public static InterstitialAd interstitialAd;
    /**
     * Native ad that onNativeAdLoaded leaves alive when a newer native ad arrives.
     */
    public static NativeAd nativeAd;
    /**
     * Loaded AdMob rewarded interstitial; loadAdmobRewardedInterstitial fills it and
     * showAdmobRewarded clears it after dismissal or show failure before reloading.
     */
    public static RewardedInterstitialAd rewardedInterstitialAd;

    // 네이티브 광고
    public static NativeAd loadedNativeAd;
    /**
     * Destroyed in destroyAds; no other method here writes it.
     */
    private static NativeAd cachedNativeAd;
    /**
     * Set true when a native ad arrives and false when the AdMob native loader reports a failure.
     */
    public static boolean isNativeAdLoaded = false;
    /**
     * Like cachedNativeAd, only destroyAds touches it here.
     */
    private static NativeAd backupNativeAd;
    /**
     * Loader built by the ADMOB branch of loadAdByType; each call replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    public static AdLoader nativeAdLoader;

    /**
     * Set true when a Facebook load starts in loadAdByType and cleared only by that load's error
     * callback.
     */
    public static boolean isFacebookAdLoading = false;

    /**
     * loadAdByType destroys and clears it before each Facebook load.
     */
    public static com.facebook.ads.AdView previousFacebookAdView;
    /**
     * Facebook 250-high ad view created by loadAdByType; its listener compares the failing ad
     * against this field to ignore errors from older views.
     */
    public static com.facebook.ads.AdView facebookAdView;
    /**
     * Shared by showFacebookBanner250 and showFacebookBanner50; each call replaces the reference,
     * and destroyAds and the lifecycle observer destroy whichever view it points to at that time.
     */
    private static com.facebook.ads.AdView facebookBannerAdView;
    /**
     * The list picked by the last provider choice. The ETC banners show it.
     */
    private static ArrayList<Category> currentItems;

    /**
     * True from the start of an AdMob rewarded-interstitial request until either load callback
     * runs; preloadRewardedAd skips a new request while it is set.
     */
    public static boolean isRewardedInterstitialLoading = false;

    /**
     * Placement from the last IronSource reward callback, cleared when the rewarded video closes.
     */
    public static Placement rewardedVideoPlacement;

    /**
     * Facebook interstitial; replaced on each load and set to null on dismissal or in destroyAds,
     * so showFacebookInterstitial treats null as nothing to show.
     */
    private static com.facebook.ads.InterstitialAd facebookInterstitialAd;

    /**
     * Activity used to construct the Facebook interstitial, to show AdMob full-screen ads and for
     * IronSource.onResume in resumeAds.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity currentActivity;


    /**
     * Resumes only the latest AdMob banner view, then forwards the resume to IronSource with
     * currentActivity.
     */
    public static void resumeAds() {
        if (admobBannerAdView != null) {
            admobBannerAdView.resume();
        }

        IronSource.onResume(currentActivity);

    }


    public static void showPopupAd(ViewGroup adContainer, ImageView adImageView, ImageView closeButton) {
        // Slot 8 is read directly instead of through chooseAdProvider, so the popup rolls its own
        // percentage and does not touch currentItems. nextInt(100) gives 0 to 99, so a percentage
        // of 25 passes on 25 of the 100 values.
        if (AppConfig.adSlots.get(8).enabled) {
            int categoryPercent = AppConfig.adSlots.get(8).percentage;
            if (new Random().nextInt(100) < categoryPercent) {
                // An empty search list would make nextInt throw, so the popup is only prepared
                // when the list has items.
                if (AppConfig.searchList.size()>0) {
                    int ranInt = new Random().nextInt(AppConfig.searchList.size());

                    // The item's title string is handed to Picasso as the image location.
                    Picasso.get().load(AppConfig.searchList.get(ranInt).title).into(adImageView);

                    // Tapping the image hides the popup without recording the dismissal in
                    // preferences, unlike the close button.
                    adImageView.setOnClickListener(v -> {
                        hidePopupOnClick(adContainer, v);
                    });


                    // Posting to the main looper keeps the visibility change on the UI thread; the
                    // popup stays hidden for 30 seconds and then appears.
                    Handler handler = new Handler(Looper.getMainLooper());
                    long delayMillis = 30000; // 30초

                    handler.postDelayed(() -> {
                        showPopup(adContainer);
                    }, delayMillis);
                }
            }

        }
        // The close listener is set whether or not the popup was scheduled above.
        closeButton.setOnClickListener(v -> {
            onPopupDismissed(adContainer, v);
        });

    }


    // region 전면 광고
    public static void preloadAd(Context mContext, int mPosition) {
        // Loads ahead only for the provider this roll picks; a later showInterstitialIfDue rolls
        // again, so it may pick a different provider or none. ETC and NOTHING preload nothing.
        String provider = chooseAdProvider(mPosition);
        switch (provider) {
            case "ADMOB":
                // A non-null field means a loaded ad is already waiting, so no new request is
                // made.
                if (interstitialAd == null) {
                    loadAdmobInterstitial(mContext);
                }
                break;
            case "IRON":
                // Registers the readiness-tracking listener only while the flag says no ad is
                // ready.
                if (!ironSourceInterstitialReady) {
                    setIronSourceInterstitialListener();
                }
                break;
            // A FACEBOOK pick comes from an AdMob slot when AppConfig.loadState is 2.
            case "FACEBOOK":
                if (facebookInterstitialAd == null) {
                    loadFacebookInterstitial(mContext);
                }
                break;
        }
    }

    public static void showInterstitialIfDue(Context context, int mPosition) {
        // The counter is shared by all callers and grows on every call, whether or not an ad ends
        // up shown.
        AppConfig.interstitialCounter++; // 전면 광고를 표시해야하는지 여부를 확인하기 위해 전,후면 광고 변수를 증가시킴

        // The roll happens only on every pageSizeOne-th call: with pageSizeOne 3, calls 3, 6 and 9
        // reach chooseAdProvider and the rest return at once.
        if (AppConfig.interstitialCounter % AppConfig.pageSizeOne == 0) { // 전면 광고를 표시해야 할 타이밍이라면
            String adProvider = chooseAdProvider(mPosition);

            // Each show method does nothing if its provider has no ready ad; ETC and NOTHING fall
            // through the switch.
            switch (adProvider) {
                case "IRON":
                    showIronSourceInterstitial();
                    break;
                case "FACEBOOK":
                    showFacebookInterstitial(context);
                    break;
                case "ADMOB":
                    showAdmobInterstitial(context);
                    break;
            }
        }
    }

    public static void showIronSourceInterstitial() {
        // Asks the SDK itself rather than the ironSourceInterstitialReady flag.
        if (IronSource.isInterstitialReady()) {  // 전면 광고 준비되었는지 확인하기
            IronSource.showInterstitial();  // 전면 광고 보여주기
        }
    }

    public static void setIronSourceInterstitialListener() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Timber.tag("IRON").d("onInterstitialAdReady");
                ironSourceInterstitialReady = true;
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                Timber.tag("IRON").d("onInterstitialAdLoadFailed " + error);
                // A failed load leaves the flag false, so the next preloadAd registers the
                // listener again.
                ironSourceInterstitialReady = false;
            }

            @Override
            public void onInterstitialAdOpened() {
                Timber.tag("IRON").d("onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdClosed() {
                // Closing uses up the ad, so the flag stays false until the SDK reports another
                // ready ad.
                ironSourceInterstitialReady = false;

            }

            @Override
            public void onInterstitialAdShowSucceeded() {
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                Timber.tag("IRON").d("onInterstitialAdShowFailed " + error);
                ironSourceInterstitialReady = false;
            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });
    }

    /**
     * The previous instance is destroyed first so only one Facebook interstitial is held at a
     * time; the new one is built on currentActivity.
     */
    public static void loadFacebookInterstitial(Context context) {
        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }


        // 전면 광고 필드 초기화
        facebookInterstitialAd = new com.facebook.ads.InterstitialAd(currentActivity, AppConfig.lastPage);

        // 광고 로드 설정 및 광고 로드 콜백 설정
        InterstitialAdListener listener = new InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError adError) {
                // 에러 발생 시 호출
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // 광고가 클릭되었을 때 호출
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // 광고 노출 로깅 시 호출
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // 전면 광고가 표시되었을 때 호출
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

                // 전면 광고가 닫혔을 때 호출
                facebookInterstitialAd.destroy();
                // Clearing the field lets the next preloadAd with a FACEBOOK pick load a fresh ad.
                facebookInterstitialAd = null;
            }
        };

        // 광고 로드
        com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig = facebookInterstitialAd.buildLoadAdConfig()
                .withAdListener(listener)  // 광고 로드 콜백 설정
                .withCacheFlags(EnumSet.of(CacheFlag.VIDEO))
                .withRewardData(new RewardData("YOUR_USER_ID", "YOUR_REWARD", 10))
                .build();

        // Loading is asynchronous; showFacebookInterstitial checks isAdLoaded, so a show call
        // before the ad arrives does nothing.
        facebookInterstitialAd.loadAd(loadAdConfig);
    }

    public static void showFacebookInterstitial(Context context) {
        // All three checks must hold: the ad exists, has finished loading and has not been
        // invalidated; otherwise the call returns without showing.
        if (facebookInterstitialAd != null && facebookInterstitialAd.isAdLoaded() && (!facebookInterstitialAd.isAdInvalidated())) {
            facebookInterstitialAd.show();
        }
    }

    /**
     * Each call sends a new request; the result lands in the static interstitialAd field,
     * replacing any earlier one.
     */
    public static void loadAdmobInterstitial(Context mContext) {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(mContext, AppConfig.subtitleText, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd_basic) {
                // The content callback is attached on load so the field is cleared as soon as the
                // ad is used up, which lets preloadAd request the next one.
                interstitialAd = interstitialAd_basic;

                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        interstitialAd = null;
                        Timber.tag("TAG").d("The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                        // Called when fullscreen content failed to show.
                        interstitialAd = null;
                        Timber.tag("TAG").d("The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Timber.tag("TAG").d("The ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Timber.tag("AdsManager").d(loadAdError.getMessage());
                // Null after a failure lets the next preloadAd try again.
                interstitialAd = null;
            }

        });

    }



    public static void showAdmobInterstitial(Context context) {

        if (interstitialAd != null) {
            // Shown on currentActivity, not on the context passed in.
            interstitialAd.show(currentActivity);
        }
    }
    // endregion

    // region Banner 250
    public static void showRectangleBanner(ViewGroup layoutAd, Context mContext, int position) {
        // The ETC case only draws for positions 2 to 5; for other positions showEtcRectangleBanner
        // changes nothing, so the layout keeps its current state.
        String provider = chooseAdProvider(position);
        switch (provider) {
            case "ETC":
                showEtcRectangleBanner(layoutAd, mContext, position);
                break;
            case "IRON":
                // IronSource rectangle size, created without the SDK init that
                // showIronSourceBanner performs.
                showIronSourceBannerWithSize(layoutAd, mContext, ISBannerSize.RECTANGLE);
                break;
            case "ADMOB":
                // AdMob's fixed medium rectangle, 300 by 250 dp, instead of the adaptive width
                // used by the other banners.
                showAdmobBannerWithSize(layoutAd, mContext, AdSize.MEDIUM_RECTANGLE);
                break;
            case "FACEBOOK":
                showFacebookBanner250(layoutAd, mContext);
                break;
            default:
                // Only NOTHING reaches this branch, since chooseAdProvider otherwise returns one
                // of the four names above.
                layoutAd.setVisibility(View.GONE);
                break;
        }
    }

    public static void showFacebookBanner250(ViewGroup adLayout, Context mContext) {
        // The new view is appended to the layout without removing existing children, and it
        // replaces the shared facebookBannerAdView reference.
        facebookBannerAdView = new com.facebook.ads.AdView(mContext, AppConfig.lastTag, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        adLayout.addView(facebookBannerAdView);

        AbstractAdListener adListener = new AbstractAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                // Load errors surface to the user as a short toast with the SDK's message.
                Toast.makeText(mContext, "Ad 50 Error: " + adError.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
            }
        };

        facebookBannerAdView.setVisibility(View.VISIBLE);
        facebookBannerAdView.loadAd(facebookBannerAdView.buildLoadAdConfig().withAdListener(adListener).build());
    }

    /**
     * Each list here is the same AppConfig list chooseAdProvider checked for the position, so it
     * is non-empty when this follows an ETC pick.
     */
    private static void showEtcRectangleBanner(ViewGroup layoutAd, Context mContext, int position) {
        if (position == 2) {
            showEtcBanner(layoutAd, mContext, AppConfig.newList, position);
        } else if (position == 3) {
            showEtcBanner(layoutAd, mContext, AppConfig.favoriteList, position);
        } else if (position == 4) {
            showEtcBanner(layoutAd, mContext, AppConfig.downloadList, position);
        } else if (position == 5) {
            showEtcBanner(layoutAd, mContext, AppConfig.cachedList, position);
        }
    }
    // endregion

    //region 네이티브 광고
    public static void loadAdByType(AppCompatActivity mActivity, Context mContext, String adType) {
        // Any adType other than FACEBOOK or ADMOB does nothing.
        switch (adType) {
            case "FACEBOOK":
                // Set before the old views are destroyed so callers see a load in progress for the
                // whole replacement.
                isFacebookAdLoading = true;
                if (facebookAdView != null) {
                    facebookAdView.destroy();  // 먼저 이전 광고 파기
                    facebookAdView = null;
                }

                if (previousFacebookAdView != null) {
                    previousFacebookAdView.destroy();
                    previousFacebookAdView = null;
                }

                // The view is created here but not added to any layout.
                facebookAdView = new com.facebook.ads.AdView(mActivity, AppConfig.lastTag, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

                com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Errors from views other than the current one are ignored, so a late
                        // failure from a destroyed view cannot reset the flag during the new load.
                        if (ad == facebookAdView) {
                            isFacebookAdLoading = false;  // Facebook 광고 로드 실패 시 상태 업데이트
                            Timber.tag("Ad failed to load: ").d(adError.getErrorMessage());
                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                AdView.AdViewLoadConfig loadAdConfig = facebookAdView.buildLoadAdConfig()
                        .withAdListener(adListener)
                        .build();

                facebookAdView.loadAd(loadAdConfig);
                break;

            case "ADMOB":
                // AppConfig.imageUrl is passed as the AdMob native ad unit id.
                AdLoader.Builder builder = new AdLoader.Builder(mContext, AppConfig.imageUrl);

                builder.forNativeAd(ad -> {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    onNativeAdLoaded(ad);
                });

                // Native video ads start muted.
                VideoOptions videoOptions = new VideoOptions.Builder()
                        .setStartMuted(true)
                        .build();
                NativeAdOptions adOptions = new NativeAdOptions.Builder()
                        .setVideoOptions(videoOptions)
                        .build();
                builder.withNativeAdOptions(adOptions);

                nativeAdLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // 네이티브 광고 로드 실패 시 호출
                                isNativeAdLoaded = false;
                            }
                        })
                        .build();

                AdRequest adRequest = new AdRequest.Builder().build();
                // Requests up to five native ads; each one that arrives goes through
                // onNativeAdLoaded, which keeps only the newest.
                nativeAdLoader.loadAds(adRequest, 5);
                break;
        }
    }

    private static void onNativeAdLoaded(NativeAd ad) {
        Timber.tag("MainActivity").d("mIsLoadNative true");
        // the earlier ad is destroyed, unless the exit dialog was given it (nativeAd)
        if (loadedNativeAd != null && loadedNativeAd != nativeAd) {
            loadedNativeAd.destroy();
        }
        // With up to five ads arriving from one loadAds call, each arrival destroys the one before
        // it (other than nativeAd) and takes its place.
        loadedNativeAd = ad;
        isNativeAdLoaded = true;

    }
    //endregion

    public static void destroyAds() {

        // Destroys every held ad; the Facebook banner, IronSource banner and Facebook interstitial
        // fields are also nulled so later null checks treat them as gone, while the AdMob banner
        // and native-ad fields keep their references.
        if (admobBannerAdView != null) {
            admobBannerAdView.destroy();
        }

        if (cachedNativeAd != null) {
            cachedNativeAd.destroy();
        }

        if (backupNativeAd != null) {
            backupNativeAd.destroy();
        }

        if (loadedNativeAd != null) {
            loadedNativeAd.destroy();
        }

        if (facebookBannerAdView != null) {
            facebookBannerAdView.destroy();
            facebookBannerAdView = null;
        }

        if (ironSourceBanner != null) {
            IronSource.destroyBanner(ironSourceBanner);
            ironSourceBanner = null;
        }

        if (facebookInterstitialAd != null) {
            facebookInterstitialAd.destroy();
            facebookInterstitialAd = null;
        }
    }


    // region 구글 사진 타입 광고
    public static void showAdmobAdaptiveBanner(ViewGroup adLayout, Context mContext) {
        // Replaces the static banner reference with a new view on each call.
        admobBannerAdView = new com.google.android.gms.ads.AdView(mContext);

        admobBannerAdView.setAdUnitId(AppConfig.iconUrl);
        // Clearing the layout first keeps only this banner inside it.
        adLayout.removeAllViews();
        adLayout.setVisibility(View.VISIBLE);
        adLayout.addView(admobBannerAdView);

        // The size is computed after the view is added; if the layout has not been measured yet
        // its width is 0 and the window width is used instead.
        com.google.android.gms.ads.AdSize adaptiveSize = getAdaptiveBannerSize(adLayout, mContext);
        admobBannerAdView.setAdSize(adaptiveSize);

        AdRequest request = new AdRequest.Builder().build();

        admobBannerAdView.loadAd(request);

    }

    /**
     * Same steps as showAdmobAdaptiveBanner: a new adaptive AdMob banner replaces any children of
     * the layout.
     */
    public static void showAdmobBanner(ViewGroup adLayout, Context mContext) {
        admobBannerAdView = new com.google.android.gms.ads.AdView(mContext);

        admobBannerAdView.setAdUnitId(AppConfig.iconUrl);
        adLayout.removeAllViews();
        adLayout.setVisibility(View.VISIBLE);
        adLayout.addView(admobBannerAdView);

        com.google.android.gms.ads.AdSize adaptiveSize = getAdaptiveBannerSize(adLayout, mContext);
        admobBannerAdView.setAdSize(adaptiveSize);

        AdRequest request = new AdRequest.Builder().build();

        admobBannerAdView.loadAd(request);
    }

    /**
     * Unlike the adaptive variants, the caller fixes the size, so no width measurement is done.
     */
    public static void showAdmobBannerWithSize(ViewGroup adLayout, Context mContext, com.google.android.gms.ads.AdSize adSize) {
        admobBannerAdView = new com.google.android.gms.ads.AdView(mContext);

        admobBannerAdView.setAdUnitId(AppConfig.iconUrl);
        adLayout.removeAllViews();
        adLayout.setVisibility(View.VISIBLE);
        adLayout.addView(admobBannerAdView);

        admobBannerAdView.setAdSize(adSize);  // adSize를 여기서 설정합니다.

        AdRequest request = new AdRequest.Builder().build();

        admobBannerAdView.loadAd(request);
    }

    public static AdSize getAdaptiveBannerSize(ViewGroup adContainerView, Context mContext) {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        float screenWidthPixels = getAdWidth(mContext); // 화면 전체의 너비
        float density = displayMetrics.density;

        // getWidth returns pixels and is 0 before the container's first layout pass.
        float adWidthPixels = adContainerView.getWidth(); // View의 너비를 가져옵니다.

        if (adWidthPixels == 0) { // 컨테이너 뷰의 너비가 아직 계산되지 않은 경우
            adWidthPixels = screenWidthPixels; // 화면 전체의 너비를 사용합니다.
        }

        // Pixels to dp, truncated: a 1080-pixel width at density 2.75 gives 392.7, so 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // The SDK picks a banner height for that dp width in the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }

    public static int getAdWidth(Context context) {
        // On API 30 and above the context must be an Activity, or the cast throws
        // ClassCastException.
        if (Build.VERSION.SDK_INT >= 30) {
            // SDK 30 and above
            WindowMetrics currentWindowMetrics = ((Activity) context).getWindowManager().getCurrentWindowMetrics();
            android.graphics.Rect bounds = currentWindowMetrics.getBounds();
            WindowInsets windowInsets = currentWindowMetrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

            // Window bounds minus the left and right system bar insets: a 2400-pixel landscape
            // window with a 126-pixel navigation bar on the right gives 2274.
            return bounds.width() - insets.left - insets.right;
        } else {
            // below SDK 30
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Below API 30 the full display width is used, without subtracting insets.
            return displayMetrics.widthPixels;
        }
    }

    /**
     * Maps a slot index in AppConfig.adSlots to one of "ADMOB", "FACEBOOK", "IRON", "ETC" or
     * "NOTHING". position must be a valid index, or get throws IndexOutOfBoundsException.
     */
    public static String chooseAdProvider(int position) {
        if (AppConfig.adSlots.get(position).enabled) {
            int categoryPercent = AppConfig.adSlots.get(position).percentage;
            // Each call draws anew: with percentage 40, draws 0 to 39 pass, 40 of the 100 values.
            // A percentage of 0 never passes and 100 always does.
            if (new Random().nextInt(100) < categoryPercent) {
                if (AppConfig.adSlots.get(position).type.equals("admob")) {
                    // AdMob slots are routed to Facebook when AppConfig.loadState is 2.
                    return AppConfig.loadState == 2 ? "FACEBOOK" : "ADMOB";
                } else if (AppConfig.adSlots.get(position).type.equals("iron")) {
                    return "IRON";
                }else {
                    // Any provider string other than "admob" or "iron" lands here. Positions 6 and
                    // 9 never yield "ETC". Positions 7 and above 9 match no branch, so
                    // currentItems stays empty.
                    if (position != 6 && position!=9){  // 0 1 2 3 4 5 8
                        // The reset matters: without it, an unmatched position would reuse the
                        // list left by an earlier call.
                        currentItems = new ArrayList<>();
                        if (position == 0 ) {
                            currentItems = AppConfig.recentList;
                        } else if (position == 1) {
                            currentItems = AppConfig.popularList;
                        } else if (position == 2) {
                            currentItems = AppConfig.newList;
                        } else
                        if (position == 3) {
                            currentItems = AppConfig.favoriteList;

                        } else if (position == 4) {
                            currentItems = AppConfig.downloadList;

                        }
                        else if (position == 5) {
                            currentItems = AppConfig.cachedList;
                        }
                        else if (position == 8) {
                            currentItems = AppConfig.searchList;

                        }

                        // Returns ETC only when the chosen list has items, which is what lets
                        // showEtcBanner pick a random index.
                        if (currentItems.size()>0){
                            return "ETC";
                        }
                    }
                }
            }
        }

        return "NOTHING";
    }

    /**
     * Unlike chooseAdProvider, this never returns FACEBOOK or IRON, and the roll uses <=:
     * percentage 30 passes on draws 0 to 30, 31 of 100 values, and percentage 0 still passes on a
     * draw of 0. A failed roll falls back to the app's own list for the position.
     */
    public static String chooseFallbackAdProvider(int position) {
        if (AppConfig.adSlots.get(position).enabled) {
            int categoryPercent = AppConfig.adSlots.get(position).percentage;
            if (new Random().nextInt(100) <= categoryPercent) {
                return "ADMOB";

            } else {
                // Position 1 maps to recentList here (chooseAdProvider maps it to popularList) and
                // 6 maps to cachedList; positions 0, 7 and above 8 keep the empty list and return
                // NOTHING.
                currentItems = new ArrayList<>();
                if (position == 1) {
                    currentItems = AppConfig.recentList;
                } else if (position == 2) {
                    currentItems = AppConfig.newList;
                } else if (position == 3) {
                    currentItems = AppConfig.favoriteList;
                } else if (position == 4) {
                    currentItems = AppConfig.downloadList;
                } else if (position == 5) {
                    currentItems = AppConfig.cachedList;
                }else if (position == 6) {
                    currentItems = AppConfig.cachedList;
                } else if (position == 8) {
                    currentItems = AppConfig.searchList;
                }
                if (currentItems.size()>0){
                    return "ETC";
                }
            }
        }

        return "NOTHING";
    }
    // endregion

    public static void grantReward(Context context, Song song) {
        // The reward for any rewarded ad is starting the download of the given song.
        SongActions.startDownload(context, song);
    }

    private static void onAdmobRewardEarned(Context context, Song song, RewardItem item) {
        // AdMob 보상 처리
        grantReward(context, song);
    }


    public static void showRewardedAd(Context context, int position, Song song) {
        // Only IRON and ADMOB picks show anything; FACEBOOK, ETC and NOTHING make the call do
        // nothing, so no download starts either.
        String adProvider = chooseAdProvider(position);

        switch (adProvider) {
            case "IRON":
                showIronSourceRewarded(context, song);
                break;
            case "ADMOB":
                showAdmobRewarded(context, song);
                break;
        }
    }

    private static void hidePopupOnClick(ViewGroup layoutPopup, View view) {
        layoutPopup.bringToFront();
        layoutPopup.setVisibility(View.GONE);
    }

    private static void showPopup(ViewGroup layoutPopup) {
        // Raised above sibling views before being made visible so the popup is not covered.
        layoutPopup.bringToFront();
        layoutPopup.setVisibility(View.VISIBLE);
    }

    private static void onPopupDismissed(ViewGroup layoutPopup, View view) {

        Date currentTime = new Date();
        // The dismissal time is formatted with AppConfig.dateFormat and stored under popViewTime,
        // along with the popViewd flag.
        String currentTimeString = AppConfig.dateFormat.format(currentTime);
        Preferences.putStringPref("popViewTime", currentTimeString);
        Preferences.putBoolPref("popViewd", true);
        layoutPopup.setVisibility(View.GONE);

    }

    public static void showSecondaryBanner(ViewGroup layoutAd, Context mContext, int position) {
        // Same routing as showBanner except that ADMOB goes to showAdmobAdaptiveBanner; both build
        // the same adaptive banner.
        String provider = chooseAdProvider(position);
        switch (provider) {
            case "ADMOB":
                showAdmobAdaptiveBanner(layoutAd, mContext);
                break;
            case "IRON":
                showIronSourceBanner(layoutAd, mContext);
                break;
            case "FACEBOOK":
                showFacebookBanner50(layoutAd, mContext);
                break;
            case "ETC":
                // currentItems is the position's own list: chooseAdProvider just checked
                // that the position's own list was non-empty. showEtcBanner needs this list to be
                // non-empty.
                showEtcBanner(layoutAd, mContext, currentItems, position);
                break;
            case "NOTHING":
                layoutAd.setVisibility(View.GONE);
                break;
        }
    }

    public static void showBanner(ViewGroup layoutAd, Context mContext, int position) {
        // No default branch is needed: chooseAdProvider returns only the five names handled here.
        String provider = chooseAdProvider(position);
        switch (provider) {
            case "ADMOB":
                showAdmobBanner(layoutAd, mContext);
                break;
            case "IRON":
                showIronSourceBanner(layoutAd, mContext);
                break;
            case "FACEBOOK":
                showFacebookBanner50(layoutAd, mContext);
                break;
            case "ETC":
                // currentItems is the position's own list, which chooseAdProvider found non-empty.
                showEtcBanner(layoutAd, mContext, currentItems, position);
                break;
            case "NOTHING":
                layoutAd.setVisibility(View.GONE);
                break;
        }
    }

    public static void showFacebookBanner50(ViewGroup adLayout, Context mContext) {
        // Appended without clearing the layout, so repeated calls stack banners inside it.
        facebookBannerAdView = new com.facebook.ads.AdView(mContext, AppConfig.lastSort, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adLayout.addView(facebookBannerAdView);

        AbstractAdListener adListener = new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
            }
        };

        facebookBannerAdView.setVisibility(View.VISIBLE);
        facebookBannerAdView.loadAd(facebookBannerAdView.buildLoadAdConfig().withAdListener(adListener).build());

        // 앱 프로세스가 종료될 때 배너 파기
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
            // Each call registers another observer, and it reads the shared field when it fires,
            // so it destroys whichever Facebook banner is current then, not necessarily the one
            // created by this call.
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                if (facebookBannerAdView == null) {
                    return;
                }
                facebookBannerAdView.destroy();
            }
        });
    }

    public static void showEtcBanner(ViewGroup layoutAd, Context mContext, ArrayList<Category> items, int position) {

        // items must be non-empty: nextInt(0) throws IllegalArgumentException. The drawn index is
        // captured for the click handler below.
        int randomNum = new Random().nextInt(items.size());

        ImageView imageView = new ImageView(mContext);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The item's title is used as the image location; its message decides what a tap does.
        Picasso.get().load(items.get(randomNum).title).into(imageView);

        // Position 5 gets a fixed 250 by 200 dp size; other positions keep the ImageView's default
        // parameters.
        if (position == 5) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(com.app.ringtone.Method.SongActions.dpToPx(mContext, 250), com.app.ringtone.Method.SongActions.dpToPx(mContext, 200));

            imageView.setLayoutParams(params);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            // One SongActions is created per banner, when the listener is built.
            public SongActions songActions = new SongActions(mContext);

            @Override
            public void onClick(View v) {
                // The item is looked up again at tap time from the same list and index. A null
                // message would throw on equals; a message that is neither keyword nor a valid URL
                // makes the tap do nothing.
                if (items.get(randomNum).message.equals("kakao")) {
                    songActions.shareWithKakao();
                } else if (items.get(randomNum).message.equals("share")) {
                    songActions.shareApp();
                } else if (URLUtil.isValidUrl(items.get(randomNum).message)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(randomNum).message));
                    mContext.startActivity(intent);
                }
            }
        });

        layoutAd.setVisibility(View.VISIBLE);
        // Added without removing the layout's existing children.
        layoutAd.addView(imageView);
    }

    // region 아이언 소스 배너 광고
    private static void destroyIronSourceBanner(ViewGroup adLayout) {
        // Destroys and detaches the current IronSource banner; with a null adLayout only the SDK
        // destroy runs.
        IronSource.destroyBanner(ironSourceBanner);
        if (adLayout != null) {
            adLayout.removeView(ironSourceBanner);
        }
    }

    public static void showIronSourceBanner(ViewGroup adLayout, Context mContext) {
        destroyIronSourceBanner(adLayout);
        // The context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) mContext;
        // The SDK is initialised for the banner unit on every call, before the banner is created.
        IronSource.init(activity, AppConfig.ironAppKey, IronSource.AD_UNIT.BANNER);
        ironSourceBanner = IronSource.createBanner(activity, ISBannerSize.BANNER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 puts the banner before any existing children, full width and wrapped height.
        adLayout.addView(ironSourceBanner, 0, layoutParams);

        if (ironSourceBanner != null) {
            ironSourceBanner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoaded() {
                    Timber.tag("Methods").d("onBannerAdLoaded");
                    // The layout is made visible only once the banner loads; a load failure only
                    // logs, leaving visibility as it was.
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdClicked() {
                    Timber.tag("Methods").d("onBannerAdClicked");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    Timber.i("onBannerAdLeftApplication");
                }

                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    Timber.tag("Methods").d("onBannerAdLoadFailed " + error);
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Timber.tag("Methods").d("onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Timber.tag("Methods").d("onBannerAdScreenPresented");
                }
            });
            IronSource.loadBanner(ironSourceBanner);

            // 앱 생명주기에 맞춰 IronSource 일시정지/재개
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleObserver() {
                // Each call adds another process-level observer that pauses and resumes IronSource
                // with the activity captured here.
                @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                public void onPause() {
                    IronSource.onPause((Activity) mContext);
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                public void onResume() {
                    IronSource.onResume((Activity) mContext);
                }
            });
        }
    }

    /**
     * Like showIronSourceBanner but with a caller-chosen size, no SDK init and no lifecycle
     * observer, and here a load failure hides the layout.
     */
    public static void showIronSourceBannerWithSize(ViewGroup adLayout, Context mContext, ISBannerSize bannerSize) {
        destroyIronSourceBanner(adLayout);
        ironSourceBanner = IronSource.createBanner((Activity) mContext, bannerSize);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adLayout.addView(ironSourceBanner, 0, layoutParams);

        if (ironSourceBanner != null) {
            ironSourceBanner.setBannerListener(new BannerListener() {
                @Override
                public void onBannerAdLoadFailed(IronSourceError error) {
                    Timber.tag("showIronSourceBanner").d("onBannerAdLoadFailed " + error);
                    adLayout.setVisibility(View.GONE);
                }

                @Override
                public void onBannerAdLoaded() {
                    Timber.tag("showIronSourceBanner").d("onBannerAdLoaded");
                    adLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onBannerAdClicked() {
                    Timber.tag("showIronSourceBanner").d("onBannerAdClicked");
                }

                @Override
                public void onBannerAdLeftApplication() {
                    Timber.tag("showIronSourceBanner").d("onBannerAdLeftApplication");
                }

                @Override
                public void onBannerAdScreenDismissed() {
                    Timber.tag("showIronSourceBanner").d("onBannerAdScreenDismissed");
                }

                @Override
                public void onBannerAdScreenPresented() {
                    Timber.tag("showIronSourceBanner").d("onBannerAdScreenPresented");
                }
            });
            IronSource.loadBanner(ironSourceBanner);
        }
    }
    // endregion

    // region 아이언 소스 보상형 광고
    public static void preloadRewardedAd(Context mContext, int position) {
        // Same per-call roll as the show methods, so the provider preloaded here may differ from
        // the one a later showRewardedAd picks.
        String provider = chooseAdProvider(position);
        switch (provider) {
            case "IRON":
                // The IronSource listener is registered only when no rewarded video is available
                // yet.
                if (!IronSource.isRewardedVideoAvailable())
                    setIronSourceRewardedListener();
                break;
            case "ADMOB":
                // Skipped while an AdMob request is in flight; loadAdmobRewardedInterstitial also
                // returns early when an ad is already held.
                if (!isRewardedInterstitialLoading)
                    loadAdmobRewardedInterstitial(mContext);
                break;
        }
    }

    public static void showIronSourceRewarded(Context context, Song song) {
        // Does nothing when no rewarded video is available.
        if (IronSource.isRewardedVideoAvailable()) {
            IronSource.showRewardedVideo();
            Placement placementInfo = IronSource.getRewardedVideoPlacementInfo("placementName"); // "placementName"는 실제 사용하는 광고 위치 이름으로 변경해야 합니다.

            // The reward is granted in this same call, right after the show call returns, whenever
            // placement info is found.
            if (placementInfo != null) {
                String rewardName = placementInfo.getRewardName();
                int rewardAmount = placementInfo.getRewardAmount();

                // 보상 처리
                grantReward(context, song);
            }
        }
    }


    public static void setIronSourceRewardedListener() {
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                // Reward video opened
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Reward video closed
                if (rewardedVideoPlacement != null) {
                    rewardedVideoPlacement = null;
                }

            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean b) {
                // Reward video availability changed
            }

            @Override
            public void onRewardedVideoAdStarted() {
                // Reward video started
            }

            @Override
            public void onRewardedVideoAdEnded() {
                // Reward video ended
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                // Stored until the video closes.
                rewardedVideoPlacement = placement;
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                // Reward video show failed
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                // Reward video clicked
            }
        });
    }

    private static void showAdmobRewarded(Context context, Song song) {

        // Returns silently when no ad has finished loading, so no reward is granted.
        if (rewardedInterstitialAd == null) {
            return;
        }

        // The content callback is set before show so dismissal and failure both clear the field
        // and start loading the next ad.
        rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // 광고가 화면에서 사라졌을 때 실행되는 콜백 메서드
                // 광고가 닫혔음을 확인했으므로 rewardedInterstitialAd를 초기화
                rewardedInterstitialAd = null;

                // 새로운 광고를 로드
                loadAdmobRewardedInterstitial(context);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                // 광고 표시에 실패했으며 rewardedInterstitialAd는 사용할 수 없습니다.
                rewardedInterstitialAd = null;

                // 새로운 광고를 로드
                loadAdmobRewardedInterstitial(context);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // 광고가 화면에 표시되었을 때 실행되는 콜백 메서드
            }
        });

        // The reward callback runs only when the user earns the reward, and it starts the song
        // download.
        rewardedInterstitialAd.show(currentActivity, rewardItem -> {
            // AdMob 리워드 광고 시청 완료 시 호출되는 메서드를 호출
            onAdmobRewardEarned(context, song, rewardItem);
        });
    }
    // endregion

    // region 일반 광고

    public static void loadAdmobRewardedInterstitial(Context context) {
        // 광고가 아직 로드되지 않았을 때만 로드
        if (rewardedInterstitialAd == null) {
            // 광고 로드 시작
            isRewardedInterstitialLoading = true;

            // Reached only when no ad is held; the loading flag stays true until one of the
            // callbacks below clears it.
            AdRequest adRequest = new AdRequest.Builder().build();

            // AppConfig.sessionToken is passed as the ad unit id.
            RewardedInterstitialAd.load(context, AppConfig.sessionToken, adRequest,
                    new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            // Storing the ad is all that happens on load; showAdmobRewarded picks
                            // it up later.
                            rewardedInterstitialAd = ad;
                            // 광고 로드 완료
                            isRewardedInterstitialLoading = false;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedInterstitialAd = null;
                            // 광고 로드 실패, 플래그를 false로 설정
                            isRewardedInterstitialLoading = false;
                        }
                    });
        }
    }
    // endregion
}
