/*
 * Binds DateItem entries into day rows showing a title and a date line, with three looks: focused,
 * selected and plain. The presenter holds the selected day and its view holders compare their own
 * day with it by reference each time they restyle, which happens on bind and on focus change.
 * Setting the selected day does not redraw rows already bound.
 */
package com.bravinex.herotalkies.livetv.tv.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravinex.herotalkies.component.TvFocusViewHolder;
import com.bravinex.herotalkies.epg.R;
import com.bravinex.herotalkies.epg.data.DateItem;

public class DayListPresenter extends Presenter {
    public boolean focusable = false;
    public Context context;
    private DateItem selectedDay;

    public DayListPresenter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.tv_presenter_daylist, parent, false);
        view.setFocusable(true);
        DayViewHolder viewHolder = new DayViewHolder(view);
        return viewHolder;
    }

    /**
     * Stored only; bound rows pick up the change at their next bind or focus change.
     */
    public void setSelectedDay(DateItem selectedDay) {
        this.selectedDay = selectedDay;
    }

    public DateItem getSelectedDay() {
        return this.selectedDay;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // Items other than DateItem are ignored and the holder keeps whatever it showed.
        if (item instanceof DateItem) {
            DateItem dateItem = (DateItem) item;
            ((DayViewHolder) viewHolder).getSubTitleView().setText(dateItem.getDateText());
            ((DayViewHolder) viewHolder).getTitleView().setText(dateItem.getTitle());
            ((DayViewHolder) viewHolder).setDay(dateItem);
            ((DayViewHolder) viewHolder).refreshFocus();
        }
    }

    /**
     * Unbinding leaves text and style as they are; the next bind overwrites all of them and
     * reapplies the style.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {

    }

    public class DayViewHolder extends TvFocusViewHolder {
        LinearLayout dayListHolder;
        private TextView titleView;
        private TextView subTitleView;
        private DateItem day;

        public DayViewHolder(View view) {
            super(view, false);

            dayListHolder =
                    (LinearLayout) view.findViewById(R.id.llDayListHolder);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            subTitleView = (TextView) view.findViewById(R.id.tvSubTitle);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getSubTitleView() {
            return subTitleView;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            updateFocusState(view, hasFocus);
        }

        /**
         * Focus wins over selection, so a selected day that has focus takes the focused look; the
         * selected look applies only while unfocused, and the match is by reference, so the
         * selected DateItem must be the instance that was bound.
         */
        public void updateFocusState(View view, boolean hasFocus) {
            if (hasFocus) {
                titleView.setTypeface(null, Typeface.BOLD);
                subTitleView.setTypeface(null, Typeface.BOLD);
                titleView.setTextColor(Color.parseColor("#ffffff"));
                subTitleView.setTextColor(Color.parseColor("#cccccc"));
                dayListHolder.setBackgroundColor(Color.parseColor("#e62117"));
            } else if (selectedDay == day) {
                titleView.setTypeface(null, Typeface.BOLD);
                subTitleView.setTypeface(null, Typeface.BOLD);
                titleView.setTextColor(Color.parseColor("#e62117"));
                subTitleView.setTextColor(Color.parseColor("#e62117"));
                dayListHolder.setBackgroundResource(R.drawable.day_selected_background);
            } else {
                titleView.setTypeface(null, Typeface.NORMAL);
                subTitleView.setTypeface(null, Typeface.NORMAL);
                titleView.setTextColor(Color.parseColor("#f4f4f4"));
                subTitleView.setTextColor(Color.parseColor("#bababa"));
                dayListHolder.setBackgroundColor(Color.parseColor("#333333"));
            }
        }

        public void setDay(DateItem day) {
            // Must be set before refreshFocus, since updateFocusState compares this field with the
            // selected day.
            this.day = day;
        }

        public void refreshFocus() {
            // Uses the view's current focus, so a recycled row gets the right look without waiting
            // for a focus event.
            updateFocusState(this.view, this.view.hasFocus());
        }
    }
}
