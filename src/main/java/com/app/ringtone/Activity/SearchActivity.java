/*
 * Runs a paged ringtone search and shows the results in a one-column list. A tap on the search
 * icon resets the paging state and calls searchSongs, which sends a "song_search" request for
 * currentPage with the EditText's text through SongLoader. Each non-empty page is appended to
 * songs and advances the page, and an empty page sets noMoreResults; until then the endless scroll
 * listener requests further pages. Tapping a result copies all loaded songs into
 * AppConfig.playingList, and the shared player is stopped when the screen starts, on back and on
 * destroy.
 */
package com.app.ringtone.Activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Adapter.RingtoneListAdapter;
import com.app.ringtone.EndlessRecyclerViewScroll.EndlessRecyclerViewScrollListener;
import com.app.ringtone.Item.Song;
import com.app.ringtone.Listener.SongListListener;
import com.app.ringtone.Load.SongLoader;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.Objects;

public class SearchActivity extends AppCompatActivity {

    @SuppressLint("StaticFieldLeak")
    public static RingtoneListAdapter searchAdapter;

    /**
     * refreshAdapter builds a new adapter only while loadingMore is false, which means before the
     * first scroll-triggered load. A new search sets it back to false.
     */
    Boolean           loadingMore = false, noMoreResults = false;
    RecyclerView      recyclerView;
    ArrayList<Song>   songs;
    ProgressBar       progressBar;
    Toolbar           toolbar2;
    GridLayoutManager gridLayoutManager;
    EditText          searchEdit;
    ImageView         searchButton;
    SongActions searchThemeHelper;
    SongLoader        searchLoader;
    /**
     * Number of the next page to request; it starts at 1 and grows by one for each non-empty page.
     * Example: two pages of results leave it at 3.
     */
    int               currentPage = 1;

    @SuppressLint("NotifyDataSetChanged")
    private void refreshAdapter() {
        if (!loadingMore) {
            searchAdapter = new RingtoneListAdapter(this, songs, this::onSongSelected);
            recyclerView.setAdapter(searchAdapter);
        } else {
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void searchSongs() {
        // The request is built with the search text as it stands at each call, so every page
        // request, including the ones triggered by scrolling, reads the EditText again.
        searchLoader = new SongLoader(new SongListListener() {
            @Override
            public void onSongsLoaded(String pageJson, ArrayList<Song> result) {
                // An empty page ends paging and hides the list's loader and the full-screen
                // spinner.
                if (result.size() == 0) {
                    noMoreResults = true;
                    progressBar.setVisibility(View.GONE);
                    try {
                        // If no adapter exists yet, as when the first search returns nothing, this
                        // call fails; the exception is printed and ignored.
                        searchAdapter.hideLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    currentPage = currentPage + 1;
                    songs.addAll(result);
                    progressBar.setVisibility(View.INVISIBLE);
                    refreshAdapter();
                }
            }

            @Override
            public void onStart() {
                // The full-screen spinner is shown only while the list is empty, that is, for the
                // first page.
                if (songs.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        }, searchThemeHelper.buildRequest("song_search", currentPage, "", "", searchEdit.getText().toString(), "", "", "", "", "", "", "", "", "", "", "", "", null, ""));
        searchLoader.execute();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the context so this activity's views are inflated through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(base));
    }

    /**
     * Replaces the shared playingList with every loaded result and records the tapped index in it.
     */
    private void onSongSelected(int index) {
        searchThemeHelper.notifyListener(index, "");
        AppConfig.playingList.clear();
        AppConfig.playingList.addAll(songs);
        AppConfig.playingIndex = index;
        searchAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onSortChanged(int index, String sortType) {
        AppConfig.playingList.clear();
        AppConfig.playingList.addAll(songs);
        AppConfig.playingIndex = index;
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped before leaving; a failure of stop is printed and ignored.
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception ignored) {
            ignored.printStackTrace();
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
        setContentView(R.layout.activity_search);

        searchThemeHelper = new SongActions(this);
        searchThemeHelper.applyLayoutDirection(getWindow());

        toolbar2 = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar2);
        setTitle(this.getResources().getString(R.string.search));
        ActionBar actionBar = getSupportActionBar();
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        toolbar2.setNavigationOnClickListener(this::onNavigateUp);

        songs = new ArrayList<>();

        progressBar = findViewById(R.id.load_video);

        recyclerView = findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        // One span per row; the span lookup below is consulted against this span count.
        gridLayoutManager = new GridLayoutManager(this, 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // footer rows stretch over the whole width
                return searchAdapter.isLastPosition(position) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // The load is posted so it runs after the scroll callback returns; once
                // noMoreResults is set, only the loading row is hidden.
                if (!noMoreResults) {
                    new Handler(Looper.getMainLooper()).postDelayed(this::loadNextPage, 0);
                } else {
                    searchAdapter.hideLoading();
                }
            }

            private void loadNextPage() {
                // Marks the load as a continuation, so refreshAdapter notifies the existing
                // adapter instead of replacing it.
                loadingMore = true;
                searchSongs();
            }
        });

        searchEdit = findViewById(R.id.search_view);

        searchButton = findViewById(R.id.search);
        searchButton.setOnClickListener(this::onSearchClick);

        // Replaces the helper created above with one wired to onSortChanged; the earlier instance
        // was used to apply the layout direction.
        searchThemeHelper = new SongActions(this , this::onSortChanged);
    }

    @Override
    public void onDestroy() {
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // Runs every time the screen becomes visible, so returning here stops any ringtone that is
        // playing.
        try {
            AppConfig.mainPlayer.stop();
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        super.onStart();
    }

    /**
     * The toolbar's up arrow behaves like back and stops playback the same way.
     */
    private void onNavigateUp(View v) {
        onBackPressed();
    }

    private void onSearchClick(View v) {
        // a new search starts over at its first page
        songs.clear();
        currentPage = 1;
        loadingMore = false;
        noMoreResults = false;
        searchSongs();
    }
}
