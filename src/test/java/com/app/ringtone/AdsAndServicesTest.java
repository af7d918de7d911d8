package com.app.ringtone;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.app.ringtone.Activity.AboutActivity;
import com.app.ringtone.Activity.MainActivity;
import com.app.ringtone.Activity.SplashActivity;
import com.app.ringtone.Item.FeatureFlag;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.Provider.BackServices;
import com.app.ringtone.Provider.ScreenReceiver;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.SharedPref.Preferences;
import com.app.ringtone.Utils.AdsManager;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;

import java.util.Date;

import io.github.inflationx.calligraphy3.TypefaceUtils;
import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsAndServicesTest extends AppTestSupport {

    private static void slot(int position, boolean enabled, String type, int percentage) {
        FeatureFlag flag = AppConfig.adSlots.get(position);
        flag.enabled = enabled;
        flag.type = type;
        flag.percentage = percentage;
    }

    /** A later launch (not the first open): the launch ad by slot 0 comes before the main screen. */
    private static SplashActivity laterLaunch() {
        new Preferences(context()).setFirstOpen(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        if (shadowOf(splash).getLastRequestedPermission() != null) {
            Host.allowRequestedPermissions(splash);
        }
        return splash;
    }

    @Test
    public void customImageAdsShowTheServersImagesAndActOnTheirLinks() {
        loadServerSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.getChildAt(0).performClick(); // slot 3's own banner links to a web page
        assertEquals(AppConfig.favoriteList.get(0).message, shadowOf(main).getNextStartedActivity().getDataString());
        AppConfig.favoriteList.clear(); // a secondary banner of slot 5 shows slot 5's images
        ViewGroup secondary = new FrameLayout(main);
        AdsManager.showSecondaryBanner(secondary, main, 5);
        assertEquals(1, secondary.getChildCount());

        View popup = main.findViewById(R.id.ll_ad_popup);
        Host.idleUntil("the popup ad, 30 s later", () -> popup.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.ll_ad_popup_close).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        assertEquals(1, SongActions.getPopupStatus()); // snoozed for an hour
    }

    @Test
    public void laterLaunchShowsTheCustomLaunchAdThenTheMainScreen() {
        SplashActivity splash = laterLaunch();
        Host.idleUntil("the launch ad", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.iv_photo);
        image.performClick(); // "share" shares the app, a web link opens it
        Intent acted = shadowOf(splash).getNextStartedActivity();
        assertTrue(Intent.ACTION_CHOOSER.equals(acted.getAction()) || Intent.ACTION_VIEW.equals(acted.getAction()));
        if (ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        }
        Host.idleUntil("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOnTheLaunchAdOpensTheMainScreenOnce() {
        SplashActivity splash = laterLaunch();
        Host.idleUntil("the launch ad", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.idleUntil("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private static boolean adShown(String format) {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.startsWith(format + " shown"));
    }

    @Test
    public void appOpenAdShowsWhenTheAppComesBackOnceTheSettingsNameIt() throws Exception {
        AppConfig.endDate = "app-open-unit"; // as LoadAboutTask keeps it from admob_app_open_id
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Host.allowRequestedPermissions(splash.get()); // the first open goes straight on
        Host.idleUntil("the main screen", () -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        splash.pause().stop().destroy();
        main.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the app went to the background
        main.start().resume();
        Host.idleUntil("the app-open ad", () -> adShown("app open"));

        Field manager = MyApplication.class.getDeclaredField("appOpenManager");
        manager.setAccessible(true);
        ProcessLifecycleOwner.get().getLifecycle().removeObserver((LifecycleObserver) manager.get(null));
        manager.set(null, null);
        AppConfig.endDate = "";
    }

    @Test
    public void thirdPartyAdSlotsRunThroughTheStandIns() {
        loadServerSettings();
        slot(0, true, "iron", 100);
        SplashActivity iron = laterLaunch();
        Host.idleUntil("the main screen", () -> shadowOf(iron).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(iron).getNextStartedActivity().getComponent().getClassName());

        for (int i = 0; i < 10; i++) {
            slot(i, true, "admob", 100);
        }
        SplashActivity admob = laterLaunch();
        Host.idleUntil("the main screen", () -> shadowOf(admob).peekNextStartedActivity() != null);
        assertTrue(adShown("interstitial")); // the launch ad closed first
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(admob).getNextStartedActivity()).setup().get();
        assertTrue(((ViewGroup) main.findViewById(R.id.adView)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        assertTrue(((ViewGroup) main.findViewById(R.id.ad_menu_banner)).getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        Host.idleUntil("the exit ad choice", () -> "ADMOB".equals(MainActivity.adType));
        Host.idleUntil("no native ad to hold", () -> !AdsManager.isNativeAdLoaded);
    }

    @Test
    public void adProviderFollowsTheSlotsSwitchChanceProviderAndImageList() {
        loadServerSettings();
        slot(1, false, "admob", 100);
        assertEquals("NOTHING", AdsManager.chooseAdProvider(1));
        slot(1, true, "admob", 0);
        assertEquals("NOTHING", AdsManager.chooseAdProvider(1));
        slot(1, true, "admob", 100);
        assertEquals("ADMOB", AdsManager.chooseAdProvider(1));
        AppConfig.loadState = 2;
        assertEquals("FACEBOOK", AdsManager.chooseAdProvider(1));
        AppConfig.loadState = 0;
        slot(1, true, "iron", 100);
        assertEquals("IRON", AdsManager.chooseAdProvider(1));
        slot(1, true, "etc", 100);
        assertEquals("ETC", AdsManager.chooseAdProvider(1));
        slot(7, true, "etc", 100);
        assertEquals("NOTHING", AdsManager.chooseAdProvider(7)); // no image list for slot 7, whatever slot 1 had
        AppConfig.popularList.clear();
        assertEquals("NOTHING", AdsManager.chooseAdProvider(1));
        slot(9, true, "etc", 100);
        assertEquals("NOTHING", AdsManager.chooseAdProvider(9)); // no image list for slot 9

        slot(4, true, "etc", 100);
        assertEquals("ADMOB", AdsManager.chooseFallbackAdProvider(4));
        slot(4, true, "etc", -1);
        assertEquals("ETC", AdsManager.chooseFallbackAdProvider(4));
    }

    @Test
    public void popupIsSnoozedForAnHourAfterItWasClosed() {
        assertEquals(0, SongActions.getPopupStatus());
        Preferences.putStringPref("popViewTime", AppConfig.dateFormat.format(new Date(System.currentTimeMillis() - 59 * 60 * 1000)));
        assertEquals(1, SongActions.getPopupStatus());
        Preferences.putStringPref("popViewTime", AppConfig.dateFormat.format(new Date(System.currentTimeMillis() - 61 * 60 * 1000)));
        assertEquals(0, SongActions.getPopupStatus());
        assertEquals("", Preferences.getStringPref("popViewTime"));
    }

    private static String pushedTitle(String title) {
        NotificationManager notifications = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll();
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("title", title).addData("body", "b").build());
        Notification notification = shadowOf(notifications).getNotification(100);
        if (notification == null) {
            return null;
        }
        View content = notification.contentView.apply(context(), null);
        return ((TextView) content.findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void pushMessagesShowTheirTitleOnlyWhileNotificationsAreOn() {
        Preferences.setNotiEnabled(true);
        assertEquals("Hello", pushedTitle("Hello"));
        assertEquals("New Bell", pushedTitle("song|New Bell"));
        assertEquals("news", pushedTitle("news|Other"));
        assertNull(pushedTitle("a|b|c"));
        Preferences.setNotiEnabled(false);
        assertNull(pushedTitle("Hello"));
    }

    @Test
    public void newPushTokenIsStoredAndRegisteredWithTheServer() {
        FirebaseMessagingService service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
        service.onNewToken("token-42");
        assertEquals("token-42", Preferences.getStringPref("fcm_token"));
        Host.idleUntil("the server to store the token", () -> server.pushTokens().contains("token-42"));
    }

    @Test
    public void mainScreenStartsTheScreenServiceWhichListensForScreenChanges() throws Exception {
        loadServerSettings();
        Robolectric.buildActivity(MainActivity.class).setup();
        BackServices service = Host.startNextService();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ShadowApplication.Wrapper registered = app.getRegisteredReceivers().stream()
                .filter(r -> r.broadcastReceiver instanceof ScreenReceiver).findFirst().orElse(null);
        assertNotNull(registered);
        assertTrue(registered.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF));
        assertTrue(registered.intentFilter.hasAction(Intent.ACTION_USER_PRESENT));
        service.onDestroy();
        assertTrue(app.getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof ScreenReceiver));
    }

    @Test
    public void startUpPreparesDatabaseFontAndImageLoader() throws Exception {
        assertTrue(context().getDatabasePath("ringtone.db").exists());
        assertNotNull(Picasso.get());
        Field cache = Picasso.class.getDeclaredField("cache");
        cache.setAccessible(true); // the image cache fits the app's heap, however much the device has free
        int heapLimit = ((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() * 1024 * 1024;
        assertTrue(((LruCache) cache.get(Picasso.get())).maxSize() < heapLimit);
        loadServerSettings();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertSame(TypefaceUtils.load(context().getAssets(), "fonts/circular_std_book.otf"),
                ((TextView) about.findViewById(R.id.company)).getTypeface());
    }
}
