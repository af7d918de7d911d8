/*
 * Hosts the app's main screen: a navigation drawer, a three-tab pager and several ad slots, with
 * an exit flow that chooses between an in-app review prompt and an exit ad. onCreate applies the
 * theme, starts the background service, subscribes to a messaging topic, wires the drawer and
 * tabs, then loads banners and posts the popup ad load that sets the static adType. Each tab
 * change pushes the tab being left onto tabHistory, and onBackPressed pops it; once the history is
 * empty, a back press goes to requestInAppReview or showAdDialog depending on the stored review
 * token. Most navigation first stops the shared AppConfig.mainPlayer.
 */
package com.app.ringtone.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.app.ringtone.Adapter.TabsPagerAdapter;
import com.app.ringtone.DBHelper.DatabaseHelper;
import com.app.ringtone.Fragment.ExitDialogFragment;
import com.app.ringtone.Fragment.FacebookAdDialogFragment;
import com.app.ringtone.Fragment.NativeAdDialogFragment;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.Provider.BackServices;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.SharedPref.Preferences;
import com.app.ringtone.Utils.AdsManager;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Stack;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    public static   String stoppedSong = "";

    public static  int                    adCounter;
    /**
     * Provider name chosen by loadPopupAd; showAdDialog switches on it, so it has to be set before
     * the first exit attempt reaches that method, because a switch on a null String throws.
     */
    public static  String                 adType;
    public static final  String[] storagePermissions =
            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,};
    /**
     * True only while onBackPressed restores a tab, so the onTabSelected call that this restore
     * triggers does not push onto tabHistory again.
     */
    boolean restoringTab = false;
    public DrawerLayout drawerLayoutCopy = null;
    Toolbar toolbar;
    FragmentManager          fragmentManager = getSupportFragmentManager();
    private ViewPager viewPager;
    private TabLayout                    tabLayout;
    DrawerLayout                 drawerLayout;
    @SuppressLint("StaticFieldLeak")
    private RelativeLayout               adPopupLayout;
    private ImageView                    adPopupImage, adPopupClose;
    NavigationView               navigationView;
    private LinearLayout                 adMenuBanner;
    private TextView                     adMenuText;
    /**
     * Tab positions previously shown, newest on top; see the example in onBackPressed.
     */
    Stack<Integer> tabHistory;
    private       boolean boom = false;
    SongActions        themeHelper;
    DatabaseHelper  databaseHelper;

    /**
     * Stops the shared player; any exception it throws is printed and swallowed so the caller's
     * navigation still goes ahead.
     */
    private void stopPlayer() {
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Plain confirmation dialog: Exit ends the process through exitApp, and Cancel only dismisses
     * it. On API 21 and up it uses the ThemeDialog style.
     */
    private void showExitDialog() {
        AlertDialog.Builder exitDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            exitDialog = new AlertDialog.Builder(this, R.style.ThemeDialog);
        } else {
            exitDialog = new AlertDialog.Builder(this);
        }
        exitDialog.setMessage(getString(R.string.sure_exit))
                .setPositiveButton(getString(R.string.exit), this::onExitConfirm)
                .setNegativeButton(getString(R.string.cancel), MainActivity::onExitCancel)
                .show();
    }

    /**
     * Attached as a completion listener, so it runs whether the review flow succeeded or failed,
     * and then offers the exit dialog.
     */
    private void onReviewSuccess(Task<Void> t) {
        Timber.tag("inAppReview").d("Success");
        showExitDialog();
    }

    private void onReviewFailure(Exception e) {
        Timber.tag("inAppReview").d("Failed");
        showExitDialog();
    }

    private static void onReviewLaunchFailed(Exception t) {
    }

    /**
     * Launches the review sheet only when the request task succeeded; a failed request is handled
     * by onReviewRequestFailed instead.
     */
    private void launchInAppReview(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            manager.launchReviewFlow(this, task.getResult())
                    .addOnFailureListener(MainActivity::onReviewLaunchFailed)
                    .addOnCompleteListener(this::onReviewSuccess)
                    .addOnFailureListener(this::onReviewFailure);
        }
    }

    /**
     * When no review flow can be requested, the exit ad dialog is shown in its place, so the exit
     * path still continues.
     */
    private void onReviewRequestFailed(Exception exception) {
        Timber.tag("inAppReview").d("In-App Request Failed %s", exception);
        showAdDialog();
    }

    /**
     * Logs only whether the topic subscription task succeeded.
     */
    private static void onTopicSubscribed(Task<Void> t) {
        String msg = "suc";
        if (!t.isSuccessful()) {
            msg = "fail";
        }
        Timber.tag("MainActivity").d(msg);
    }

    /**
     * Picks an ad provider and starts loading that ad; the name stored in adType later decides
     * which exit dialog showAdDialog opens.
     */
    private void loadPopupAd() {
        adType = AdsManager.chooseFallbackAdProvider(4);
        AdsManager.loadAdByType(this, this, adType);
    }

    /**
     * Shows or hides the drawer's ad banner and its label together, based on hasMenuAd.
     */
    private void updateMenuAd() {
        adMenuBanner.setVisibility(hasMenuAd ? View.VISIBLE : View.GONE);
        adMenuText.setVisibility(hasMenuAd ? View.VISIBLE : View.GONE);
    }

    /**
     * Set in onCreate to true when chooseAdProvider reports a provider other than "NOTHING" for
     * the drawer banner.
     */
    private boolean hasMenuAd = false;

    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Download, favourites and about open on top of this screen after stopping playback;
        // settings replaces this screen through finish, without stopping playback and with no
        // transition animation.
        switch (item.getItemId()) {
            case R.id.nav_download:
                stopPlayer();
                startActivity(new Intent(this, DownloadActivity.class));
                break;

            case R.id.nav_fav:
                stopPlayer();
                startActivity(new Intent(this, FavouriteActivity.class));
                break;

            case R.id.nav_about:
                stopPlayer();
                startActivity(new Intent(this, AboutActivity.class));
                break;

            case R.id.nav_set:
                overridePendingTransition(0, 0);
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                break;
        }

        // After any item is chosen, closes the drawer on the same side that onNavigationClick
        // opens.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(8388611);

        return true;
    }

    @SuppressLint("LongLogTag")
    public void showAdDialog() {
        // Each case maps the provider name to its exit dialog: "ETC" shows ExitDialogFragment,
        // "ADMOB" and "FACEBOOK" show a dialog built from the ad object AdsManager already holds,
        // and "IRON" or any other name falls back to the plain exit dialog.
        switch (adType) {
            case "ETC":
                Timber.tag("MainActivity").d("이미지 광고");
                FragmentManager fragmentManager = getSupportFragmentManager();
                DialogFragment popupAdDialogFragment = new ExitDialogFragment();
                popupAdDialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                popupAdDialogFragment.show(fragmentManager, "dialog_end_popup");
                break;
            case "IRON":
                showExitDialog();
                break;
            case "ADMOB":
                // Copies the loaded native ad into AdsManager.nativeAd before handing the same
                // object to the dialog.
                AdsManager.nativeAd = AdsManager.loadedNativeAd;
                FragmentManager fragmentManager2 = getSupportFragmentManager();
                DialogFragment nativeAdDialog = new NativeAdDialogFragment(AdsManager.loadedNativeAd);
                nativeAdDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                nativeAdDialog.show(fragmentManager2, "dlg_native_ad");
                break;
            case "FACEBOOK":
                // Keeps the current Facebook view in previousFacebookAdView and passes it to the
                // dialog, which is shown under the same tag as the native ad dialog.
                AdsManager.previousFacebookAdView = AdsManager.facebookAdView;
                FragmentManager fragmentManager3 = getSupportFragmentManager();
                DialogFragment fbAdDialog = new FacebookAdDialogFragment(AdsManager.previousFacebookAdView);
                fbAdDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fbAdDialog.show(fragmentManager3, "dlg_native_ad");
                break;
            default:
                showExitDialog();
                break;
        }
    }

    private static void onExitCancel(DialogInterface dialogInterface, int id) {
    }

    private void onExitConfirm(DialogInterface dialogInterface, int id) {
        exitApp();
    }

    /**
     * Counts this exit attempt by raising the review token, then asks Play for a review flow. The
     * result arrives asynchronously in launchInAppReview or onReviewRequestFailed, and both paths
     * end in the exit dialog or the exit ad. Example with ratingThreshold 5: token 5 reaches here
     * and becomes 6.
     */
    public void requestInAppReview() {
        Timber.tag("getInAppReviewToken").d(String.valueOf(Preferences.getReviewToken()));
        Timber.tag("getReviewCount").d(String.valueOf(Preferences.getReviewCount()));
        Timber.tag("getReviewCount2").d(String.valueOf(Preferences.getReviewCount() % Preferences.getReviewToken()));
        Preferences.setReviewToken(Preferences.getReviewToken() + 1);
        ReviewManager reviewManager = ReviewManagerFactory.create(this);
        reviewManager.requestReviewFlow()
                .addOnCompleteListener(task -> launchInAppReview(reviewManager, task))
                .addOnFailureListener(this::onReviewRequestFailed);
        Timber.tag("inAppReview").d("in app token complete, show in app review if available");
    }

    /**
     * Starts BackServices and subscribes to the messaging topic named "topic" plus the current
     * language code, e.g. "topicen" for the code "en".
     */
    public void startBackgroundServices() {
        startService(new Intent(this, BackServices.class));
        FirebaseMessaging.getInstance().subscribeToTopic("topic" + AppConfig.languageCode).addOnCompleteListener(MainActivity::onTopicSubscribed);
    }

    /**
     * Finishes every activity in this task, then terminates the process with status 0.
     */
    public void exitApp() {
        finishAffinity();
        System.runFinalization();
        System.exit(0);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // If the drawer is open, the back press only closes it.
        if (drawer.isDrawerOpen(8388611)) {
            drawer.closeDrawer(8388611);
        } else {
            // Example with ratingThreshold 5: tokens 2, 3 and 4 are each raised here and lead to
            // the exit ad, while token 5 passes the check and requestInAppReview raises it to 6.
            // Tokens 0 and 1 never trigger a review, even though 0 is divisible. Posting lets the
            // current back event finish before any dialog opens.
            if (tabHistory.empty()) {
                Handler handler = new Handler(Looper.getMainLooper());
                // every n-th exit attempt asks for an in-app review instead of showing the exit ad
                if (Preferences.getReviewToken() > 1 && Preferences.getReviewToken() % AppConfig.ratingThreshold == 0) {
                    handler.postDelayed(this::requestInAppReview, 10);
                } else {
                    // this exit counts towards the next review (which counts itself)
                    Preferences.setReviewToken(Preferences.getReviewToken() + 1);
                    handler.postDelayed(this::showAdDialog, 10);
                }
            } else {
                // Example: after moving through tabs 0, 2, 1 the stack holds [0, 2]. The first
                // back press shows tab 2, the next shows tab 0, and the one after that starts the
                // exit flow.
                restoringTab = true;
                int lastTab = tabHistory.pop();
                Timber.tag("Main").d(String.valueOf(lastTab));
                viewPager.setCurrentItem(lastTab);
                restoringTab = false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is set before super.onCreate and setContentView, so the layout is inflated
        // with the dark or light style.
        if (AppConfig.isDarkMode) {
            setTheme(R.style.AppTheme2);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        stoppedSong = "MainActivity";


        startBackgroundServices();

        tabHistory = new Stack<>();

        themeHelper = new SongActions(this);
        themeHelper.applyLayoutDirection(getWindow());

        databaseHelper = new DatabaseHelper(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        // With the drawer indicator disabled below, the toggle shows the custom menu icon, and its
        // clicks go to onNavigationClick, which opens the drawer.
        ActionBarDrawerToggle ActionBar = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        ActionBar.setToolbarNavigationClickListener(this::onNavigationClick);

        if (AppConfig.isDarkMode) {
            ActionBar.setHomeAsUpIndicator(R.drawable.ic_menu2);
        } else {
            ActionBar.setHomeAsUpIndicator(R.drawable.ic_menu1);
        }

        drawerLayout.addDrawerListener(ActionBar);
        ActionBar.syncState();
        ActionBar.setDrawerIndicatorEnabled(false);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu();

        viewPager = findViewById(R.id.view_pager);

        String[] tabs = new String[]{getResources().getString(R.string.home),
                getResources().getString(R.string.top_10_view),
                getResources().getString(R.string.categories)};

        tabLayout = findViewById(R.id.tab_layout);
        for (String title : tabs) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        TabsPagerAdapter tabAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(tabAdapter);
        // With three pages, a limit of 2 keeps the fragment of every tab alive from any position,
        // so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(2);
        // Pager swipes update the tab strip, and tab taps, through the listener below, move the
        // pager, which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                if (!restoringTab) {
                    // Pushes the tab being left. currentTab starts at 0, so the first switch
                    // records tab 0.
                    tabHistory.push(currentTab);
                }
                currentTab = tab.getPosition();
                Timber.tag("Main").d(String.valueOf(currentTab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });

        adMenuBanner = drawerLayout.findViewById(R.id.ad_menu_banner);
        adMenuText = drawerLayout.findViewById(R.id.ad_menu_text);
        AdsManager.showRectangleBanner(adMenuBanner, this, 5);
        // hasMenuAd is true unless the provider chosen for the drawer banner is "NOTHING"; the
        // posted updateMenuAd then shows or hides that banner after onCreate has returned.
        hasMenuAd = !AdsManager.chooseAdProvider(5).equals("NOTHING");
        new Handler(Looper.getMainLooper()).postDelayed(() -> MainActivity.this.updateMenuAd(), 0);

        AdsManager.showBanner((LinearLayout) findViewById(R.id.adView), this, 3);

        AdsManager.chooseAdProvider(4);

        // The popup load is posted, so adType stays unset until the main thread runs loadPopupAd
        // after onCreate.
        loadPopupAdDelayed();

        adPopupLayout = findViewById(R.id.ll_ad_popup);
        adPopupImage = findViewById(R.id.ad_popup);
        adPopupClose = findViewById(R.id.ll_ad_popup_close);

        // The image popup is shown only when SongActions reports a popup status of 0.
        if (SongActions.getPopupStatus() == 0) {
            AdsManager.showPopupAd(adPopupLayout, adPopupImage, adPopupClose);
        }
    }

    private void loadPopupAdDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(this::loadPopupAd, 0);
    }

    @Override
    public void onDestroy() {
        // Errors during ad cleanup are printed and swallowed, so super.onDestroy always runs.
        try {
            AdsManager.destroyAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Opens the drawer on the same side that onBackPressed and onNavigationItemSelected close.
     */
    private void onNavigationClick(View v) {
        drawerLayout.openDrawer(8388611);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Search opens SearchActivity and then stops playback; every other item falls through to
        // the default handling.
        if (id == R.id.item_search) {
            startActivity(new Intent(MainActivity.this, SearchActivity.class));
            stopPlayer();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        try {
            // Errors while resuming ads are printed and swallowed, so super.onResume always runs.
            AdsManager.resumeAds();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Position of the tab currently shown, updated in onTabSelected; the int default of 0 stands
     * for the first tab before any selection.
     */
    int currentTab;
}
