/*
 * Application-wide startup that runs once per process before any activity. It stores the
 * singleton, starts the ad SDKs and, when AppConfig.endDate is set, the app-open ad manager, and
 * creates the database tables. It also applies a VM StrictMode policy, installs the default font
 * through ViewPump and starts Firebase Analytics. Last, it installs a Picasso singleton whose
 * memory cache takes 12 percent of the app's memory class. Activities depend on the ViewPump setup
 * through their attachBaseContext.
 */
package com.app.ringtone;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.app.ringtone.DBHelper.DatabaseHelper;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.Utils.AppOpenManager;
import com.app.ringtone.Utils.AudienceNetworkInitializer;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class MyApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static MyApplication instance;
    @SuppressLint("StaticFieldLeak")
    private static AppOpenManager appOpenManager;

    /**
     * Returns the given percent of the app's heap limit (its memory class), in bytes. For example,
     * 12 with a 256 MB class gives about 31 MB.
     */
    private int getMemoryPercent(int percent) {
        final double div = 100;
        // getMemoryClass reports megabytes, so the value is scaled to bytes before the percentage
        // is taken.
        long heapLimit = 1024L * 1024 * ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .getMemoryClass();
        return (int) ((heapLimit * percent) / div);
    }

    private Picasso createPicasso() {
        Picasso.Builder picassoBuilder = new Picasso.Builder(this)
                .memoryCache(new LruCache(getMemoryPercent(12)))
                .requestTransformer(MyApplication::transformRequest)
                .listener(MyApplication::onImageLoadFailed);
        return picassoBuilder.build();
    }

    private static Request transformRequest(Request request) {
        return request;
    }

    private static void onImageLoadFailed(Picasso picasso, Uri uri, Exception e) {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can load when first used.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        Context mContext = getApplicationContext();
        MobileAds.initialize(this, MyApplication::onAdsInitialized);

        // The app-open ad manager is created only when AppConfig.endDate is not "". Otherwise
        // the splash creates it through startAppOpenAds once the server settings are loaded.
        if(!(AppConfig.endDate.equals(""))) {
            appOpenManager = new AppOpenManager(this);
        }

        AudienceNetworkInitializer.initialize(mContext);

        // Create an instance of the database and get
        // its writable database
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        // Opening the writable database creates the file if it does not exist; the explicit
        // onCreate call and close follow on that open database.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Create database tables
        dbHelper.onCreate(db);
        dbHelper.close();

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // The policy is built and applied before detectFileUriExposure is called, so the applied
        // VM policy has no detections; that later call changes only the builder.
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        // Must run before any activity inflates views, because each activity wraps its context
        // with ViewPumpContextWrapper and relies on this interceptor for the default font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/circular_std_book.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()
                ))
                .build());
        FirebaseAnalytics.getInstance(getApplicationContext());
        // Picasso allows one singleton per process and throws if one already exists, including one
        // created by an earlier Picasso.get(), so this has to stay the first Picasso use.
        Picasso.setSingletonInstance(createPicasso());
    }

    /**
     * Creates the app-open ad manager once the server settings have set AppConfig.endDate, unless
     * it already exists.
     */
    public void startAppOpenAds() {
        // Both checks are needed: the null check keeps the instance from onCreate from being
        // replaced, and the date check waits for the server settings.
        if (appOpenManager == null && !AppConfig.endDate.equals("")) {
            appOpenManager = new AppOpenManager(this);
        }
    }

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private static void onAdsInitialized(InitializationStatus status) {

    }

}
