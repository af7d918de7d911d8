/*
 * Exercises what a user can do with a song row (play, favourite, download, and set as ringtone,
 * notification or alarm sound) against songs served by the API server. It also tests the download
 * service's queue and playlist URL resolution directly. The lists come from a category screen with
 * six Pop songs or from a search for BELL with three; tap() lays the list out before each tap, so
 * each click lands on a freshly bound row. Expected bytes are fetched from the server with
 * served(), and the server's view and download counts are read before an action so the test can
 * wait for exactly one more. The server, AppConfig's lists, the static players and
 * DownloadService's static queue are shared across tests; setUpHost clears only AppConfig's lists.
 */
package com.app.ringtone;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Activity.CategoriesActivity;
import com.app.ringtone.Activity.DownloadService;
import com.app.ringtone.Activity.FavouriteActivity;
import com.app.ringtone.Activity.SearchActivity;
import com.app.ringtone.Adapter.RingtoneAdapter;
import com.app.ringtone.Item.Song;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.Utils.parser.UrlParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import launcher.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SongActionsTest extends AppTestSupport {

    /** The Pop category: Summer Beat (mp3), Radio Hits Live (m3u), Neon Nights, ... */
    private static RecyclerView popSongs() {
        // Settings are loaded only while the ad slot list is empty, so a test that already loaded
        // them and changed a slot keeps its changes.
        if (AppConfig.adSlots.isEmpty()) {
            loadServerSettings();
        }
        // The category screen reads its id and title from these extras; "2" is the category the
        // server serves as Pop.
        Intent intent = new Intent(context(), CategoriesActivity.class).putExtra("cid", "2").putExtra("name", "Pop");
        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // Waits until the adapter exists and holds all six songs, then lays the list out once so
        // rows exist before the first tap.
        Host.idleUntil("the songs", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        rowTexts(list, R.id.tv_songlist_name);
        return list;
    }

    /** The search for "BELL": Moonlight Bell, Thunder Bell, Glass Bell */
    private static RecyclerView bellSongs() {
        loadServerSettings();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_view)).setText("BELL");
        search.findViewById(R.id.search).performClick();
        RecyclerView list = search.findViewById(R.id.recycler);
        Host.idleUntil("the results", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        return list;
    }

    private static void tap(RecyclerView list, int row, int viewId) {
        rowTexts(list, R.id.tv_songlist_name); // a frame's layout comes between two taps
        list.getChildAt(row).findViewById(viewId).performClick();
    }

    private static File downloadFolder() {
        return new File(Environment.getExternalStorageDirectory(), context().getString(R.string.app_name));
    }

    private static byte[] served(String path) throws Exception {
        // Reads the file straight from the API server over HTTP; these are the bytes any copy the
        // app makes must match.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void playGivesThePlayerTheTappedSongsStream() {
        RecyclerView list = popSongs();
        // The server's view count for song 7 before the tap, so the test can wait for exactly one
        // more.
        int views = server.views("7");

        tap(list, 1, R.id.play); // a .m3u playlist: its first stream is played
        // Row 1's URL is a .m3u playlist, so the player must get 7.mp3, the stream the playlist
        // lists, rather than the playlist URL.
        assertEquals(server.baseUrl() + "files/audio/7.mp3",
                AppConfig.mainPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(AppConfig.mainPlayer.getPlayWhenReady());
        // While its song plays, the tapped row shows pause in place of play.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.pause).getVisibility());
        Host.idleUntil("the view counted", () -> server.views("7") == views + 1);

        tap(list, 0, R.id.play);
        assertEquals(server.baseUrl() + "files/audio/6.mp3",
                AppConfig.mainPlayer.getCurrentMediaItem().playbackProperties.uri.toString());
        // bound again while it buffers: only the playing row shows pause, not its artist's other song
        rowTexts(list, R.id.tv_songlist_name);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, list.getChildAt(3).findViewById(R.id.pause).getVisibility());
        // Pause is expected to leave the main player with play-when-ready off.
        tap(list, 0, R.id.pause);
        assertFalse(AppConfig.mainPlayer.getPlayWhenReady());
    }

    @Test
    public void bookmarkTogglesTheFavouriteAndTheFavouritesScreenListsThem() {
        RecyclerView list = popSongs();
        // Favourites toggle per row: rows 0 and 2 are added once, and row 1 is added and then
        // removed, so only Summer Beat and Neon Nights remain.
        tap(list, 0, R.id.imageView_fav_home);
        assertEquals(context().getString(R.string.add_to_fav), ShadowToast.getTextOfLatestToast());
        tap(list, 2, R.id.imageView_fav_home);
        tap(list, 1, R.id.imageView_fav_home);
        tap(list, 1, R.id.imageView_fav_home); // twice: removed again
        assertEquals(context().getString(R.string.remove_from_fav), ShadowToast.getTextOfLatestToast());

        // The favourites screen is expected to list the saved songs in the order they were added.
        FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
        RecyclerView saved = favourites.findViewById(R.id.recycler);
        assertEquals(Arrays.asList("Summer Beat", "Neon Nights"), rowTexts(saved, R.id.tv_songlist_name));
    }

    @Test
    public void downloadWritesTheServedSongAndCountsIt() throws Exception {
        RecyclerView list = popSongs();
        // Granting storage write permission keeps the download from stopping at a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int downloads = server.downloads("6");

        tap(list, 0, R.id.imageView_down_home);
        assertEquals(context().getString(R.string.downloading_ringtone), ShadowToast.getTextOfLatestToast());
        // The tap sends an intent to DownloadService; Host.startNextService runs the service from
        // that intent and returns it.
        DownloadService service = Host.startNextService();
        File file = new File(downloadFolder(), "Summer Beat.mp3");
        byte[] expected = served("files/audio/6.mp3");
        // The download is done when the file has the served length and the service's static URL
        // queue is empty again.
        Host.idleUntil("the download", () -> file.length() == expected.length && DownloadService.downloadUrls.isEmpty());
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        Host.idleUntil("the download counted", () -> server.downloads("6") == downloads + 1);
        // The service must have gone into the foreground with a notification while downloading.
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);

        // A second tap on the same row finds the file already saved and only shows a toast.
        tap(list, 0, R.id.imageView_down_home);
        assertEquals(context().getString(R.string.already_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithAnAdSlotAsksTwiceThenTheRewardedAdDownloads() throws Exception {
        loadServerSettings();
        // Slot 9 is set to enabled, admob and 100 percent so downloads go through the rewarded-ad
        // path; popSongs keeps these changes because the slot list is no longer empty.
        AppConfig.adSlots.get(9).enabled = true;
        AppConfig.adSlots.get(9).type = "admob";
        AppConfig.adSlots.get(9).percentage = 100;
        RecyclerView list = popSongs();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int downloads = server.downloads("8");

        // Row 2 is Neon Nights; its download asks a yes/no question first, and yes then brings up
        // the FragmentAdDialog about the ad.
        tap(list, 2, R.id.imageView_down_home);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        Host.idleUntil("the ad question", () -> ((AppCompatActivity) list.getContext())
                .getSupportFragmentManager().findFragmentByTag("FragmentAdDialog") != null);
        DialogFragment question = (DialogFragment)
                ((AppCompatActivity) list.getContext()).getSupportFragmentManager().findFragmentByTag("FragmentAdDialog");
        ((AlertDialog) question.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // the rewarded ad is watched: its reward downloads the song
        Host.idleUntil("the download started", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        // The reward in this host starts the download service, which the test then runs itself.
        Host.startNextService();
        File file = new File(downloadFolder(), "Neon Nights.mp3");
        byte[] expected = served("files/audio/8.mp3");
        Host.idleUntil("the download", () -> file.length() == expected.length);
        Host.idleUntil("the download counted", () -> server.downloads("8") == downloads + 1);
    }

    @Test
    public void failedDownloadsSaveNothingAndFreeTheQueue() throws Exception {
        // the server has no such song and answers 404
        Song missing = new Song("98", "2", "Missing Song", "x", server.baseUrl() + "files/audio/98.mp3", "0", "0", "g", "0:01", "1", "mp3");
        // A download of a song the server answers with 404 must leave no file behind and end with
        // nothing pending.
        SongActions.startDownload(context(), missing);
        Host.startNextService();
        Host.idleUntil("the queue done", () -> !DownloadService.hasPendingDownloads());
        assertFalse(new File(downloadFolder(), "Missing Song.mp3").exists());

        // nothing listens on the port: the connection fails
        int closedPort;
        // Binding port 0 and closing the socket at once gives a port that nothing listens on, so
        // the download's connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Song unreachable = new Song("99", "2", "Unreachable", "x", "http://127.0.0.1:" + closedPort + "/99.mp3", "0", "0", "g", "0:01", "1", "mp3");
        SongActions.startDownload(context(), unreachable);
        Host.startNextService();
        // After a failed connection, the service must still end with nothing pending.
        Host.idleUntil("the queue freed", () -> !DownloadService.hasPendingDownloads());
    }

    @Test
    public void setAsNotificationSetsOnlyTheDefaultNotificationSound() throws Exception {
        RecyclerView list = popSongs();
        // Row 2 is Neon Nights, served as 8.mp3, and its ringtone button opens the set-as dialog.
        tap(list, 2, R.id.ringtone);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_noti).performClick();
        Host.idleUntil("the sound set", () -> RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_NOTIFICATION) != null);
        Host.idleUntil("the toast", () -> context().getString(R.string.Notification_set_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // Setting the notification sound must leave the ringtone and alarm defaults unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_ALARM));
        // the media store entry holds the song
        try (InputStream in = context().getContentResolver().openInputStream(
                RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_NOTIFICATION))) {
            // The notification default points to a media store entry holding exactly the served
            // bytes.
            assertArrayEquals(served("files/audio/8.mp3"), in.readAllBytes());
        }
    }

    @Test
    public void setAsOnASearchRowSetsThatRowsSong() throws Exception {
        RecyclerView list = bellSongs();
        tap(list, 0, R.id.ringtone); // Moonlight Bell, not the row bound last
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_ring).performClick();
        Host.idleUntil("the sound set", () -> RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_RINGTONE) != null);
        try (InputStream in = context().getContentResolver().openInputStream(
                RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_RINGTONE))) {
            // Moonlight Bell is served as 2.mp3, so the new ringtone must hold that file's bytes.
            assertArrayEquals(served("files/audio/2.mp3"), in.readAllBytes());
        }
    }

    @Test
    public void setAsASongTheServerCannotSendSaysSoAndSetsNothing() {
        loadServerSettings();
        // A bare list with a one-song RingtoneAdapter on a SearchActivity context, so the row's
        // URL can name a file the server doesn't have.
        RecyclerView list = new RecyclerView(Robolectric.buildActivity(SearchActivity.class).setup().get());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        ArrayList<Song> songs = new ArrayList<>(Arrays.asList(new Song("99", "2", "Gone Song", "x",
                server.baseUrl() + "files/audio/99.mp3", "0", "0", "Pop", "0:30", "1", "mp3")));
        list.setAdapter(new RingtoneAdapter(list.getContext(), songs, position -> { }));
        tap(list, 0, R.id.ringtone);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_ring).performClick();
        // The failed fetch must end with the connection error toast and leave no ringtone set.
        Host.idleUntil("the message", () -> context().getString(R.string.error_connect_net_tryagain).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void rebindingRowsKeepsOnePlayerListenerPerRow() throws Exception {
        // The category list and the search list both bind to the shared main player, so each is
        // checked in turn.
        assertRebindingKeepsOneListenerPerRow(popSongs(), AppConfig.mainPlayer);
        assertRebindingKeepsOneListenerPerRow(bellSongs(), AppConfig.mainPlayer);
    }

    @Test
    public void setAsWithoutWriteSettingsAsksForThatPermission() {
        RecyclerView list = popSongs();
        AppOpsManager appOps = (AppOpsManager) context().getSystemService(Context.APP_OPS_SERVICE);
        // MODE_ERRORED for WRITE_SETTINGS makes Settings.System.canWrite return false, which the
        // next assertion confirms before the tap.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context().getPackageName(), AppOpsManager.MODE_ERRORED);
        assertFalse(Settings.System.canWrite(context()));

        tap(list, 0, R.id.ringtone);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_set_ring).performClick();
        // Instead of setting the sound, the app must open the system's write-settings screen.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(context(), RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void playlistUrlsResolveToTheirFirstStreamAndOthersStayAsTheyAre() {
        String base = server.baseUrl() + "files/audio/";
        // An .m3u and a .pls each resolve to the first stream they list; a plain .mp3 and an .m3u8
        // come back unchanged, and a playlist the server lacks falls back to its own URL.
        assertEquals(base + "7.mp3", UrlParser.extractStreamUrl(base + "7.m3u"));
        assertEquals(base + "14.mp3", UrlParser.extractStreamUrl(base + "14.pls"));
        assertEquals(base + "6.mp3", UrlParser.extractStreamUrl(base + "6.mp3"));
        assertEquals(base + "live.m3u8", UrlParser.extractStreamUrl(base + "live.m3u8"));
        assertEquals(base + "1.m3u", UrlParser.extractStreamUrl(base + "1.m3u")); // no such playlist
    }

    @Test
    public void downloadQueueSkipsASongAlreadyQueuedAndStopClearsIt() {
        // The service is only created, so each ADD intent is passed to onStartCommand by hand.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        Song a = new Song("1", "c", "A", "x", "u", "0", "0", "g", "0:01", "1", "mp3");
        Song b = new Song("2", "c", "B", "x", "u", "0", "0", "g", "0:01", "1", "mp3");
        // Song a is added twice, but the queue keeps one u1, so the URLs end up as u1 then u2.
        for (Song song : new Song[]{a, a, b}) {
            service.onStartCommand(new Intent(context(), DownloadService.class).setAction("com.mydownload.action.ADD").putExtra("item", song)
                    .putExtra("downloadUrl", "u" + song.getId()).putExtra("file_path", "p").putExtra("file_name", "f"), 0, 1);
        }
        assertEquals(Arrays.asList("u1", "u2"), DownloadService.downloadUrls);
        assertTrue(DownloadService.hasPendingDownloads());

        // A STOP intent empties both the URL queue and the queued items.
        service.onStartCommand(new Intent(context(), DownloadService.class).setAction("com.mydownload.action.STOP"), 0, 2);
        assertFalse(DownloadService.hasPendingDownloads());
        assertTrue(DownloadService.downloadItems.isEmpty());
    }
}
