/*
 * Covers the screens besides launch: DownloadActivity's list of files on external storage, with
 * its duration format and row actions; the settings switches and links; the About page fed by
 * server settings; and MainActivity's exit flow, with its review prompt and two kinds of exit
 * dialog. Most tests first set up the state a screen reads when it is created, such as files in
 * the app's folder, server settings in AppConfig or a changed ad slot. They then build the
 * activity with Robolectric and act on its views. row() finds rows by their shown name, so the
 * tests don't depend on the order the files are listed in. Popup menus, dialogs, toasts and
 * started intents are read back through Robolectric's shadows.
 */
package com.app.ringtone;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Activity.AboutActivity;
import com.app.ringtone.Activity.DownloadActivity;
import com.app.ringtone.Activity.MainActivity;
import com.app.ringtone.Activity.SettingActivity;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.SharedPref.Preferences;
import com.app.ringtone.SwitchButton.SwitchButton;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import launcher.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTestSupport {

    /** Two downloaded songs (and a file that isn't one, and an mp3 without a duration) in the app's folder, with their durations. */
    private static RecyclerView downloads() throws Exception {
        // The folder is named after the app_name string; the delete test's hard-coded Ringtone/
        // path assumes that name resolves to Ringtone.
        File folder = new File(Environment.getExternalStorageDirectory(), context().getString(R.string.app_name));
        folder.mkdirs();
        // Each pair is a file name and the duration in milliseconds that the metadata shadow
        // reports for it: 65000 ms is 1 min 5 s, and 3725000 ms is 1 h 2 min 5 s.
        String[][] files = {{"Short Tone.mp3", "65000"}, {"Long Tone.mp3", "3725000"}};
        for (String[] file : files) {
            File song = new File(folder, file[0]);
            // The content is a short text unique to each file; the alarm test later compares the
            // stored sound against these exact bytes.
            Files.write(song.toPath(), ("mp3 " + file[0]).getBytes());
            ShadowMediaMetadataRetriever.addMetadata(song.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, file[1]);
        }
        // Neither of these two files should become a row: one is not an mp3, and the other is an
        // mp3 with no duration registered. That is why the wait below is for exactly 2 items.
        Files.write(new File(folder, "notes.txt").toPath(), new byte[]{1});
        Files.write(new File(folder, "No Duration.mp3").toPath(), new byte[]{1});
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_song_by_cat);
        // The adapter may not be filled yet when setup returns, so the test idles until it holds
        // the two real songs.
        Host.idleUntil("the downloads", () -> list.getAdapter().getItemCount() == 2);
        return list;
    }

    /**
     * Lays the list out and returns the index of the shown row with that name, or -1 if none has
     * it; getChildAt(-1) then gives null and the caller fails.
     */
    private static int row(RecyclerView list, String name) {
        return rowTexts(list, R.id.tv_songlist_name).indexOf(name);
    }

    /**
     * Opens the row's overflow popup and calls its click listener directly with the chosen item,
     * as a tap on that menu entry would.
     */
    private static void pick(RecyclerView list, String name, int menuItem) {
        list.getChildAt(row(list, name)).findViewById(R.id.iv_option).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(menuItem));
    }

    @Test
    public void downloadsScreenListsPlaysSharesAndDeletesFiles() throws Exception {
        RecyclerView list = downloads();
        File shortTone = new File(Environment.getExternalStorageDirectory(), "Ringtone/Short Tone.mp3");
        // Minutes are zero-padded when there is no hour field (65000 ms shows as 01:05); an hour
        // field appears unpadded, so 3725000 ms shows as 1:02:05.
        assertEquals("01:05", rowTexts(list, R.id.tv_songlist_cat).get(row(list, "Short Tone.mp3")));
        assertEquals("1:02:05", rowTexts(list, R.id.tv_songlist_cat).get(row(list, "Long Tone.mp3")));

        list.getChildAt(row(list, "Short Tone.mp3")).findViewById(R.id.play).performClick();
        // Play hands the file's absolute path to the preview player and sets it to play.
        assertEquals(shortTone.getAbsolutePath(), AppConfig.previewPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(AppConfig.previewPlayer.getPlayWhenReady());

        pick(list, "Short Tone.mp3", R.id.popup_sha);
        // Share starts a chooser-style intent; the actual ACTION_SEND intent travels in its
        // EXTRA_INTENT, with the file's URI as the stream.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.fromFile(shortTone), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Plays another row first, so the file deleted next is not the one the preview player
        // holds.
        list.getChildAt(1).findViewById(R.id.play).performClick(); // the last row plays
        pick(list, "Short Tone.mp3", R.id.popup_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file isn't necessarily gone when the click returns, so the test waits for it before
        // checking the rows.
        Host.idleUntil("the file deleted", () -> !shortTone.exists());
        assertEquals(Arrays.asList("Long Tone.mp3"), rowTexts(list, R.id.tv_songlist_name));
        assertEquals(context().getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());

        // A new activity scans the folder again, which shows the file is gone from disk and not
        // just from the first adapter.
        RecyclerView reopened = Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(R.id.rv_song_by_cat);
        Host.idleUntil("the downloads", () -> reopened.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Long Tone.mp3"), rowTexts(reopened, R.id.tv_songlist_name));
    }

    @Test
    public void rebindingDownloadRowsKeepsOnePlayerListenerPerRow() throws Exception {
        // Download rows register their listeners on the preview player, so that is the player
        // checked.
        assertRebindingKeepsOneListenerPerRow(downloads(), AppConfig.previewPlayer);
    }

    @Test
    public void downloadedFileCanBecomeTheAlarmSound() throws Exception {
        RecyclerView list = downloads();
        // The ringtone button opens the set-as dialog, and its alarm entry makes this file the
        // default alarm sound.
        list.getChildAt(row(list, "Long Tone.mp3")).findViewById(R.id.ringtone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_alarm).performClick();
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_ALARM);
        // Reading through the content resolver checks that the alarm sound holds the downloaded
        // file's bytes, not merely that some URI was set.
        try (InputStream in = context().getContentResolver().openInputStream(alarm)) {
            assertArrayEquals("mp3 Long Tone.mp3".getBytes(), in.readAllBytes());
        }
        // The success toast may come after the sound is set, so waiting for it comes last.
        Host.idleUntil("the toast", () -> context().getString(R.string.alarm_tone_set_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void durationsShowHoursOnlyWhenThereAreAny() {
        // Milliseconds are dropped to whole seconds (59999 ms is 59 s, shown as 00:59), and
        // 3599000 ms stays at 59:59; 3600000 ms, exactly one hour, is the first value shown with
        // an hour field.
        assertEquals("00:00", DownloadActivity.formatDuration(0));
        assertEquals("00:59", DownloadActivity.formatDuration(59_999));
        assertEquals("10:00", DownloadActivity.formatDuration(600_000));
        assertEquals("59:59", DownloadActivity.formatDuration(3_599_000));
        assertEquals("1:00:00", DownloadActivity.formatDuration(3_600_000));
    }

    @Test
    public void settingsSwitchesAreSavedAndTheDarkModeRecreatesTheScreen() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchButton dark = settings.findViewById(R.id.switch_dark);
        SwitchButton notifications = settings.findViewById(R.id.switch_noti);
        // These two checks fix the starting state: in this host, dark mode starts switched on.
        assertTrue(dark.isChecked());
        assertTrue(AppConfig.isDarkMode);

        dark.setChecked(false);
        notifications.setChecked(false);
        // Each switch change is expected to be written straight to Preferences, and is read here
        // through a new instance and through the static getter.
        assertFalse(new Preferences(context()).isNightMode());
        assertFalse(Preferences.getNotiEnabled());

        // A second screen must show the stored values, and AppConfig.isDarkMode is expected to
        // follow them once that screen is created.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(AppConfig.isDarkMode);
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_dark)).isChecked());
        assertFalse(((SwitchButton) again.findViewById(R.id.switch_noti)).isChecked());
    }

    @Test
    public void settingsShareRatePrivacyAndBack() {
        // Server settings provide the AppConfig.shareText and featuredItem that the share and
        // privacy checks compare against.
        loadServerSettings();
        // Registers an activity for text/plain ACTION_SEND with the package the screen's
        // direct-share button looks for, so the package manager reports it as installed.
        ResolveInfo kakao = new ResolveInfo();
        kakao.activityInfo = new ActivityInfo();
        kakao.activityInfo.packageName = "com.kakao.talk";
        kakao.activityInfo.name = "com.kakao.talk.activity.SendActivity";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), kakao);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

        settings.findViewById(R.id.nav_kakao).performClick();
        // The started intent wraps the share in EXTRA_INTENT, which must be aimed at that package
        // and carry the server's share text.
        Intent toKakao = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.kakao.talk", toKakao.getPackage());
        assertEquals(AppConfig.shareText, toKakao.getStringExtra(Intent.EXTRA_TEXT));

        // no store app: rate falls back to the store's web page
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checking on, starting an intent that nothing resolves fails; only the
        // store's web page has a resolver here, so both rate and share should end up opening that
        // URL.
        String webPage = "https://play.google.com/store/apps/details?id=" + context().getPackageName();
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(webPage)), kakao);
        settings.findViewById(R.id.nav_rate).performClick();
        assertEquals(webPage, shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.nav_share).performClick();
        assertEquals(webPage, shadowOf(settings).getNextStartedActivity().getDataString());

        settings.findViewById(R.id.nav_privacy).performClick();
        // Privacy opens a dialog whose WebView is loaded through loadDataWithBaseURL, and the page
        // must contain the server's featured text.
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(AppConfig.featuredItem.getText()));

        // Back is expected to start MainActivity and finish settings, not simply close the screen.
        settings.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutShowsTheServersContactDetails() {
        // AboutActivity shows contact details from AppConfig, so the settings must be loaded
        // before the screens are built.
        loadServerSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_about, 0);
        // The menu action makes the main screen start AboutActivity; Host.startNext gives the test
        // that started screen to inspect.
        AboutActivity about = Host.startNext(main);
        assertEquals("Ringtone Lab", ((TextView) about.findViewById(R.id.company)).getText().toString());
        assertEquals("support@ringtonelab.example", ((TextView) about.findViewById(R.id.email)).getText().toString());
        assertEquals(AppConfig.website, ((TextView) about.findViewById(R.id.website)).getText().toString());
        assertEquals(AppConfig.contact, ((TextView) about.findViewById(R.id.contact)).getText().toString());
        // The contact check above would also pass if both strings were empty, so this makes sure
        // the server actually sent a contact.
        assertFalse(AppConfig.contact.isEmpty());
    }

    /**
     * Changes ad slot 4 before the main screen is built, since the tests expect MainActivity to
     * choose its static adType from it after creation; the idle waits until that choice is made.
     */
    private static MainActivity mainWithExitAd(boolean enabled, int percentage) {
        loadServerSettings();
        AppConfig.adSlots.get(4).enabled = enabled;
        AppConfig.adSlots.get(4).percentage = percentage;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idleUntil("the exit ad choice", () -> MainActivity.adType != null);
        return main;
    }

    private static boolean reviewRequested() {
        // The review request can't be observed directly, so the log under the PlayCore tag is
        // searched for a requestInAppReview entry.
        return ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview"));
    }

    @Test
    public void everyRatingThresholdthExitAsksForAReviewFirst() {
        MainActivity main = mainWithExitAd(false, 0);
        // The stored count is set one short of the threshold, so this back press only shows the
        // exit dialog.
        Preferences.setReviewToken(AppConfig.ratingThreshold - 1);
        main.onBackPressed();
        Host.idleUntil("the exit dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertFalse(reviewRequested());
        ShadowDialog.getLatestDialog().dismiss();

        // Each back press adds one to the stored count: starting from threshold - 1, this second
        // press reaches the threshold and brings the review, and the count ends at threshold + 1.
        main.onBackPressed(); // the ratingThreshold-th: the review, which the Play Store can't give here
        Host.idleUntil("the exit dialog after the review", () -> ShadowDialog.getLatestDialog().isShowing());
        assertTrue(reviewRequested());
        assertEquals(AppConfig.ratingThreshold + 1, (int) Preferences.getReviewToken());
    }

    @Test
    public void exitImageDialogActsOnItsLinkAndOkEndsTheApp() {
        // With the slot enabled and its percentage set to -1, the main screen is expected to
        // choose the ETC exit type, an image dialog shown as the dialog_end_popup fragment.
        MainActivity main = mainWithExitAd(true, -1);
        assertEquals("ETC", MainActivity.adType);
        main.onBackPressed();
        Host.idleUntil("the exit dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dialog_end_popup") != null);
        DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_end_popup");

        exit.getDialog().findViewById(R.id.iv_photo).performClick(); // the server's exit image links to "share"
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must start with AppConfig.shareText, so the image's share link reuses
        // the server's share text.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(AppConfig.shareText));

        // Ok is expected to call System.exit; this temporary SecurityManager turns that into an
        // exception, which keeps the JVM running the tests alive, and it allows every other
        // permission check.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            exit.getDialog().findViewById(R.id.tvOk).performClick();
        } catch (SecurityException expected) {
            // If exit is reached, its status must be 0; the finally block puts the previous
            // manager back either way.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity must also be finishing after Ok.
        assertTrue(main.isFinishing());
    }

    @Test
    public void nativeAdExitDialogWithoutAnAdStillCancels() {
        MainActivity main = mainWithExitAd(false, 0);
        // Forcing adType to ADMOB after the choice is made selects the native-ad dialog, even
        // though no ad is available in this host.
        MainActivity.adType = "ADMOB";
        main.onBackPressed();
        Host.idleUntil("the exit dialog", () -> main.getSupportFragmentManager().findFragmentByTag("dlg_native_ad") != null);
        DialogFragment exit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dlg_native_ad");
        // Without an ad the dialog still offers Ok, and Cancel must remove the fragment without
        // finishing the activity.
        assertNotNull(exit.getDialog().findViewById(R.id.tvOk));
        exit.getDialog().findViewById(R.id.tvCancel).performClick();
        Host.idleUntil("the dialog closed", () -> main.getSupportFragmentManager().findFragmentByTag("dlg_native_ad") == null);
        assertFalse(main.isFinishing());
    }
}
