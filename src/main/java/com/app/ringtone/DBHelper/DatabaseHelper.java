package com.app.ringtone.DBHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.ringtone.Item.Song;

import java.util.ArrayList;

/**
 * Favourite songs, kept in SQLite.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "ringtone.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_FAVOURITE = "favourite";
    private static final String[] COLUMNS = {"id", "category", "name", "artist", "url", "thumbnail",
            "album", "genre", "duration", "size", "format"};

    private static DatabaseHelper instance;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Also called by MyApplication on an open database, so the table is created only when missing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_FAVOURITE + " (id TEXT PRIMARY KEY, category TEXT,"
                + " name TEXT, artist TEXT, url TEXT, thumbnail TEXT, album TEXT, genre TEXT, duration TEXT,"
                + " size TEXT, format TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    public boolean isFavorite(String songId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_FAVOURITE, new String[]{"id"}, "id=?",
                new String[]{songId}, null, null, null)) {
            return cursor.getCount() > 0;
        }
    }

    /**
     * Adds the song, or removes it when it is already a favourite. Returns true when it is one now.
     */
    public boolean toggleFavorite(Song song) {
        SQLiteDatabase db = getWritableDatabase();
        if (isFavorite(song.getId())) {
            db.delete(TABLE_FAVOURITE, "id=?", new String[]{song.getId()});
            return false;
        }
        ContentValues values = new ContentValues();
        String[] fields = {song.getId(), song.getCategory(), song.getName(), song.getArtist(), song.getUrl(),
                song.getThumbnail(), song.getAlbum(), song.getGenre(), song.getDuration(), song.getSize(),
                song.getFormat()};
        for (int i = 0; i < COLUMNS.length; i++) {
            values.put(COLUMNS[i], fields[i]);
        }
        db.insert(TABLE_FAVOURITE, null, values);
        return true;
    }

    public ArrayList<Song> getFavourites() {
        ArrayList<Song> songs = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_FAVOURITE, COLUMNS, null, null, null, null,
                "rowid")) {
            while (c.moveToNext()) {
                songs.add(new Song(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8),
                        c.getString(9), c.getString(10)));
            }
        }
        return songs;
    }
}
