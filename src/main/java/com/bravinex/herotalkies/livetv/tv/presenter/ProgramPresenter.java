/*
 * Binds Programme items into leanback cards showing the title, image, time range and channel logo.
 * When built with showLiveState, each bind marks whether the programme airs now and hides the
 * channel logo. The view holder keeps the live flag and uses it with focus to pick the indicator
 * and text colors, and onBindViewHolder sets that flag before calling refreshFocus so the first
 * draw already matches.
 */
package com.bravinex.herotalkies.livetv.tv.presenter;

import android.content.Context;
import android.graphics.Color;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model2.Programme;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.component.TvFocusViewHolder;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.TimeUtils;

import java.text.SimpleDateFormat;

public class ProgramPresenter extends Presenter {
    private final SimpleDateFormat timeFormat;

    public Context context;
    /**
     * Set only by the two-argument constructor; while false, bind neither sets the live flag nor
     * hides the logo.
     */
    private boolean showLiveState = false;

    public ProgramPresenter(Context context) {
        this.context = context;
        this.timeFormat = TimeUtils.TIME_FORMAT;
    }

    public ProgramPresenter(Context context, boolean showLiveState) {
        this(context);
        this.showLiveState = showLiveState;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.tv_program_presenter, parent, false);
        view.setFocusable(true);
        ProgramViewHolder viewHolder = new ProgramViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        if (item instanceof Programme) {
            ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
            Programme program = (Programme) item;
            programViewHolder.getNameView().setText(program.getTitle());
            
            Glide.with(context)
                    .load(program.getImage())
                    .into(programViewHolder.getOverlayImage());

            // The clock is read once per bind, so a card's live state stays fixed until the row is
            // bound again.
            long now = System.currentTimeMillis();
            long start = program.getStartMillis();
            long end = program.getEndMillis();

            // The card shows the programme's own time range text; start and end are used only for
            // the live check.
            String detailString = program.getTimeRange();
            programViewHolder.getDetailView().setText(detailString);

            Glide.with(context)
                    .load(program.getChannel().getOverlay())
                    .into(programViewHolder.getChannelLogo());

            if (this.showLiveState) {
                if (isLive(program, start, end, now)) {
                    programViewHolder.setLive(true);
                } else {
                    programViewHolder.setLive(false);
                }
                // The logo is hidden only in live-state mode, and its visibility is not set again
                // in the other mode.
                programViewHolder.getChannelLogo().setVisibility(View.GONE);
            }
            programViewHolder.refreshFocus();
        }
    }

    private boolean isLive(Programme program, long start, long end, long now) {
        // Both ends count as live; for example, start 1000, end 2000 and now 2000 give true, while
        // now 2001 gives false.
        return start <= now && now <= end;
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((ProgramViewHolder) viewHolder).getOverlayImage().setBackground(null);
    }

    /**
     * Being static, the holder cannot read presenter state, so the live flag has to be pushed in
     * through setLive.
     */
    public static class ProgramViewHolder extends TvFocusViewHolder {
        private ImageView overlayImage;
        private TextView nameView;
        private TextView detailView;
        private ImageView channelLogo;

        private boolean live;
        private View liveIndicator;

        public ProgramViewHolder(View view) {
            super(view);
            overlayImage = (ImageView) view.findViewById(R.id.ivProgramOverlay);
            nameView = (TextView) view.findViewById(R.id.tvProgramName);
            detailView = (TextView) view.findViewById(R.id.tvProgramDetail);
            channelLogo = (ImageView) view.findViewById(R.id.ivChannelLogo);
            liveIndicator = view.findViewById(R.id.live_indicator);
        }

        public ImageView getOverlayImage() {
            return overlayImage;
        }

        public TextView getNameView() {
            return nameView;
        }

        public TextView getDetailView() {
            return detailView;
        }

        public ImageView getChannelLogo() {
            return channelLogo;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            updateFocusState(view, hasFocus);
        }

        /**
         * Focused cards get brighter name and detail text; unfocused ones use the same name hues
         * with a lower alpha. The 4 passed for non-live cards is the value of View.INVISIBLE,
         * which hides the indicator but keeps its space, so layout does not shift.
         */
        public void updateFocusState(View view, boolean hasFocus) {
            if (hasFocus) {
                detailView.setTextColor(Color.parseColor("#999999"));
                if (live) {
                    liveIndicator.setVisibility(View.VISIBLE);
                    nameView.setTextColor(Color.parseColor("#ffff756e"));
                } else {
                    liveIndicator.setVisibility(4);
                    nameView.setTextColor(Color.parseColor("#ffffffff"));
                }

            } else {
                if (live) {
                    liveIndicator.setVisibility(View.VISIBLE);
                    nameView.setTextColor(Color.parseColor("#a2ff756e"));
                } else {
                    liveIndicator.setVisibility(4);
                    nameView.setTextColor(Color.parseColor("#a2ffffff"));
                }
                detailView.setTextColor(Color.parseColor("#555555"));
            }
        }

        public void refreshFocus() {
            updateFocusState(this.view, this.view.hasFocus());
        }

        public void setLive(boolean live) {
            // Stored only; call refreshFocus afterwards for the indicator and colors to change.
            this.live = live;
        }
    }
}
