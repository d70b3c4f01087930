/*
 * Binds a list of Video objects into RecyclerView rows that each show a title and a Picasso-loaded
 * thumbnail, and passes a tapped row's id, path, title and thumb to the VideoListListener given at
 * construction. RecyclerView inflates item_related_video through onCreateViewHolder, then calls
 * onBindViewHolder for each position below getItemCount, which is the list's size.
 */
package com.android.vinstatus.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vinstatus.R;
import com.android.vinstatus.interfaces.VideoListListener;
import com.android.vinstatus.models.Video;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RelatedVideoListAdapter extends RecyclerView.Adapter<RelatedVideoListAdapter.ViewHolder> {

    private List<Video> videos;
    private VideoListListener listener;

    public RelatedVideoListAdapter(List<Video> videos, VideoListListener listener) {
        this.videos = videos;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_related_video, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is captured as final so the click handler below reports the video bound at this
        // moment, not whatever the position later holds.
        final Video video = videos.get(position);
        holder.lblVideoTitle.setText(video.getTitle());
        // The placeholder drawable shows until the thumb URL has loaded into the recycled
        // ImageView.
        Picasso.with(holder.itemView.getContext()).load(video.getThumb()).placeholder(R.drawable.placeholder).into(holder.imgThumb);
        // A new listener is set on every bind because rows are recycled for other positions;
        // reusing an old one would open the previous video.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSelectVideo(video.getId(), video.getPath(), video.getTitle(), video.getThumb());
            }
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Looks up the two views once per inflated row so binds don't repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgThumb;
        TextView lblVideoTitle;

        ViewHolder(View itemView) {
            super(itemView);
            imgThumb = itemView.findViewById(R.id.imgThumb);
            lblVideoTitle = itemView.findViewById(R.id.lblVideoTitle);
        }
    }
}
