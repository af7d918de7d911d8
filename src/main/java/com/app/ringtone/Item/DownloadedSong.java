package com.app.ringtone.Item;

import java.io.Serializable;

/**
 * A downloaded file: its category line shows the duration.
 */
public class DownloadedSong implements Serializable {

    private String id;
    private String path;
    private String name;
    private String category;

    public DownloadedSong(String id, String path, String name, String category) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.category = category;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }
}
