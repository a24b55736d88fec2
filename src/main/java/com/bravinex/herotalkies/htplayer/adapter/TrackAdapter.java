/*
 * Binds each position to the ContentItem at the same index in trackList's tracks, loading a
 * thumbnail with Glide when a path is present. The item whose index equals the list's position is
 * marked selected. The enabled flag dims tiles when they are bound and is checked again at tap
 * time, so taps while disabled never reach the listener.
 */
package com.bravinex.herotalkies.htplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.ContentItem;
import base.com.bravinex.herotalkies.TrackList;

import com.bravinex.herotalkies.htplayer.R;
import com.bumptech.glide.Glide;

/**
 * The playlist strip under the phone player: one tile per track of the TrackList, the playing
 * track marked. While disabled (playback paused or switching) taps are ignored.
 */
public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder> {

    private final Context context;
    private final TrackList trackList;
    private final TrackClickListener clickListener;
    /**
     * Read at bind time for the dimming and at tap time for the gate; setEnabled changes only the
     * flag, so existing tiles keep their old alpha until rebound.
     */
    private boolean enabled = true;

    public TrackAdapter(Context context, TrackList trackList, TrackClickListener clickListener) {
        this.context = context;
        this.trackList = trackList;
        this.clickListener = clickListener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_player_track, parent, false);
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final TrackViewHolder holder, int position) {
        ContentItem track = trackList.getTracks().get(position);
        holder.title.setText(track.getTitle());
        holder.subtitle.setText(track.getSubtitle());
        if (track.path != null && !track.path.isEmpty()) {
            Glide.with(context).load(track.path).into(holder.thumbnail);
        }
        // Marks the item at trackList's current position as the playing track.
        holder.itemView.setSelected(position == trackList.getPosition());
        holder.itemView.setAlpha(enabled ? 1f : 0.5f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current adapter position is read at tap time rather than the bound
                // one, since items may have moved; NO_POSITION means the item is being removed and
                // the tap is dropped.
                int clicked = holder.getAdapterPosition();
                if (enabled && clicked != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onTrackClick(clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count always follows the TrackList's current list, so changes there must be followed
        // by a notify call.
        return trackList.getTracks().size();
    }

    static class TrackViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView title;
        final TextView subtitle;

        TrackViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.ivTrackThumbnail);
            title = (TextView) itemView.findViewById(R.id.tvTrackTitle);
            subtitle = (TextView) itemView.findViewById(R.id.tvTrackSubtitle);
        }
    }

    public interface TrackClickListener {
        void onTrackClick(int position);
    }
}
