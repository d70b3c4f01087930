package com.android.vinstatus.models;

import java.util.List;

public class VideoListResponse {

    private int success;
    private List<Video> data;

    /**
     * 0 means the service has no list for the requested id.
     */
    public int getSuccess() {
        return success;
    }

    public List<Video> getData() {
        return data;
    }
}
