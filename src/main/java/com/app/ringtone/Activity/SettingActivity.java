/*
 * Shows the settings screen. It applies the saved light or dark theme, then wires two switches
 * that write the dark-mode and notification preferences, and four rows that share
 * AppConfig.shareText, open the store listing (two rows, using different URIs), or show the
 * privacy text in a dialog. Flipping the dark switch saves the preference and recreates the
 * activity, so onCreate reads it again and picks the theme before any view is inflated. Back and
 * the toolbar home arrow both start MainActivity and finish this screen instead of popping the
 * stack.
 */
package com.app.ringtone.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.Preferences;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.SwitchButton.SwitchButton;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SettingActivity extends AppCompatActivity {


    private boolean shareClicked = false;
    LinearLayout shareLayout, rateLayout, privacyLayout, kakaoLayout;
    /**
     * Notification preference, read once in onCreate to set the switch's starting state. The
     * switch listener writes to Preferences directly and does not update this field.
     */
    Boolean notiEnabled = true;
    SwitchButton darkSwitch, notiSwitch;
    SongActions songActions;
    Preferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = new Preferences(SettingActivity.this);
        // The theme has to be set before super.onCreate so the views are inflated with it.
        // AppConfig.isDarkMode is set to match the dark-mode preference, and intActivity and the
        // splash error dialog pick their theme from it.
        if (prefs.isNightMode()) {
            setTheme(R.style.AppTheme2);
            AppConfig.isDarkMode = true;
        } else {
            setTheme(R.style.AppTheme);
            AppConfig.isDarkMode = false;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        songActions = new SongActions(SettingActivity.this);
        songActions.applyLayoutDirection(getWindow());
        notiEnabled = Preferences.getNotiEnabled();
        Toolbar toolbar = findViewById(R.id.toolbar_setting);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getResources().getString(R.string.settings));
        setSupportActionBar(toolbar);
        // requireNonNull throws if there is no action bar, which setSupportActionBar above
        // provides. The up arrow then arrives as android.R.id.home in onOptionsItemSelected.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // Must follow setContentView, since setupDarkSwitch looks the switch up in the inflated
        // layout.
        setupDarkSwitch();
        kakaoLayout = findViewById(R.id.nav_kakao);
        kakaoLayout.setOnClickListener(this::shareToKakao);
        rateLayout = findViewById(R.id.nav_rate);
        rateLayout.setOnClickListener(this::openMarketPage);
        shareLayout = findViewById(R.id.nav_share);
        // The nav_share row opens the store web page; the text share goes through the nav_kakao
        // row.
        shareLayout.setOnClickListener(this::openPlayStorePage);
        privacyLayout = findViewById(R.id.nav_privacy);
        privacyLayout.setOnClickListener(this::onPrivacyClicked);
        notiEnabled.booleanValue();
        notiSwitch = findViewById(R.id.switch_noti);
        // The starting state is set before the listener is attached, so it cannot trigger a
        // preference write.
        notiSwitch.setChecked(notiEnabled);
        notiSwitch.setOnCheckedChangeListener(SettingActivity::onNotiChanged);

    }

    /**
     * Shows the current dark-mode preference, and on each toggle saves it and recreates the
     * activity. As in onCreate, setChecked runs before the listener is attached, so the starting
     * value is not written back.
     */
    private void setupDarkSwitch() {
        darkSwitch = findViewById(R.id.switch_dark);
        darkSwitch.setChecked(prefs.isNightMode());
        darkSwitch.setOnCheckedChangeListener(new SwitchButton.CheckedListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                prefs.setNightMode(isChecked);
                // recreate reruns onCreate, which reads the new preference, sets the theme and
                // AppConfig.isDarkMode, and rebuilds the views.
                restartActivity();
            }
        });
    }

    /**
     * Collects every activity that accepts an ACTION_SEND of text/plain, keeps those whose package
     * name contains the checked string, and builds an explicit intent carrying AppConfig.shareText
     * for each. With two matches, one becomes the chooser's main intent and the other an initial
     * intent, so the chooser offers only matches. With none, nothing starts and only a console
     * line is printed.
     */
    private void shareToKakao(View view) {
        shareClicked = true;
        final List<Intent> targetedShareIntents = new ArrayList<>();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {
            System.out.println("Have package");
            for (ResolveInfo resolveInfo : resInfo) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName.contains("com.kakao.talk")) {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
                    intent.setPackage(packageName);
                    targetedShareIntents.add(intent);

                }
            }
            if (!targetedShareIntents.isEmpty()) {
                System.out.println("Have Intent");
                // remove(0) takes the first intent out of the list, so it is not also passed as an
                // initial intent and listed twice.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), getString(R.string.share_app));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                startActivity(chooserIntent);
            } else {
                System.out.println("Do not Have Intent");
            }

        }


    }


    /**
     * Tries the market: URI first, which only a store app handles. If no activity resolves it,
     * startActivity throws ActivityNotFoundException and the https details page is opened instead.
     */
    private void openMarketPage(View view) {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }


    /**
     * Always opens the https details page for this package, without trying the market: URI first.
     */
    private void openPlayStorePage(View view) {
        String appPackageName = getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
    }


    /**
     * Builds a title-less dialog whose WebView renders AppConfig.featuredItem's text inside a
     * small HTML page that forces black, left-aligned body text. When featuredItem is null nothing
     * is loaded, but the dialog is still shown with an empty WebView.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void showPrivacyDialog() {
        Dialog dialog;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(SettingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new Dialog(SettingActivity.this);
        }
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_privacy);
        WebView webview = dialog.findViewById(R.id.webview);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (AppConfig.featuredItem != null) {
            webview.loadDataWithBaseURL("blarg://ignored", "<html><head>"
                    + "<style> body{color: #000 !important;text-align:left}</style></head>"
                    + "<body>"
                    + AppConfig.featuredItem.getText()
                    + "</body></html>", "text/html;charset=UTF-8", "utf-8", "");
        }
        dialog.show();

        // Sizing after show() makes the dialog fill the screen width while its height wraps the
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Does not call super. It starts MainActivity and finishes this screen, the same path the
     * toolbar home arrow takes.
     */
    @Override
    public void onBackPressed() {
        overridePendingTransition(0, 0);
        overridePendingTransition(0, 0);
        startActivity(new Intent(SettingActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            overridePendingTransition(0, 0);
            overridePendingTransition(0, 0);
            startActivity(new Intent(SettingActivity.this, MainActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Wrapping the base context lets ViewPump intercept view inflation for this activity.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    private void restartActivity() {
        recreate();
    }

    private void onPrivacyClicked(View view) {
        showPrivacyDialog();
    }

    private static void onNotiChanged(SwitchButton view, boolean isChecked) {
        Preferences.setNotiEnabled(isChecked);

    }


}
