/*
 * Binds Channel items into leanback rows as image tiles loaded with Glide and styles each tile by
 * focus and by the selected channel. The view holders read the presenter's highlightOnFocus and
 * selectedChannel when they restyle, so a change to the selected channel shows on a tile only at
 * its next bind, unbind or focus change.
 */
package com.bravinex.herotalkies.livetv.tv.presenter;

import android.content.Context;
import android.graphics.Color;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.com.bravinex.herotalkies.model2.Channel;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.component.DisplayUtils;
import com.bravinex.herotalkies.component.TvFocusViewHolder;
import com.bravinex.herotalkies.epg.R;

public class ChannelPresenter extends Presenter {
    public boolean focusable = false;
    public Context context;
    private Channel selectedChannel;

    public ChannelPresenter(Context context) {
        this.context = context;
    }

    /**
     * Set only by the two-argument constructor; while false, tiles keep their layout size and
     * their alpha and background are never touched.
     */
    private boolean highlightOnFocus;

    public ChannelPresenter(Context context, boolean highlightSelectedChannel) {
        this(context);
        this.highlightOnFocus = highlightSelectedChannel;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.tv_channel_presenter, parent, false);
        view.setFocusable(true);
        ChannelViewHolder viewHolder = new ChannelViewHolder(view);
        return viewHolder;
    }

    public void setSelectedChannel(Channel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof Channel) {

            ImageView imageView = ((ChannelViewHolder) viewHolder).getImageView();
            Channel channel = (Channel) item;
            String image = null;

            // Both branches load the same overlay background; highlight mode also forces each tile
            // to 160 by 90 dp, converted to pixels through DisplayUtils.
            if (highlightOnFocus) {
                image = channel.getOverlayBg();
                ((ChannelViewHolder) viewHolder).view.getLayoutParams().width =
                        (int) DisplayUtils.dpToPx(160.0F, context);
                ((ChannelViewHolder) viewHolder).view.getLayoutParams().height =
                        (int) DisplayUtils.dpToPx(90.0F, context);
            } else {
                image = channel.getOverlayBg();
            }

            Glide.with(this.context)
                    .load(image)
                    .into(imageView);

            ((ChannelViewHolder) viewHolder).setChannel(channel);
            ((ChannelViewHolder) viewHolder).refreshFocus();
        }
    }

    /**
     * Clears the image background and reapplies the focus style, so a recycled holder does not
     * keep the look of its last channel.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ChannelViewHolder) viewHolder).getImageView().setBackground(null);
        ((ChannelViewHolder) viewHolder).refreshFocus();
    }

    public class ChannelViewHolder extends TvFocusViewHolder {
        private ImageView imageView;
        private Channel channel;

        public ChannelViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.ivChannel);
        }

        public ImageView getImageView() {
            return imageView;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            updateFocusState(view, hasFocus);
        }

        /**
         * The selected channel is matched by reference, so setSelectedChannel must get the same
         * Channel instance the adapter binds, not an equal copy; a focused or selected tile is
         * fully opaque, any other is dimmed to 0.4.
         */
        public void updateFocusState(View view, boolean hasFocus) {
            if (highlightOnFocus) {
                if (hasFocus || selectedChannel == channel) {
                    getImageView().setAlpha(1f);
                    this.view.setBackgroundResource(R.drawable.channel_selected_background);
                } else {
                    getImageView().setAlpha(0.4f);
                    this.view.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        }

        public void setChannel(Channel channel) {
            this.channel = channel;
        }

        /**
         * Reads the view's current focus, so the style is right after a rebind even when no focus
         * change event fires.
         */
        public void refreshFocus() {
            updateFocusState(this.view, this.view.hasFocus());
        }
    }
}
