/*
 * Drives SplashActivity through each launch outcome under Robolectric: a normal start with storage
 * allowed, a server that answers with HTML instead of the app's data, a denied storage permission,
 * and no network. Each test builds the splash screen with setup(), lets Host idle until a started
 * activity or a dialog appears, then reads the outcome from Robolectric's shadows. The error test
 * changes AppConfig.speedApiUrl, a static that later tests also read, so it restores the value in
 * a finally block.
 */
package com.app.ringtone;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.app.ringtone.Activity.MainActivity;
import com.app.ringtone.Activity.SplashActivity;
import com.app.ringtone.Activity.intActivity;
import com.app.ringtone.SharedPref.AppConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import launcher.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestSupport {

    /**
     * Runs the splash screen through create, start and resume, then passes the permission request
     * it made to Host.allowRequestedPermissions so the storage-allowed path continues.
     */
    private static SplashActivity launchAllowingStorage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Host.allowRequestedPermissions(splash);
        return splash;
    }

    @Test
    public void firstOpenLoadsServerSettingsThenOpensMainScreen() {
        SplashActivity splash = launchAllowingStorage();
        // The next screen is not started during setup, so the test idles until one is; peek leaves
        // the intent queued for the get call that follows.
        Host.idleUntil("the next screen", () -> shadowOf(splash).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // These values come from the server settings that the splash screen loads into AppConfig's
        // statics.
        assertEquals("Ringtone Lab", AppConfig.company);
        assertEquals("support@ringtonelab.example", AppConfig.email);
        assertEquals(10, AppConfig.adSlots.size());
        assertEquals("etc", AppConfig.adSlots.get(0).type);
        assertEquals(3, AppConfig.pageSizeOne);
        assertTrue(AppConfig.featuredItem.getText().contains("Privacy"));
        assertTrue(AppConfig.recentList.get(0).title.startsWith(server.baseUrl()));
    }

    @Test
    public void serverAnsweringGarbageShowsServerErrorWithRetryAndExit() throws Exception {
        // Port 0 lets the OS pick a free port; "/" matches every path, so each request gets a 200
        // with an HTML body: the HTTP call succeeds but its content is not the app's data.
        HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            byte[] body = "<html>garbage</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        garbage.start();
        // The real URL is kept so the retry below, and the finally block, can put it back.
        String realUrl = AppConfig.speedApiUrl;
        AppConfig.speedApiUrl = "http://127.0.0.1:" + garbage.getAddress().getPort() + "/speed_api.php";
        try {
            SplashActivity splash = launchAllowingStorage();
            Host.idleUntil("the error dialog", () -> ShadowDialog.getLatestDialog() != null);

            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(splash.getString(R.string.try_again), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
            assertEquals(splash.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // No next screen may start while the error dialog is showing.
            assertEquals(null, shadowOf(splash).peekNextStartedActivity());

            // Retry asks the server again; Exit closes the app
            AppConfig.speedApiUrl = realUrl;
            // The negative button is Try again; with the real URL back in place, the splash screen
            // should fetch from the API server and move on to MainActivity.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Host.idleUntil("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restored again in case an assertion failed before the retry, so later tests in the
            // same process keep the real address.
            AppConfig.speedApiUrl = realUrl;
            garbage.stop(0);
        }
    }

    @Test
    public void deniedStoragePermissionClosesSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Feeds the splash screen a denial, as the system would; -1 is
        // PackageManager.PERMISSION_DENIED.
        splash.onRequestPermissionsResult(102, SplashActivity.PERMISSIONS, new int[]{-1});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineLaunchOpensOfflineScreenWhoseButtonRestartsSplash() {
        // With no network, the splash screen is expected to hand over to intActivity during setup
        // itself, so the next intent can be read without idling.
        Host.setNetworkConnected(false);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(intActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Building the offline screen from the intent the splash screen sent gives it the same
        // extras it would get on a device.
        intActivity offline = Robolectric.buildActivity(intActivity.class, next).setup().get();
        ((Button) offline.findViewById(R.id.btn)).performClick();
        Intent again = shadowOf(offline).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), again.getComponent().getClassName());
    }
}
