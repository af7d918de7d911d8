package com.app.ringtone.Fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.ringtone.Adapter.RingtoneAdapter;
import com.app.ringtone.EndlessRecyclerViewScroll.EndlessRecyclerViewScrollListener;
import com.app.ringtone.Item.Song;
import com.app.ringtone.Listener.SongListListener;
import com.app.ringtone.Load.SongLoader;
import com.app.ringtone.Method.SongActions;
import com.app.ringtone.R;
import com.app.ringtone.SharedPref.AppConfig;

import java.util.ArrayList;

/**
 * Home tab: every song, a page at a time, the next page loaded when the list nears its end.
 */
public class AllSongsFragment extends Fragment {

    private final ArrayList<Song> songs = new ArrayList<>();
    private SongActions songActions;
    private RingtoneAdapter adapter;
    private ProgressBar progressBar;
    private int page = 1;
    private boolean endReached = false;

    /**
     * The server method whose pages this tab lists.
     */
    protected String methodName() {
        return "all_songs";
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_songs, container, false);
        songActions = new SongActions(getActivity());
        progressBar = rootView.findViewById(R.id.load_video);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RingtoneAdapter(getActivity(), songs, this::onSongSelected);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int nextPage, int totalItemsCount) {
                if (!endReached) {
                    loadSongs();
                } else {
                    adapter.hideLoader();
                }
            }
        });
        loadSongs();
        return rootView;
    }

    private void loadSongs() {
        new SongLoader(new SongListListener() {
            @Override
            public void onStart() {
                if (songs.size() == 0) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSongsLoaded(String success, ArrayList<Song> items) {
                progressBar.setVisibility(View.GONE);
                if (items.size() == 0) {
                    endReached = true;
                    adapter.hideLoader();
                } else {
                    page++;
                    songs.addAll(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }, songActions.buildRequest(methodName(), page, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null, "")).execute();
    }

    @SuppressLint("NotifyDataSetChanged")
    private void onSongSelected(int index) {
        AppConfig.playingList.clear();
        AppConfig.playingList.addAll(songs);
        AppConfig.playingIndex = index;
        adapter.notifyDataSetChanged();
    }
}
