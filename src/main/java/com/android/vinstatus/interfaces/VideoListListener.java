/*
 * Callbacks for choosing a video by id, path, title and thumb, or removing a video's File.
 */
package com.android.vinstatus.interfaces;

import java.io.File;

public interface VideoListListener {

    void onSelectVideo(int id, String path, String title, String thumb);

    void onRemoveVideo(File file);
}
