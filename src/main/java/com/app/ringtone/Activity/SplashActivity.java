/*
 * Decides where the app goes at launch. onCreate applies the saved theme, goes full screen and
 * installs the security provider. With no network it hands off to intActivity; otherwise it asks
 * for storage access on API 23 and up, then loads server data with LoadAboutTask. An output of "1"
 * starts app-open ads and calls proceedAfterCheck. Any other output, or no network at that point,
 * shows an error dialog with exit and try-again buttons. proceedAfterCheck sends a first launch
 * straight to MainActivity; on later launches it may first show an interstitial chosen by
 * AppConfig.adSlots entry 0, whose callbacks then call goToMainActivity.
 */
package com.app.ringtone.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.app.ringtone.AsyncTask.LoadAboutTask;
import com.app.ringtone.Dialog.RandomImageDialog;
import com.app.ringtone.Interfaces.ResultCallback;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.MyApplication;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.Preferences;
import com.app.ringtone.SharedPref.AppConfig;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.net.ssl.SSLContext;

import timber.log.Timber;

public class SplashActivity extends AppCompatActivity {
    /**
     * The AdMob interstitial while one is loaded or showing. It is set back to null when the ad is
     * dismissed, fails to show or fails to load, and showInterstitialAd only starts a new load
     * while it is null.
     */
    private InterstitialAd interstitialAd;
    MyApplication application;
    SongActions helper;
    /**
     * Created only for the non-network ad type. Its dismiss listener is what moves on to
     * MainActivity.
     */
    RandomImageDialog loadingDialog;
    Preferences prefs;
    /**
     * Only entry 0 is checked. The request uses code 102, which onRequestPermissionsResult
     * matches.
     */
    public static final String[] PERMISSIONS = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        application = MyApplication.getInstance();
        prefs = new Preferences(this);
        if (prefs.isNightMode()) {
            AppConfig.isDarkMode = true;
            setTheme(R.style.AppTheme2);
        } else {
            AppConfig.isDarkMode = false;
            setTheme(R.style.AppTheme);
        }
        // Window features must be requested before the content view is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Runs before any network call, so the provider is updated before loadServerData makes its
        // request.
        initSecurityProvider(this);
        hideSystemBars();
        setTransparentStatusBar();
        helper = new SongActions(SplashActivity.this);
        // Offline launches skip the permission request and go to intActivity, whose button starts
        // this activity again to repeat the check.
        if (helper.isNetworkAvailable()) {
            requestStoragePermission();
        } else {
            goToIntActivity();
        }


    }


    /**
     * Finishing here means back from intActivity does not return to the splash.
     */
    private void goToIntActivity() {
        findViewById(R.id.pb_latest).setVisibility(View.GONE);
        startActivity(new Intent(SplashActivity.this, intActivity.class));
        finish();
    }

    private void setTransparentStatusBar() {
        int SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }


    /**
     * Picks the dialog theme from the API level and AppConfig.isDarkMode, and makes the dialog
     * non-cancelable, so it closes only through a button. The try-again button is added only when
     * the title text equals one of the two error strings, so callers must pass getString of those
     * exact resources. The exit button is always present.
     */
    private void showErrorDialog(String title, String msg) {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (AppConfig.isDarkMode) {
                alertDialog = new AlertDialog.Builder(this, R.style.ThemeDialog2);
            } else {
                alertDialog = new AlertDialog.Builder(this, R.style.ThemeDialog);
            }

        } else {
            alertDialog = new AlertDialog.Builder(this, R.style.ThemeDialog);
        }
        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(false);
        if (title.equals(getString(R.string.err_internet_not_conn)) || title.equals(getString(R.string.server_error))) {
            alertDialog.setNegativeButton(getString(R.string.try_again), this::onRetryClicked);
        }
        alertDialog.setPositiveButton(getString(R.string.exit), this::onExitClicked);
        alertDialog.show();
    }


    /**
     * On API 23 and up without the permission, it asks for it and the flow resumes in
     * onRequestPermissionsResult. On older versions, or when the permission is already granted, it
     * loads server data at once.
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(PERMISSIONS, 102);
        } else {
            loadServerData();
        }
    }


    public void loadServerData() {
        // Checked again because this also runs from the try-again button and after the permission
        // answer, when the connection may have changed.
        if (helper.isNetworkAvailable()) {
            new LoadAboutTask(this, new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(String output, String success, String message) {
                    // Only the string "1" counts as success. Any other output shows the server
                    // error, whose title brings the try-again button.
                    if (output.equals("1")) {
                        application.startAppOpenAds();
                        proceedAfterCheck();
                    } else {
                        showErrorDialog(getString(R.string.server_error), getString(R.string.err_server));
                    }
                }
            }).execute();
        } else {
            // Unlike onCreate, an offline state here shows the connection error with try again
            // instead of going to intActivity.
            showErrorDialog(getString(R.string.err_internet_not_conn), getString(R.string.error_connect_net_tryagain));
        }
    }

    /**
     * AppConfig.subtitleText is passed as the ad unit id. The ad is shown as soon as it loads,
     * and both dismissal and failure to show continue to MainActivity.
     */
    public void loadAdmobInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppConfig.subtitleText, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                interstitialAd = ad;
                ad.show(SplashActivity.this);
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                        Timber.tag("TAG").d("The ad was dismissed.");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull com.google.android.gms.ads.AdError adError) {
                        interstitialAd = null;
                        Timber.tag("TAG").d("The ad failed to show.");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        Timber.tag("TAG").d("The ad was shown.");
                    }
                });

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Timber.tag("admob").d(loadAdError.getMessage());
                interstitialAd = null;
                Timber.tag("TAG").d("onAdFailedToLoad() with error: ");
                goToMainActivity();
            }
        });
    }


    /**
     * Requires AppConfig.adSlots to hold at least one entry; only entry 0 is read.
     * nextInt(100) gives 0 to 99, so with percent 30 about 30 of 100 launches see an ad. A percent
     * of 0 never shows one, and 100 or more always does.
     */
    private void showInterstitialAd() {
        if (AppConfig.adSlots.get(0).enabled) {
            int click = AppConfig.adSlots.get(0).percentage;
            if (new Random().nextInt(100) < click) {
                // The slot type picks the network: "admob" (or Facebook when loadState is 2),
                // "iron" for IronSource, and any other value for the RandomImageDialog.
                if (AppConfig.adSlots.get(0).type.equals("admob")) {
                    Timber.tag("Setting.ad_idx").d(String.valueOf(AppConfig.loadState));
                    // With adType "admob", a loadState of 2 switches to the Facebook interstitial,
                    // using AppConfig.lastPage as the placement id. Any other value uses AdMob.
                    if (AppConfig.loadState == 2) {
                        com.facebook.ads.InterstitialAd fbInterstitial = new com.facebook.ads.InterstitialAd(this, AppConfig.lastPage);
                        InterstitialAdListener fbIntentListener = new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                                Timber.tag("Splash").i("Interstitial ad disPlaying.");

                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                Timber.tag("Splash").i("Interstitial ad dismissed.");
                                goToMainActivity();

                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                Timber.tag("Splash").i("Interstitial ad failed to load: %s", adError.getErrorMessage());
                                goToMainActivity();

                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Shown as soon as it loads. Dismissal and load or display errors
                                // go on to MainActivity.
                                fbInterstitial.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                            }
                        };
                        fbInterstitial.loadAd(
                                fbInterstitial
                                        .buildLoadAdConfig()
                                        .withAdListener(fbIntentListener)
                                        .build());


                    } else {
                        // A new AdMob load starts only when no interstitial is held;
                        // loadAdmobInterstitial shows the ad once it has loaded.
                        if (interstitialAd == null) {
                            loadAdmobInterstitial();
                        }
                    }


                } else if (AppConfig.adSlots.get(0).type.equals("iron")) {
                    showIronSourceAd();
                } else {
                    // An empty recentList skips the ad instead of showing an empty dialog.
                    if (AppConfig.recentList.size() > 0) {
                        loadingDialog = new RandomImageDialog(SplashActivity.this);
                        // Cancel and dismiss both route through the handlers below; only the
                        // dismiss handler navigates.
                        loadingDialog.setOnCancelListener(dialog -> onAdDialogCancelled(dialog));
                        loadingDialog.setOnDismissListener(dialog -> onAdDialogDismissed(dialog));
                        loadingDialog.show();
                    } else {
                        goToMainActivity();
                    }
                }
            } else {
                // The roll missed, for example 45 against a percentage of 30, so MainActivity
                // opens without an ad.
                goToMainActivity();
            }
        } else {
            // A disabled slot goes straight to MainActivity.
            goToMainActivity();
        }


    }

    /**
     * Registers the listener before calling loadInterstitial, so the ready callback can show the
     * ad. Closing the ad, a load failure and a show failure each go to MainActivity. IronSource is
     * initialised in proceedAfterCheck only when AppConfig.ironAppKey is non-empty.
     */
    private void showIronSourceAd() {
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Timber.tag("IRON").d("onInterstitialAdReady");
                // Readiness is checked again before showing.
                if (IronSource.isInterstitialReady()) IronSource.showInterstitial();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                Timber.tag("IRON").d("onInterstitialAdLoadFailed " + ironSourceError);
                goToMainActivity();
            }

            @Override
            public void onInterstitialAdOpened() {
                Timber.tag("IRON").d("onInterstitialAdOpened");
            }

            @Override
            public void onInterstitialAdClosed() {
                goToMainActivity();
            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                Timber.tag("IRON").d("onInterstitialAdShowFailed " + ironSourceError);
                goToMainActivity();
            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });
        IronSource.loadInterstitial();
    }

    /**
     * Requests a TLSv1.2 context and discards it, then asks Google Play services to install or
     * update the security provider. Each failure is only printed, so startup continues either way.
     */
    public static void initSecurityProvider(Context context) {
        try {
            SSLContext.getInstance("TLSv1.2");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        try {
            ProviderInstaller.installIfNeeded(context.getApplicationContext());
        } catch (GooglePlayServicesRepairableException e1) {
            e1.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Runs only after the server returns "1". isFirstOpen is read twice, once to turn
     * notifications on and once to skip the ad. The flag is cleared only after both reads;
     * clearing it earlier would skip enabling notifications and show an ad on the very first
     * launch.
     */
    public void proceedAfterCheck() {
        if (prefs.isFirstOpen()) {
            Preferences.setNotiEnabled(true);
        }
        // IronSource is initialised only when AppConfig.ironAppKey is non-empty, using it as the
        // app key. This runs before showInterstitialAd, which may load an IronSource ad.
        if (!AppConfig.ironAppKey.equals("")) {
            initIronSource();
            Timber.tag("IRON").d("startIronSourceInitTask");
        }
        if (prefs.isFirstOpen()) {
            prefs.setFirstOpen(false);
            goToMainActivity();
        } else {
            showInterstitialAd();
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 102) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadServerData();
            } else {
                finish();
            }
        }
    }

    /**
     * Reruns loadServerData, including its network check, so a failure can show the dialog again.
     */
    private void onRetryClicked(DialogInterface dialog, int which) {
        loadServerData();
    }

    /**
     * Finishes the splash without moving on.
     */
    private void onExitClicked(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * API 30 and up hide the status and navigation bars through WindowInsetsController, letting a
     * swipe show them for a moment. Older versions use the immersive-sticky full-screen flags for
     * the same effect.
     */
    private void hideSystemBars() {
        if (Build.VERSION.SDK_INT >= 30) {

            getWindow().setDecorFitsSystemWindows(false);
            final WindowInsetsController windowInsetsController = getWindow().getInsetsController();
            if (windowInsetsController != null) {
                windowInsetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                windowInsetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }
    // A cancel always dismisses too, and the dismiss listener goes on to MainActivity.
    private void onAdDialogCancelled(DialogInterface dialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Dismissal follows both closing paths, so this is where the dialog ad moves on to
     * MainActivity.
     */
    private void onAdDialogDismissed(DialogInterface dialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        goToMainActivity();
    }

    /**
     * Hides the progress bar, opens MainActivity and finishes the splash, so back does not return
     * here. The ad callbacks and the first-launch path end here.
     */
    private void goToMainActivity() {
        findViewById(R.id.pb_latest).setVisibility(View.GONE);
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    /**
     * validateIntegration checks the SDK setup and logs its findings before init; init then uses
     * AppConfig.ironAppKey as the app key.
     */
    private void initIronSource() {
        IntegrationHelper.validateIntegration(this);
        IronSource.setUserId(IronSource.getAdvertiserId(this)); // sets the user id to the advertising id
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
        IronSource.init(this, AppConfig.ironAppKey);
    }


}
