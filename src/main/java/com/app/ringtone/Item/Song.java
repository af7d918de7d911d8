/*
 * Serializable value object for one ringtone, filled once through the constructor and read through
 * getters. Being Serializable lets SongActions put a whole Song into an Intent extra named "item"
 * when handing a download to DownloadService. Every field is a String, including duration and
 * size, so callers format or parse them. The tag field is the only one not set by the constructor
 * and has only a setter.
 */
package com.app.ringtone.Item;

import java.io.Serializable;

public class Song implements Serializable {

	private  String id;
	private  String category;
    private  String name;
	private  String artist;
	private  String url;
	private  String thumbnail;
	private  String album;
	private  String genre;
	private  String duration;
	private  String size;
	private  String format;
    /**
     * Not set by the constructor, so it stays null until setTag is called.
     */
    private String tag;

	/**
	 * Takes every field except tag; values are stored as given, with no checks for null or empty
	 * strings.
	 */
	public Song(String id, String category, String name, String artist, String url, String thumbnail, String album, String genre, String duration, String size, String format) {
		this.id = id;
		this.category = category;
		this.name = name;
		this.artist = artist;
		this.url = url;
		this.thumbnail = thumbnail;
		this.album = album;
		this.genre = genre;
		this.duration = duration;
        this.size = size;
		this.format = format;


	}

	public String getCategory() {
		return category;
	}

	public String getSize() {
		return size;
	}

	public String getFormat() {
		return format;
	}

	public String getDuration() {
		return duration;
	}

	public String getGenre() {
		return genre;
	}

	public String getId() {
		return id;
	}

	public String getArtist() {
		return artist;
	}

	public String getName() {
		return name;
	}

	public String getAlbum() {
		return album;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getUrl() {
		return url;
	}

    public void setTag(String tag) {
        this.tag = tag;
    }
}
