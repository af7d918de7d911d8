/*
 * Handles push messages and token changes. When Preferences reports notifications enabled, the
 * data payload's "title" is split on "|" to pick a song title, which is shown in a custom
 * notification that opens MainActivity. A new token is stored under "fcm_token" and then sent to
 * the server in a "register_device" request from the main looper. The reply's "success" and "msg"
 * values are kept in the status and message fields.
 */
package com.app.ringtone;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.app.ringtone.Activity.MainActivity;
import com.app.ringtone.Constant.AppConstants;
import com.app.ringtone.SharedPref.Preferences;
import com.app.ringtone.SharedPref.RequestSigner;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    /**
     * Start as "0" and "" and change only when a registration reply holds an "onlinebell" array.
     */
    private String status = "0";
    private String message = "";
    /**
     * Set by handleMessageData and read by showNotification, so it must be assigned before each
     * notification is built.
     */
    String songTitle;
    Boolean notificationsEnabled;

    @SuppressLint("LongLogTag")
    private void handleMessageData(String title, String bodys) {

        try {
            Timber.tag("FirebaseMessaging").i("title: %s", title);
            Timber.tag("FirebaseMessaging").i("bodys: %s", bodys);

            // The split result is discarded; the body plays no part in the notification.
            if (bodys != null) bodys.split("\\|");
            // A null title makes split throw, which the catch below logs, so no notification
            // appears.
            String[] titles = title.split("\\|");

            Timber.tag("FirebaseMessaging").i("titles: %s", Arrays.toString(titles));

            // Examples: "Hello" shows "Hello"; "song|Hello" shows "Hello"; "news|Hello" shows
            // "news". Three or more parts match neither branch and show nothing.
            if(titles.length==1){
                songTitle = titles[0];
                showNotification();

        } else if (titles.length==2)  {
                if (titles[0].equals("song")) {
                songTitle = titles[1];
                Timber.tag("FirebaseMessaging").i("song 1: %s", songTitle);
                Timber.tag("FirebaseMessaging").i("sendNotification 2: ");
                showNotification();
            }else {
                songTitle = titles[0];
                Timber.tag("FirebaseMessaging").i("song 2: %s", songTitle);
                Timber.tag("FirebaseMessaging").i("sendNotification 3: ");
                showNotification();
            }}

        } catch (Exception e) {
            Timber.tag("FirebaseMessaging").i("Exception: %s", e.getMessage());
        }
    }

    private void registerDevice(String push_token) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        Timber.tag("Method").d(push_token);
        String encryptedData;

        Gson gsonObject = new Gson();
        // The JSON starts from the fields Gson serializes from a new RequestSigner; the three
        // properties are added to that object.
        JsonObject jsonObject = (JsonObject) gsonObject.toJsonTree(new RequestSigner());
        jsonObject.addProperty("method_name", "register_device");
        jsonObject.addProperty("package_name", "com.app.ringtone");
        jsonObject.addProperty("push_token", push_token);
        // The whole JSON text goes through RequestSigner.base64Encode and is sent as the single
        // "data" form parameter.
        encryptedData = RequestSigner.base64Encode(jsonObject.toString());
        params.put("data", encryptedData);

        client.post(AppConstants.speedApiUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                String res = new String(responseBody);
                try {
                    JSONObject responseObj = new JSONObject(res);
                    Timber.tag("Method").d(String.valueOf(responseObj));

                    // A reply without "onlinebell" throws JSONException, which is only printed, so
                    // status and message keep their old values.
                    JSONArray openBellArray = responseObj.getJSONArray("onlinebell");
                    for (int i = 0; i < openBellArray.length(); i++) {
                        JSONObject objJson = openBellArray.getJSONObject(i);
                        // Each array entry overwrites both fields, so after the loop they hold the
                        // last entry's values.
                        FirebaseMessagingService.this.status = objJson.getString("success");
                        FirebaseMessagingService.this.message = objJson.getString("msg");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }

});
    }

    private void showNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra("notification_id", 100);
        String channelId = "onlinesong_push";
        NotificationChannel channel;
        // Channels exist only from Android O; below that, the builder's channel id is not used by
        // the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(
                    channelId,
                    "Onlinesong Channel",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent, with its extras replaced by the latest intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();
        // "a K:mm" puts the AM/PM marker first and uses hours 0 to 11, for example "PM 3:07".
        @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("a K:mm");
        String timenow = simpleTimeFormat.format(now);

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.fcm_bar);
        contentView.setTextViewText(R.id.tv_title, songTitle);
        contentView.setTextViewText(R.id.tv_time,timenow);
        // Only a tap on the layout's linearLayout view opens MainActivity; no content intent is
        // set on the builder itself.
        contentView.setOnClickPendingIntent(R.id.linearLayout, contentIntent);


        NotificationManager notificationManager2 = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The "100" passed to the constructor is overridden by setChannelId, so the
            // notification posts to the channel created above.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "100")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(contentView)
                    .setChannelId(channelId)
                    .setLights(-65536, 800, 800)
                    .setAutoCancel(true);
            notificationBuilder.setSmallIcon(resolveSmallIcon(notificationBuilder));
            Notification myNotification = notificationBuilder.build();
            // The defaults and flags are added to the built Notification, after the builder has
            // finished.
            myNotification.defaults |= Notification.DEFAULT_SOUND;
            myNotification.defaults |= Notification.DEFAULT_VIBRATE;
            myNotification.defaults |= Notification.DEFAULT_LIGHTS;
            myNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Both branches notify with id 100, so each new message replaces the previous
            // notification instead of adding one.
            notificationManager2.notify(100, myNotification);

        } else {
            // This branch differs from the one above only in using the builder constructor without
            // a channel id.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(contentView)
                    .setChannelId(channelId)
                    .setLights(-65536, 800, 800)
                    .setAutoCancel(true);
            notificationBuilder.setSmallIcon(resolveSmallIcon(notificationBuilder));
            Notification myNotification = notificationBuilder.build();
            myNotification.defaults |= Notification.DEFAULT_SOUND;
            myNotification.defaults |= Notification.DEFAULT_VIBRATE;
            myNotification.defaults |= Notification.DEFAULT_LIGHTS;
            myNotification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            myNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager2.notify(100, myNotification);
        }

    }

    /**
     * Besides choosing the icon, this sets the builder's color on Lollipop and later, so the call
     * must come before build.
     */
    private int resolveSmallIcon(NotificationCompat.Builder builder) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = getNotificationColor();
            builder.setColor(color);
            return R.drawable.ic_notifications;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    /**
     * A fixed color value, used only by resolveSmallIcon.
     */
    private int getNotificationColor() {
    return 0xee2c7a;
}

    @SuppressLint("LongLogTag")
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        notificationsEnabled = Preferences.getNotiEnabled();
        Timber.tag("fire").d(String.valueOf(notificationsEnabled));

       // With notifications turned off in Preferences, every message is dropped before its payload
       // is read.
       if (!notificationsEnabled){
            return;
        }

        // Only data payloads are handled; a message without data fields shows nothing from this
        // method.
        if (remoteMessage.getData().size() > 0) {
            Timber.tag("FirebaseMessaging").i("Data Payload: %s", remoteMessage.getData().toString());
            try {
                Map<String, String> remoteMsg = remoteMessage.getData();
                handleMessageData(remoteMsg.get("title"), remoteMsg.get("body"));
            } catch (Exception e) {
                Timber.tag("FirebaseMessaging").i("Exception: %s", e.getMessage());
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token is stored before registration, so the preference holds it even if the request
        // fails.
        Preferences.putStringPref("fcm_token", token);

                // The handler is bound to the main looper, so registerDevice, and the start of its
                // HTTP request, run on the main thread once the queued message is handled.
                Handler mHandler = new Handler(getMainLooper()) {
                    @Override
                    public void handleMessage(@NonNull Message msg) {
                        super.handleMessage(msg);
                        registerDevice(token);
                    }
                };
        mHandler.obtainMessage().sendToTarget();
    }
}
