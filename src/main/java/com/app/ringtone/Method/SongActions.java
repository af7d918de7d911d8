/*
 * Bundles helper actions around a Context: building Base64-encoded multipart requests, starting
 * ringtone downloads through DownloadService, checking the network and storage permission,
 * sharing, opening the store listing and showing alerts. Which constructor is used decides which
 * state is ready: the listener one enables notifyListener, the key-store one loads a symmetric
 * key, and the plain one fetches the DatabaseHelper singleton. Server calls go through
 * JsonRequester.postRequest inside a BaseAsyncTask's doInBackground, and each request carries
 * RequestSigner's serialized fields plus method_name and package_name. Static helpers for popup
 * timing, dp conversion, the user agent and file checks need no instance.
 */
package com.app.ringtone.Method;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.app.ringtone.Activity.DownloadService;
import com.app.ringtone.Async.BaseAsyncTask;
import com.app.ringtone.Constant.AppConstants;
import com.app.ringtone.DBHelper.DatabaseHelper;
import com.app.ringtone.Item.Song;
import com.app.ringtone.JsonUtils.JsonRequester;
import com.app.ringtone.Listener.MessageListener;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.SharedPref.Preferences;
import com.app.ringtone.SharedPref.RequestSigner;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.yakivmospan.scytale.Store;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.crypto.SecretKey;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

public class SongActions {

    /**
     * Used for resources, system services, the package name and starting services or activities;
     * checkStoragePermission also casts it to Activity.
     */
    private Context context;
    /**
     * Set only by the single-argument constructor.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Set only by the (Context, MessageListener) constructor; notifyListener needs it to be
     * non-null.
     */
    private MessageListener listener;
    /**
     * Set only by the (Context, Boolean) constructor from the Store key store.
     */
    private SecretKey secretKey;
    @SerializedName("song")
    String songKey = "song";


    /**
     * Leaves databaseHelper and secretKey null, so use this one when only notifyListener and the
     * context-based helpers are needed.
     */
    public SongActions(Context context, MessageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Generating and loading both use the alias AppConstants.onlineBellName, so the first instance
     * creates the key and later instances load that same stored key.
     */
    public SongActions(Context context, Boolean checkStoragePermission) {
        this.context = context;
        Store scytale = new Store(context);
        // create the key on first use, otherwise load the stored one
        if (!scytale.hasKey(AppConstants.onlineBellName)) {
            secretKey =scytale.generateSymmetricKey(AppConstants.onlineBellName, null);
        } else {
            secretKey = scytale.getSymmetricKey(AppConstants.onlineBellName, null);
        }
    }


    /**
     * Gets the shared DatabaseHelper through getInstance; listener and secretKey stay null with
     * this constructor.
     */
    public SongActions(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
    }


    /**
     * Returns 1 while less than one hour has passed since the stored "popViewTime", otherwise 0.
     * On the 0 path the "popViewd" flag is reset to false, and an expired time is also cleared so
     * later calls skip the date check. Both stored and current times go through
     * AppConfig.dateFormat, so the comparison is only as precise as that format.
     */
    public static int getPopupStatus() {
        Date currentDate = new Date();
        String currentDateStr = AppConfig.dateFormat.format(currentDate);

        //check if popView date is set
        String popViewTime = Preferences.getStringPref("popViewTime");
        // An empty value means no popup time is recorded, so the method goes straight to resetting
        // the flag and returns 0.
        if (!popViewTime.equals("")) {
            //check if 1 hour has passed since the popup was viewed
            Date popDate = null;
            try {
                popDate = AppConfig.dateFormat.parse(popViewTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing failed, popDate is null and popViewTime is left unchanged; the method
            // still resets the flag and returns 0.
            if (popDate != null) {
                long diff = currentDate.getTime() - popDate.getTime();
                // Example: a stored time 30 minutes ago gives a diff of 1,800,000 ms, below
                // 3,600,000, so 1 is returned and nothing is written. At 90 minutes the stored
                // time is cleared instead.
                if (diff < 60 * 60 * 1000) {
                    //fail case
                    return 1;
                } else {
                    //success case
                    Preferences.putStringPref("popViewTime", "");
                }
            }
        }

        //reset popup viewed flag
        Preferences.putBoolPref("popViewd", false);
        return 0;
    }


    /**
     * Scales by the display density from the context's resources; the float result is truncated
     * toward zero. Example: 3 dp at density 1.5 gives 4.5, returned as 4.
     */
    public static int dpToPx(Context context, int dp) {
        Resources r = context.getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    /**
     * Static form of downloadSong for callers without an instance: it skips songs already saved,
     * hands new ones to DownloadService and reports the download to the server in the background.
     */
    public static void startDownload(Context context, final Song item) {
        String downloadUrl;
        // Files go in a folder named after the app string under external storage, created with its
        // parents on first use.
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name));
        timber.log.Timber.tag("download2").d(String.valueOf(folder));

        if (!folder.exists()) {
            folder.mkdirs();
        }
        String timestamp = String.valueOf(System.currentTimeMillis());

        // new File(name).getName() keeps only the last path segment of the song name, so "a/b" is
        // saved as "b.mp3"; the ".mp3" suffix is added whatever the song's format.
        final File file = new File(folder, new File(item.getName()).getName() + ".mp3");
        timber.log.Timber.tag("download2").d(String.valueOf(file));

        // An existing file with the same name counts as already downloaded, and only a toast is
        // shown.
        if (!file.exists()) {
            downloadUrl = item.getUrl();
            timber.log.Timber.tag("download2").d(String.valueOf(downloadUrl));

            // The START action is used when the service has no pending downloads and ADD
            // otherwise; both intents carry the same URL, folder, file name and Song extras.
            if (!DownloadService.hasPendingDownloads()) {
                Intent intentService = new Intent(context, DownloadService.class);
                intentService.setAction("com.mydownload.action.START");
                intentService.putExtra("downloadUrl", downloadUrl);
                intentService.putExtra("file_path", folder.toString());
                intentService.putExtra("file_name", file.getName());
                intentService.putExtra("item", item);
                context.startService(intentService);
            } else {
                Intent intentService = new Intent(context, DownloadService.class);
                intentService.setAction("com.mydownload.action.ADD");
                intentService.putExtra("downloadUrl", downloadUrl);
                intentService.putExtra("file_path", folder.toString());
                intentService.putExtra("file_name", file.getName());
                intentService.putExtra("item", item);
                context.startService(intentService);
            }

            // This report runs after the service intent is sent, so a failed POST does not affect
            // the file download itself.
            BaseAsyncTask<String, String, String> requestSongsTask = new BaseAsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String param) {
                    // Builds the same body as buildRequest with "download", inline because this
                    // static method has no instance to call it on.
                    JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new RequestSigner());
                    jsonObject.addProperty("method_name", "download");
                    jsonObject.addProperty("package_name", context.getPackageName());
                    jsonObject.addProperty("download_id", item.getId());
                    return JsonRequester.postRequest(AppConfig.speedApiUrl, new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("data", PackageEncoder.encodeBase64(jsonObject.toString()))
                            .build());

                }

                @Override
                protected void onError(Exception e) {
                }
            };
            requestSongsTask.execute();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.already_download), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Takes WebView's default user agent, falls back to the "http.agent" system property if that
     * call throws, and escapes the result for use as an HTTP header value.
     */
    public static String getUserAgent(Context context) {
        String userAgent;
        try {
            userAgent = WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        int s = userAgent.length();
        for (int i = 0; i < s; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1F && c < 0x7F) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    /**
     * Only checks that something exists at the path; a directory also returns true.
     */
    public static boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns true only when write access to external storage is already granted. Otherwise it
     * asks for write storage and phone state with request code 1, and the answer arrives later
     * through the Activity's permission callback, so false here does not mean denied. The context
     * must be an Activity for the request to work.
     */
    public Boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Below API 23 permissions are granted at install time, so no request is made and
            // false is returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE}, 1);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Instance form of startDownload with the same folder, file name and START/ADD logic. The
     * server report is built through buildRequest, and a "downloading" toast confirms that the job
     * was handed off.
     */
    @SuppressLint("StaticFieldLeak")
    public void downloadSong(final Song item) {
        String downloadUrl;
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getString(R.string.app_name));
        timber.log.Timber.tag("download2").d(String.valueOf(folder));

        if (!folder.exists()) {
            folder.mkdirs();
        }
        String timestamp = String.valueOf(System.currentTimeMillis());

        final File file = new File(folder, new File(item.getName()).getName() + ".mp3");
        timber.log.Timber.tag("download2").d(String.valueOf(file));

        if (!file.exists()) {
            downloadUrl = item.getUrl();
            timber.log.Timber.tag("download2").d(String.valueOf(downloadUrl));

            if (!DownloadService.hasPendingDownloads()) {
                Intent intentService = new Intent(context, DownloadService.class);
                intentService.setAction("com.mydownload.action.START");
                intentService.putExtra("downloadUrl", downloadUrl);
                intentService.putExtra("file_path", folder.toString());
                intentService.putExtra("file_name", file.getName());
                intentService.putExtra("item", item);
                context.startService(intentService);
            } else {
                Intent intentService = new Intent(context, DownloadService.class);
                intentService.setAction("com.mydownload.action.ADD");
                intentService.putExtra("downloadUrl", downloadUrl);
                intentService.putExtra("file_path", folder.toString());
                intentService.putExtra("file_name", file.getName());
                intentService.putExtra("item", item);
                context.startService(intentService);
            }

            BaseAsyncTask<String, String, String> requestSongsTask = new BaseAsyncTask<String, String, String>() {
                @Override
                protected String doInBackground(String param) {
                    // Every argument but the method and song id is a placeholder, because the
                    // "download" case of buildRequest only reads songId. The response is
                    // discarded.
                    JsonRequester.postRequest(AppConfig.speedApiUrl,
                            buildRequest("download", 0, "", item.getId(),
                                    "", "", "", "", "", "", "",
                                    "", "",
                                    "", "", "", "", null, ""));
                    return null;
                }

                @Override
                protected void onError(Exception e) {
                }
            };
            requestSongsTask.execute();
            // Shown right after the service and the report task are started, before any download
            // progress exists.
            Toast.makeText(context, context.getResources().getString(R.string.downloading_ringtone), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.already_download), Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Forces the window's decor view to right-to-left only when AppConstants.defaultFlag is the
     * exact string "true"; otherwise the direction is left as it is.
     */
    public void applyLayoutDirection(Window window) {
        if (AppConstants.defaultFlag.equals("true")) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }


    /**
     * Turns a method name and its arguments into the multipart body the API expects. The JSON
     * starts from a Gson tree of a new RequestSigner and adds method_name and package_name, and
     * then the switch adds only the fields that method needs. Arguments a method does not use are
     * ignored, so callers pass empty strings or null for them.
     */
    public RequestBody buildRequest(String method, int page, String key, String songId, String query, String catName,
                            String catId, String size, String format, String creationTime, String copy,
                            String email, String password,String name,String phone, String userdID,String user_token,File uploadingFile,String push_token) {
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(new RequestSigner());
        jsonObject.addProperty("method_name", method);
        jsonObject.addProperty("package_name", context.getPackageName());
        // A method name not listed here still produces a valid body with only the common fields.
        switch (method) {

            case "all_songs":
                // The page is sent as a string, so page 2 becomes "2".
                jsonObject.addProperty("page", String.valueOf(page));
                break;

            case "cat_songs":
                jsonObject.addProperty("cat_id", catId);
                jsonObject.addProperty("page", String.valueOf(page));
                break;

            case "songs":
                jsonObject.addProperty("songs_id", songId);
                break;

            case "download":
                jsonObject.addProperty("download_id", songId);
                break;


            case "song_search":
                jsonObject.addProperty("page", String.valueOf(page));
                jsonObject.addProperty("search_text", query);
                break;
            case "most_viewed":
                jsonObject.addProperty("page", String.valueOf(page));
                break;
            case "user_login":
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("password", password);
                break;
            case "user_register":
                jsonObject.addProperty("name", name);
                jsonObject.addProperty("email", email);
                jsonObject.addProperty("password", password);
                jsonObject.addProperty("phone", phone);
                break;
            case "user_id_by_songs": // songs of a particular user
                jsonObject.addProperty("user_by_id", userdID);
                jsonObject.addProperty("page", String.valueOf(page));
                break;
            case "register_device":
                jsonObject.addProperty("push_token", push_token);
                break;

        }
        // The JSON text is Base64-encoded with Android's DEFAULT flags and sent as the single form
        // field "data".
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("data", PackageEncoder.encodeBase64(jsonObject.toString()))
                .build();
    }

    /**
     * Assembles a Dalvik-style agent of the form "Dalvik/<vm version> (Linux; U; Android
     * <release>; <model> Build/<id>)" from system properties and Build constants. An empty release
     * becomes "1.0", and the model and build parts are left out when they are empty.
     */
    public String buildUserAgent() {
        final StringBuilder buffer = new StringBuilder(64);

        buffer.append("Dalvik/");
        buffer.append(System.getProperty("java.vm.version"));
        buffer.append(" (Linux; U; Android ");
        final String version = Build.VERSION.RELEASE;
        buffer.append(version.length() > 0 ? version : "1.0");
        // add the model for the release build
        if ("REL".equals(Build.VERSION.CODENAME)) {
            final String model = Build.MODEL;
            if (model.length() > 0) {
                buffer.append("; ");
                buffer.append(model);
            }
        }
        final String id = Build.ID;
        if (id.length() > 0) {
            buffer.append(" Build/");
            buffer.append(id);
        }
        buffer.append(")");
        return buffer.toString();

    }


    /**
     * Shows a non-cancelable dialog, so only the OK button closes it; the button's handler does
     * nothing beyond the dialog's own dismissal.
     */
    public void showAlert(String title, String msg) {
        androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.ThemeDialog);
        alert.setTitle(title);
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setPositiveButton(context.getString(R.string.ok), (dialog, which) -> onDialogOk(dialog, which));
        alert.show();
    }



    /**
     * Reports true only when the active network uses cellular, Wi-Fi or Ethernet transport on API
     * 29+, or is connected on older versions. A missing ConnectivityManager, no active network or
     * any other transport gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // From API 29 the capabilities of the active network are checked; older versions use
            // NetworkInfo, and its exceptions are logged and treated as unavailable.
            if (android.os.Build.VERSION.SDK_INT >= 29) {
                Network nw = connectivityManager.getActiveNetwork();
                NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
                if (actNw != null) {
                    if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return true;
                    else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return true;
                    else if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return true;
                }
            } else {
                try {
                    NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
                    if (nwInfo != null && nwInfo.isConnected()) {
                        timber.log.Timber.tag("update_statut").d("Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    timber.log.Timber.tag("update_statut").d("%s", e.getMessage());
                }
            }
        }
        timber.log.Timber.tag("update_statut").d("Network is available : FALSE ");
        return false;
    }


    /**
     * Looks for text-sharing activities whose package name contains the checked package string and
     * shares the app text, plus a store link, only with them through a chooser. If there are no
     * share targets at all, nothing happens; if none match, a line is printed and nothing is
     * shown.
     */
    public void shareWithKakao() {
        final String shareMessage = AppConfig.shareText;
        final List targets = new ArrayList();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        final List activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (!activities.isEmpty()) {
            final Iterator iterator = activities.iterator();
            // The outer loop runs once: the inner loop collects matching intents, then the method
            // returns.
            while (true) {
                while (iterator.hasNext()) {
                    final ResolveInfo next = (ResolveInfo) iterator.next();
                    final String packageName;
                    packageName = next.activityInfo.packageName;
                    if (packageName.contains("com.kakao.talk")) {
                        final Intent intent2 = new Intent();
                        intent2.setComponent(new ComponentName(packageName, next.activityInfo.name));
                        intent2.setAction(Intent.ACTION_SEND);
                        intent2.setType("text/plain");
                        intent2.putExtra(Intent.EXTRA_TEXT, shareMessage + "\n - https://play.google.com/store/apps/details?id=" + context.getPackageName());
                        intent2.setPackage(packageName);
                        targets.add(intent2);
                    }
                }
                if (!targets.isEmpty()) {
                    // The first match becomes the chooser's main intent and the rest are offered
                    // as extra initial intents.
                    final Intent chooserIntent = Intent.createChooser((Intent) targets.remove(0), context.getString(R.string.app_name));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) targets.toArray(new Parcelable[targets.size()]));
                    context.startActivity(chooserIntent);
                } else {
                    System.out.println("Do not Have Intent");
                }
                return;
            }
        }
    }

    /**
     * Sends a "songs" request with the song's id in the background; only the server call matters,
     * and the response is discarded.
     */
    @SuppressLint("StaticFieldLeak")
    public void requestSongs(final Song item) {

        BaseAsyncTask<String, String, String> requestSongsTask = new BaseAsyncTask<String, String, String>() {
            @Override
            protected String doInBackground(String param) {
                JsonRequester.postRequest(AppConfig.speedApiUrl,
                        buildRequest("songs", 0, "", item.getId(),
                                "", "", "", "", "",
                                "", "", "", "",
                                "", "", "", "", null, ""));
                return null;
            }

            @Override
            protected void onError(Exception e) {
            }
        };
        requestSongsTask.execute();

    }


    /**
     * Opens the app's page through the market: scheme; if no app can handle it, the same page is
     * opened as a web link instead.
     */
    public void openStoreListing() {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a separate task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }


    /**
     * Offers the app's share text with a store link through a system chooser titled with the
     * share_app string.
     */
    public void shareApp() {

        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.shareText + "\n - https://play.google.com/store/apps/details?id=" + context.getPackageName());
        sharingIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_app)));

    }


    /**
     * Only valid on an instance made with the MessageListener constructor; otherwise listener is
     * null.
     */
    public void notifyListener(int songId, String progress) {
        listener.onMessage(songId, progress);
    }


    /**
     * Positive-button handler for showAlert; it has no body, so pressing OK only closes the
     * dialog.
     */
    private static void onDialogOk(DialogInterface dialogInterface, int i) {
    }

}
