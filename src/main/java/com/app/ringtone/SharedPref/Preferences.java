/*
 * Reads and writes two SharedPreferences files. The static helpers use a file named after the
 * app_name string resource, reached through the MyApplication instance taken in the static
 * initializer. Instances instead wrap a file named "setting" that holds first-open and night-mode
 * flags. The static block runs when the class loads, so MyApplication.getInstance() must already
 * return the application before any member is touched.
 */
package com.app.ringtone.SharedPref;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.app.ringtone.MyApplication;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;

public class Preferences {
    public static final String appName;

    public static String getStringPref(String pref) {
        // A missing key yields the empty string rather than null.
        return app.getSharedPreferences(appName, Context.MODE_PRIVATE).getString(pref, "");
    }

    public static int getIntPref(String key, int def) {
        return app.getSharedPreferences(appName, Context.MODE_PRIVATE).getInt(key, def);
    }

    public static void putIntPref(String key, int value) {
        SharedPreferences.Editor editor = app.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putStringPref(String key, String value) {
        SharedPreferences.Editor editor = app.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void putBoolPref(String key, boolean value) {
        SharedPreferences.Editor editor = app.getSharedPreferences(appName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolPref(String key) {
        // A missing key reads as false, so getNotiEnabled reports notifications off until
        // setNotiEnabled(true) has been stored.
        return app.getSharedPreferences(appName, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static MyApplication app;
    private SongActions progressHelper;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    private static String keyUid = "uid";
    private static String keyName = "name";
    private static String keyEmail = "email";
    private static String keyMobile = "mobile";
    private static String keyRemember = "rem";
    private static String keyPass = "pass";
    private static String keyAutoLogin = "autologin";

    @SuppressLint("CommitPrefEdits")
    public Preferences(Context context) {
        progressHelper = new SongActions(context, false);
        prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // One editor is created per instance and reused by every setter; each setter calls
        // apply(), and the lint suppression covers creating the editor here without committing it.
        editor = prefs.edit();
    }

    public void setNightMode(Boolean isNight) {
        editor.putBoolean("night_mode", isNight);
        editor.apply();
    }

    public static Integer getReviewToken() {
        return getIntPref("in_app_review_token", 0);
    }

    public static Boolean getNotiEnabled() {
        return getBoolPref("noti");
    }

    public static int getReviewCount(){
        return getIntPref("review_count", 0);
    }

    public static void setReviewToken(int token) {
        putIntPref("in_app_review_token", token);
    }

    public static void setNotiEnabled(Boolean status) {
        putBoolPref("noti", status);
    }

    public Boolean isFirstOpen() {
        // Defaults to true, so a fresh install counts as a first open until setFirstOpen(false) is
        // stored.
        return prefs.getBoolean("firstopen", true);
    }

    public void setFirstOpen(Boolean isFirst) {
        editor.putBoolean("firstopen", isFirst);
        editor.apply();
    }

    public Boolean isNightMode() {
        return prefs.getBoolean("night_mode", true);
    }

    static {
        // appName is final, so this block is its only assignment; if getInstance returned null
        // this would throw, and the class would then fail to load for every later use.
        app = MyApplication.getInstance();
        appName = app.getString(R.string.app_name);
    }
}
