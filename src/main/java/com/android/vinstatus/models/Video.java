package com.android.vinstatus.models;

/**
 * One video of the service, with the extras that open it in the player.
 */
public class Video {

    private int id;
    private String path;
    private String title;
    private String thumb;

    public int getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getThumb() {
        return thumb;
    }
}
