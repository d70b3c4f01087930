/*
 * Connects each view field of VideoPlayerActivity to the view with its resource ID, and later
 * clears those fields. The constructor looks up all eight IDs under a root view, which defaults to
 * the activity's window decor view. unbind nulls the same fields and can run only once per
 * binding.
 */
package com.android.vinstatus;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Holds the target activity until unbind releases it.
 */
public class VideoPlayerActivity_ViewBinding implements Unbinder {
  private VideoPlayerActivity target;

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoPlayerActivity_ViewBinding(VideoPlayerActivity target, View source) {
    this.target = target;

    // Each required lookup throws, naming the field, when the ID is absent or the view has a
    // different type.
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", VideoView.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerRelated, "field 'recyclerView'", RecyclerView.class);
    target.downloadProgress = Utils.findRequiredViewAsType(source, R.id.downloadProgress, "field 'downloadProgress'", ProgressBar.class);
    target.framePlayer = Utils.findRequiredViewAsType(source, R.id.framePlayer, "field 'framePlayer'", FrameLayout.class);
    target.progressVideo = Utils.findRequiredViewAsType(source, R.id.progressVideo, "field 'progressVideo'", ProgressBar.class);
    target.progressRelated = Utils.findRequiredViewAsType(source, R.id.progressRelated, "field 'progressRelated'", ProgressBar.class);
    target.imgPlaceHolder = Utils.findRequiredViewAsType(source, R.id.imgPlaceHolder, "field 'imgPlaceHolder'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoPlayerActivity target = this.target;
    // A second unbind fails here, because target is cleared before the fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoView = null;
    target.lblTitle = null;
    target.recyclerView = null;
    target.downloadProgress = null;
    target.framePlayer = null;
    target.progressVideo = null;
    target.progressRelated = null;
    target.imgPlaceHolder = null;
  }
}
