/*
 * Lists the songs of one category, named and identified by the "name" and "cid" intent extras, in
 * a one-column list that pages through SongLoader requests as the user scrolls. The page counter,
 * loadingMore and endReached are shared between the loader callback and the scroll listener. The
 * first page creates the adapter and later pages only refresh it. A tap copies the loaded list
 * into AppConfig.playingList with the tapped index. AppConfig.mainPlayer is stopped whenever the
 * screen starts, is left with back, or is destroyed.
 */
package com.app.ringtone.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Adapter.RingtoneAdapter;
import com.app.ringtone.EndlessRecyclerViewScroll.EndlessRecyclerViewScrollListener;
import com.app.ringtone.Item.Song;
import com.app.ringtone.Listener.SongListListener;
import com.app.ringtone.Load.SongLoader;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;
import com.app.ringtone.Utils.AdsManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Objects;

import timber.log.Timber;

public class CategoriesActivity extends AppCompatActivity {

    ProgressBar progressBar;
    RecyclerView recyclerView;
    @SuppressLint("StaticFieldLeak")
    public static RingtoneAdapter adapter;
    ArrayList<Song> songs;
    SongActions windowHelper;
    GridLayoutManager gridLayoutManager;
    /**
     * Next page to request from the server; it starts at 1 and rises only when a page returns
     * songs.
     */
    int page = 1;
    Boolean loadingMore = false;
    Boolean endReached = false;
    SongLoader songLoader;
    Toolbar toolbar;

    /**
     * Called after each non-empty page. loadingMore is false only for the first load, so the first
     * page builds and attaches a fresh adapter over songs, and every later page only notifies the
     * existing one.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void updateAdapter() {
        if (!loadingMore) {
            Timber.tag("Categories").d("isScroll");
            adapter = new RingtoneAdapter(this, songs, this::onSongSelected);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends one request for the current page of this category. A new SongLoader is built each time
     * because the request is built from the page value at call time.
     */
    private void loadCategorySongs() {
        songLoader = new SongLoader(new SongListListener() {
            @Override
            public void onStart() {
                // The progress bar is shown only while the list is still empty; for later pages
                // the adapter's own loader row is left to show progress.
                if (songs.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSongsLoaded(String r, ArrayList<Song> items) {
                // An empty page marks the end, so onLoadMore stops asking for more. If hideLoader
                // throws, the catch still hides the progress bar.
                if (items.size() == 0) {
                    endReached = true;
                    try {
                        adapter.hideLoader();
                    } catch (Exception e) {
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                } else {
                    // Example: the first request uses page 1; once it returns songs, page becomes
                    // 2 and the next scroll-triggered request asks for page 2. An empty result
                    // leaves page unchanged.
                    page++;
                    songs.addAll(items);
                    progressBar.setVisibility(View.INVISIBLE);
                    updateAdapter();
                }
            }
        }, windowHelper.buildRequest("cat_songs", page, "", "", "", "", getIntent().getExtras().getString("cid"), "", "", "", "", "", "", "", "", "", "", null, ""));

        songLoader.execute();

    }

    /**
     * Publishes the whole loaded list, not only the visible rows, as the shared playing list, with
     * i as the index into it, then refreshes every row.
     */
    private void onSongSelected(int i) {
        AppConfig.playingList.clear();
        AppConfig.playingList.addAll(songs);
        AppConfig.playingIndex = i;
        adapter.notifyDataSetChanged();
    }

    /**
     * Static so it can be passed as a method reference to SongActions; it logs the progress value
     * and refreshes every row through the static adapter.
     */
    private static void onDownloadProgress(int p, String i) {
        Timber.tag("Categories").d(String.valueOf(p));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {

        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Resets the shared marker that onCreate set to this screen's name before leaving.
        MainActivity.stoppedSong = "MainActivity";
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
        // Marks this screen in MainActivity.stoppedSong for as long as it is open; onBackPressed
        // sets the value back.
        MainActivity.stoppedSong = "CategoriesActivity";

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        windowHelper = new SongActions(this);
        windowHelper.applyLayoutDirection(getWindow());

        toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // The "name" extra is required; getExtras() returning null here would throw.
        setTitle(getIntent().getExtras().getString("name"));
        ActionBar ab = getSupportActionBar();
        Objects.requireNonNull(ab).setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(this::onBackClick);

        songs = new ArrayList<>();
        progressBar = findViewById(R.id.load_video);
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // Single column. With a span count of 1, every row takes the full width whatever
        // isLoadingPosition returns.
        gridLayoutManager = new GridLayoutManager(CategoriesActivity.this, 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // isLoadingPosition is asked only once layout runs, and items are laid out only
                // after updateAdapter has attached the adapter.
                return adapter.isLoadingPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!endReached) {
                    // Posting with zero delay defers the load until the current scroll callback
                    // has returned, instead of starting it inside that callback.
                    new Handler(Looper.getMainLooper()).postDelayed(this::loadNextPage, 0);
                } else {
                    adapter.hideLoader();
                }

            }

            private void loadNextPage() {
                // Setting loadingMore before the request makes updateAdapter notify the existing
                // adapter instead of replacing it, so the scroll position survives.
                loadingMore = true;
                loadCategorySongs();
            }

        });
        // The first page is requested with the SongActions created above; the replacement on the
        // next line then serves later requests.
        loadCategorySongs();
        AdsManager.showBanner((LinearLayout) findViewById(R.id.adView), this, 3);

        // Replaces the helper so SongActions can report download progress to onDownloadProgress.
        windowHelper = new SongActions(this, CategoriesActivity::onDownloadProgress);

    }

    @Override
    public void onDestroy() {
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {

        // Any song left playing from another screen is stopped each time this screen becomes
        // visible, before super.onStart.
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
