/*
 * Shows a themed screen with the company, email, website and contact texts read from AppConfig,
 * under a toolbar whose back arrow finishes the activity. It also attaches a navigation view whose
 * selection handler consumes nothing.
 */
package com.app.ringtone.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;
import com.google.android.material.navigation.NavigationView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Objects;

public class AboutActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    SongActions songActions;
    NavigationView navigationView;
    Toolbar toolbar;
    TextView companyView;
    TextView emailView;
    TextView websiteView;
    TextView contactView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setTheme has to run before super.onCreate and setContentView, or the views are inflated
        // with the manifest theme instead of the dark or light one.
        if (AppConfig.isDarkMode) {
            setTheme(R.style.AppTheme2);
        } else {
            setTheme(R.style.AppTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // applyLayoutDirection needs the window, which exists only after setContentView.
        songActions = new SongActions(this);
        songActions.applyLayoutDirection(getWindow());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        // The toolbar was just installed as the action bar, so requireNonNull should not throw
        // here; it only enables the up arrow.
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);

        // The up arrow is wired straight to finish through onBackClick, so
        // onNavigationItemSelected and onOptionsItemSelected are not involved in leaving the
        // screen.
        toolbar.setNavigationOnClickListener(this::onBackClick);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener((NavigationView.OnNavigationItemSelectedListener) this);

        navigationView.getMenu();

        companyView=(TextView) findViewById(R.id.company);
        emailView=(TextView) findViewById(R.id.email);
        websiteView=(TextView) findViewById(R.id.website);
        contactView=(TextView) findViewById(R.id.contact);

        // The four texts come from static AppConfig fields, so they show whatever those fields
        // hold when the screen opens; a later change needs a new onCreate.
        companyView.setText(AppConfig.company);
        emailView.setText(AppConfig.email);
        websiteView.setText(AppConfig.website);
        contactView.setText(AppConfig.contact);


    }

    /**
     * The about drawer lists no items, so nothing is selected here.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the ViewPump set up in MyApplication, with its default
        // font interceptor, act on every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
