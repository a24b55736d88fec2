/*
 * Displays the seasons of a series as text cards and marks the currently chosen season. The
 * presenter holds selectedSeason, and each non-static SeasonViewHolder reads it when it paints. A
 * bind sets the title, stores the holder's Series2 and repaints at once through refreshFocus;
 * focus changes repaint through updateFocusAppearance. A card has three looks: focused, selected
 * but not focused, and plain.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Series2;

import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class SeasonPresenter extends Presenter {

    public Context context;
    /**
     * Compared by reference in the holder, so only the same Series2 instance as the bound item is
     * highlighted. Setting it repaints nothing until a card's next bind or focus change.
     */
    public Series2 selectedSeason;

    public SeasonPresenter(Context context) {
        this.context = context;
    }
    public void setSelectedSeason(Series2 seson){
        this.selectedSeason = seson;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_item_season_card, parent, false);
        return new SeasonViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        Series2 season = (Series2) item;
        SeasonViewHolder seasonHolder = (SeasonViewHolder) viewHolder;
        seasonHolder.getTitleView().setText(season.getName() + "");
        // Must run before refreshFocus, because the selected-season check compares the season
        // stored here.
        seasonHolder.setSeason(season);
        seasonHolder.refreshFocus();
    }

    /**
     * Leaves the title, the stored season and the colours in place; the next bind overwrites all
     * of them.
     */
    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    public class SeasonViewHolder extends TvFocusViewHolder {
        private TextView titleView;
        public Series2 season;
        public RelativeLayout container;

        public SeasonViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_season_title);
            container = (RelativeLayout) view.findViewById(R.id.container);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setSeason(Series2 s) {
            this.season = s;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            updateFocusAppearance(view, hasFocus);
        }

        /**
         * Focus takes priority over selection. A focused card always gets bold white text on a
         * "#e62117" fill. A selected card without focus gets bold "#e62117" text on the
         * day_selected_background drawable, and any other card gets normal "#f4f4f4" text on
         * "#333333".
         */
        public void updateFocusAppearance(View v, boolean isFocused) {
            if (isFocused) {
                titleView.setTypeface(null, Typeface.BOLD);
                titleView.setTextColor(Color.parseColor("#ffffff"));
                container.setBackgroundColor(Color.parseColor("#e62117"));
            } else {
                if (selectedSeason == season) {
                    titleView.setTypeface(null, Typeface.BOLD);
                    titleView.setTextColor(Color.parseColor("#e62117"));
                    container.setBackgroundResource(R.drawable.day_selected_background);
                }else {
                    titleView.setTypeface(null, Typeface.NORMAL);
                    titleView.setTextColor(Color.parseColor("#f4f4f4"));
                    container.setBackgroundColor(Color.parseColor("#333333"));
                }
            }
        }

        public void refreshFocus() {
            // view is the base Presenter.ViewHolder field, so this reads the card root's current
            // focus without waiting for a focus event.
            updateFocusAppearance(view, view.hasFocus());
        }
    }
}
