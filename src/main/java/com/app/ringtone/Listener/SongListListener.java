package com.app.ringtone.Listener;

import com.app.ringtone.Item.Song;

import java.util.ArrayList;

/**
 * Callback for song list loading: onStart first, then onSongsLoaded with a success string and the
 * songs.
 */
public interface SongListListener {
    void onStart();

    void onSongsLoaded(String success, ArrayList<Song> songs);

}
