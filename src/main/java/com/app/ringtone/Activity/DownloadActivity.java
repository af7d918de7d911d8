/*
 * Lists the .mp3 files found in the folder named after the app at the root of external storage,
 * showing each file's name and formatted duration. A single-thread executor clears the list and
 * shows the progress bar, then posts to the main looper, where the folder is scanned and the
 * adapter refreshed. A tap publishes the list to AppConfig.genreList with the tapped index. The
 * shared preview player is stopped and released on back, on home and on destroy.
 */
package com.app.ringtone.Activity;

import android.annotation.SuppressLint;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Adapter.RingtoneAdapter2;
import com.app.ringtone.Item.DownloadedSong;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadActivity extends AppCompatActivity {

    ProgressBar progressBar;
    SongActions windowHelper;
    Toolbar toolbar;
    RecyclerView recyclerView;
    RingtoneAdapter2 songAdapter;
    ArrayList<DownloadedSong> songs;

    private void loadDownloadedSongs() {
        // A new single-thread executor per call; shutdown right after execute lets the queued scan
        // run and then lets the thread end.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> scanSongs(handler));
        executor.shutdown();
    }

    /**
     * Runs on the main looper through the Handler. The scan happens before refreshList, so the
     * adapter is notified once the songs list is full.
     */
    private void onSongsLoaded() {
        scanDownloadFolder();
        progressBar.setVisibility(View.GONE);
        refreshList();
    }

    /**
     * Runs on the executor thread. It only clears the list and shows the progress bar; the folder
     * scan itself is posted to the main looper.
     */
    private void scanSongs(Handler handler) {
        try {
            songs.clear();
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handler.post(this::onSongsLoaded);

    }

    /**
     * windowHelper here is the instance built in onCreate with refreshAdapter as its callback. The
     * list is then copied into AppConfig.genreList with i as the selected index.
     */
    private void onSongSelected(int i) {
        windowHelper.notifyListener(i, "");
        AppConfig.genreList.clear();
        AppConfig.genreList.addAll(songs);
        AppConfig.genreIndex = i;
    }

    /**
     * Only the name is checked, and the match is case-sensitive: "tone.mp3" is listed, "tone.MP3"
     * is not.
     */
    private static boolean isMp3File(File myFile, String name) {
        return name.endsWith(".mp3");
    }

    /**
     * Adds one entry per file, using its position as id and the file name as title. listFiles
     * returns null for a missing or unreadable folder, which leaves the list empty. A file without
     * duration metadata is skipped.
     */
    private void scanDownloadFolder() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name);
        // the new scan may hold fewer files, so the selection starts over at the first row
        AppConfig.genreIndex = 0;

        File targetDir = new File(path);
        // The method reference fits FilenameFilter, which is called with the folder and each entry
        // name.
        File[] file = targetDir.listFiles(DownloadActivity::isMp3File);
        if (file != null) {
            for (int i = 0; i < file.length; i++) {

                // One retriever per file, released right after the duration is read.
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(file[i].getAbsolutePath());
                String title;


                    title = file[i].getName();

                String durationText = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (durationText == null) continue;
                // The duration metadata is in milliseconds.
                long songDuration =  Long.parseLong(durationText);
                String duration =  formatDuration(songDuration);
                String uri = file[i].getAbsolutePath();

                // The id is the index in the file array, not in songs, so skipped files leave
                // gaps: with a.mp3, b.mp3 and c.mp3 where b has no duration, the ids are "0" and
                // "2".
                DownloadedSong downloadedSong = new DownloadedSong(String.valueOf(i), uri, title, duration);
                songs.add(downloadedSong);

                // AppConfig.genreList is replaced after every added file, so once the loop ends it
                // holds the full scan.
                AppConfig.genreList.clear();
                AppConfig.genreList.addAll(songs);
            }
        }
    }

    /**
     * Hours appear only when nonzero, and minutes and seconds are padded to two digits. Example:
     * 3725000 ms gives hours 1, remainder 125000, minutes 2, seconds 5, so "1:02:05"; 65000 ms
     * gives "01:05".
     */
    public static String formatDuration(long ms) {
        int hours = (int) (ms / (1000 * 60 * 60));
        // The cast applies to the remainder before dividing, and the remainder is below one hour,
        // so it fits in an int.
        int minutes = (int) (ms % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = ((int) ((ms % (1000 * 60 * 60)) % (1000 * 60))) / 1000;

        StringBuilder sb = new StringBuilder();
        if (hours != 0) {
            sb.append(hours).append(":");
        }
        if (minutes < 10) {
            sb.append("0").append(minutes).append(":");
        } else {
            sb.append("").append(minutes).append(":");
        }
        if (seconds < 10) {
            sb.append("0").append(seconds);
        } else {
            sb.append("").append(seconds);
        }

        return sb.toString();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void refreshList() {
        // A full refresh, since the scan can add any number of rows at once.
        songAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {

        try {
            AppConfig.previewPlayer.stop();
            AppConfig.previewPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onBackPressed();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (AppConfig.isDarkMode) {
            setTheme(R.style.AppTheme2);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        windowHelper = new SongActions(this);
        windowHelper.applyLayoutDirection(getWindow());

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.download));
        ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(this::onBackClick);
        songs = new ArrayList<>();

        progressBar = findViewById(R.id.progressbar);
        recyclerView = findViewById(R.id.rv_song_by_cat);
        // songs starts empty; the scan later adds to this same list field, and refreshList then
        // notifies the adapter.
        songAdapter = new RingtoneAdapter2(this, songs, this::onSongSelected, "");
        recyclerView.setAdapter(songAdapter);
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);

        loadDownloadedSongs();

        // Replaces the first helper so SongActions callbacks refresh the whole list through
        // refreshAdapter.
        windowHelper = new SongActions(this, this::refreshAdapter);

    }

    @Override
    public void onDestroy() {
        try {
            AppConfig.previewPlayer.stop();
            AppConfig.previewPlayer.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is consumed after stopping and releasing the preview player; closing the screen is
        // handled by onBackClick through the toolbar listener.
        if (item.getItemId() == android.R.id.home) {
            try {
                AppConfig.previewPlayer.stop();
                AppConfig.previewPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Position and path are ignored; every row is redrawn.
     */
    private void refreshAdapter(int position, String path) {
        songAdapter.notifyDataSetChanged();
    }
}
