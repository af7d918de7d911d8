/*
 * Process-wide static state shared across the app: server and device strings, playback lists with
 * their current indexes, the two ExoPlayer instances, settings flags, cached category lists and
 * the last request parameters. Any code can read or replace these values directly. Because every
 * field is static, serializing an instance carries none of these values.
 */
package com.app.ringtone.SharedPref;

import android.annotation.SuppressLint;

import com.app.ringtone.Constant.AppConstants;
import com.app.ringtone.Item.AppInfo;
import com.app.ringtone.Item.Category;
import com.app.ringtone.Item.DownloadedSong;
import com.app.ringtone.Item.FeatureFlag;
import com.app.ringtone.Item.Song;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class AppConfig implements Serializable {
    /**
     * Concatenated once when the class initialises, so a later change to AppConstants.baseUrl is
     * not reflected here.
     */
    public static String speedApiUrl = AppConstants.baseUrl+"speed_api.php";
    public static String languageCode = "";
    public static String countryCode = "";
    public static String deviceId = "";
    public static String appVersion = "";

    /**
     * Starts true, matching the default that Preferences.isNightMode returns when no night_mode
     * value is saved; nothing here keeps the two in step.
     */
    public static boolean isDarkMode = true;
    public static String fallbackUrl;
    public static ArrayList<Song> playingList = new ArrayList<>();
    /**
     * Starts at 0, which addresses an element only once playingList is non-empty, so reading
     * playingList.get(playingIndex) needs a size check first.
     */
    public static int playingIndex = 0;

    public static ArrayList<DownloadedSong> genreList = new ArrayList<>();
    /**
     * Pairs with genreList the same way, so it is valid only while it is below genreList.size().
     */
    public static int genreIndex = 0;

    public static String company="";
    public static String email="";
    public static String website="";
    public static String contact ="";

    /**
     * These flags are boxed Booleans, so a null assignment is possible and unboxing it in a
     * condition throws NullPointerException; each starts non-null.
     */
    public static Boolean soundOn=true;
    public static Boolean vibrateOn=true;
    public static Boolean wifiOnly=true;
    public static Boolean autoPlay=true;
    public static Boolean showAds=true;
    public static Boolean notifyOn=true;

    public static String songUrl;
    public static String dataKeyOne="";
    public static String dataKeyTwo="";
    public static String dataKeyThree="";
    public static int pageSizeOne =10;
    public static int pageSizeTwo =10;
    public static int pageSizeThree =10;
    public static int pageSizeFour =10;
    public static int pageSizeFive =0;
    public static Boolean premiumOn=false;

    public static Boolean rateShown =true;
    public static String userName, userEmail;

    public static String policyLabel = "개인정보보호정책";

    /**
     * The lint suppression hides the warning about a static reference outliving its screen; a
     * player assigned here stays reachable until the field is reassigned or set to null.
     */
    @SuppressLint("StaticFieldLeak")
    public static SimpleExoPlayer mainPlayer;
    @SuppressLint("StaticFieldLeak")
    public static SimpleExoPlayer previewPlayer;
    public static File cacheFile;

    /**
     * Each list starts empty rather than null, so callers can iterate it without a null check.
     */
    public static ArrayList<Category> recentList = new ArrayList<>();
    public static ArrayList<Category> popularList = new ArrayList<>();
    public static ArrayList<Category> newList = new ArrayList<>();
    public static ArrayList<Category> favoriteList = new ArrayList<>();
    public static ArrayList<Category> downloadList = new ArrayList<>();
    public static ArrayList<Category> cachedList = new ArrayList<>();
    public static ArrayList<Category> searchList = new ArrayList<>();
    public static ArrayList<FeatureFlag> adSlots = new ArrayList<>();
    public static int loadState = 0;
    public static String titleText = "";
    public static String subtitleText = "";
    public static String iconUrl = "";
    public static String imageUrl = "";
    public static String audioUrl = "";
    public static AppInfo featuredItem;

    public static boolean refreshing = false;
    public static String lastError = "";

    public static String lastQuery = "";
    public static String lastCategory = "";
    public static String lastGenre = "";
    public static String lastSort = "";
    public static String lastFilter = "";
    public static String lastPage = "";
    public static String lastTag = "";
    public static String lastSource = "";
    public static String lastTarget = "";
    public static String lastAction = "";
    public static String lastResult = "";

    /**
     * The pattern uses 24-hour HH and zero-padded two-digit fields, and the formatter takes the
     * default locale at class load.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static String startDate = "";
    public static String endDate = "";
    public static String shareText = "";
    public static String appPackageName = "";
    public static String sessionToken = "";
    public static String ironAppKey = "";
    public static String ironUserId = "";
    public static int interstitialCounter = 0;

    public static Boolean reviewShown = false, reviewPending = false, reviewDone = false;
    public static int ratingThreshold = 5;
}
