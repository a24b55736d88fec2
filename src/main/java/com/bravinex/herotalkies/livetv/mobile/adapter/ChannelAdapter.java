/*
 * Shows channel logo tiles in a RecyclerView, each sized from the screen width and reporting the
 * channel when tapped. bindChannel picks one of two looks from itemsPerRow. -1 selects
 * background-image tiles at 1.7 per screen width. Any other value fixes the logo box at 150 units
 * each way and divides the screen width by itemsPerRow. Logos load through Glide over a dark
 * placeholder. sortChannels reorders the backing list in place and then redraws every row.
 */
package com.bravinex.herotalkies.livetv.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.epg.R;
import base.com.bravinex.herotalkies.model2.Channel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChannelAdapter extends RecyclerView.Adapter {

    private ArrayList<Channel> channels;
    private Context context;
    private OnChannelClickListener clickListener;
    private int itemsPerRow;
    private Comparator comparator;


    public ChannelAdapter(Context context, ArrayList<Channel> channels, int itemsPerRow, OnChannelClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // The list is kept by reference, not copied, so sortChannels reorders the caller's own
        // list.
        this.channels = channels;
        this.itemsPerRow = itemsPerRow;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createChannelHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createChannelHolder, so this cast holds.
        bindChannel((ChannelHolder) holder, position);
    }

    public ChannelHolder createChannelHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_channel, parent, false);
        return new ChannelHolder(view);
    }

    public void bindChannel(ChannelHolder holder, int position) {
        final Channel channel = channels.get(position);

        String logoUrl;
        // -1 is a mode flag here, not a count: it switches both the image source and the tile
        // size.
        if (this.itemsPerRow == -1) {
            logoUrl = channel.getOverlayBg();
            holder.lineVertical.setVisibility(View.VISIBLE);
            holder.lineHorizontal.setVisibility(View.GONE);
            holder.lineVertical.setBackgroundColor(Color.parseColor("#1a1a1a"));
            // Each tile takes 1/1.7 of the screen width, about 59 percent, so a second tile shows
            // only in part.
            applyTileSize(holder.itemView, 1.7f);
        } else {
            // These layout params belong to a recycled holder and are edited in place, so they
            // have to be set again on every bind.
            holder.logo.getLayoutParams().width = (int) DisplayUtils.dpToPx(150, context);
            holder.logo.getLayoutParams().height = (int) DisplayUtils.designUnitsToPx(150, context);
            holder.logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

            logoUrl = channel.getOverlay();
            // The int count is widened to float, so the division in applyTileSize is done in
            // floating point. For example, 3 per row on a 1080-pixel display gives tiles 360 wide
            // and 202 high.
            applyTileSize(holder.itemView, this.itemsPerRow);

            holder.lineVertical.setVisibility(View.VISIBLE);
        }

        Glide.with(holder.getLogo().getContext()).load(logoUrl).placeholder(new android.graphics.drawable.ColorDrawable(Color.parseColor("#111111"))).into(holder.getLogo());

        // One listener serves both the tile and its logo, so a tap on either reports the channel
        // captured when the row was bound.
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) clickListener.onChannelClick(channel);
            }
        };

        holder.itemView.setClickable(true);
        holder.getLogo().setClickable(true);
        holder.itemView.setOnClickListener(onClickListener);
        holder.getLogo().setOnClickListener(onClickListener);
    }

    // Sizes the tile to a share of the screen width with a 16:9 aspect ratio
    private void applyTileSize(View itemView, float itemsPerRow) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        // This is the full width of the default display, not the width of the parent view.
        int width = displaymetrics.widthPixels;

        // Example: a width of 1080 with 1.7 per row gives 635.29, so the height is (int)(635.29 ×
        // 0.5625) = 357 and the width is 635. The height is worked out from the unrounded share.
        itemView.getLayoutParams().height = (int) (((width / itemsPerRow)) * .5625);
        itemView.getLayoutParams().width = (int) (width / itemsPerRow);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * A null comparator is stored, but nothing is sorted or redrawn. Any exception thrown while
     * sorting, such as a ClassCastException from the raw comparator type, is printed and
     * swallowed, and the redraw is skipped.
     */
    public void sortChannels(final Comparator comparator) {
        this.comparator = comparator;
        try {
            if (comparator != null) {
                Collections.sort(channels, comparator);
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnChannelClickListener {
        public void onChannelClick(Channel channel);
    }


    /**
     * Looks up the logo and the two divider views once per inflated item, so binds reuse them
     * instead of searching the view tree again.
     */
    public class ChannelHolder extends RecyclerView.ViewHolder {

        private ImageView logo;
        public View lineVertical;
        public View lineHorizontal;

        public ChannelHolder(View view) {
            super(view);
            this.logo = (ImageView) view.findViewById(R.id.ivChannelLogo);
            this.lineVertical = view.findViewById(R.id.lineVertical);
            this.lineHorizontal = view.findViewById(R.id.lineHorizontal);
        }

        public ImageView getLogo() {
            return logo;
        }
    }
}
