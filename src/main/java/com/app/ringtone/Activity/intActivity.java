/*
 * Screen shown when SplashActivity finds no network. It applies the theme from
 * AppConfig.isDarkMode, hides the system bars and offers one button that starts SplashActivity
 * again and finishes itself, so the network check repeats. If the splash still sees no connection,
 * it comes back here.
 */
package com.app.ringtone.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class intActivity extends AppCompatActivity {
    Button button;
    SongActions helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Uses the theme flag that SplashActivity or SettingActivity last stored in
        // AppConfig.isDarkMode, which matches the dark-mode preference. The theme must be set
        // before super.onCreate.
        if (AppConfig.isDarkMode){
            setTheme(R.style.AppTheme2);
        }
        else{
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        // window features must be requested before the content is set
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_int);
        hideSystemBars();
        helper = new SongActions(this);
        helper.applyLayoutDirection(getWindow());
        button = findViewById(R.id.btn);
        // Each tap starts a new SplashActivity, which reapplies the theme and reruns the full
        // startup check.
        button.setOnClickListener(view -> goToSplash(view));
    }

    /**
     * Finishing here means back from the splash does not return to this screen.
     */
    private void goToSplash(View view) {
        startActivity(new Intent(intActivity.this,SplashActivity.class));
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    /**
     * Hides the bars the same way as SplashActivity: API 30 and up use WindowInsetsController with
     * swipe-to-show, and older versions use the immersive-sticky full-screen flags.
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
}
