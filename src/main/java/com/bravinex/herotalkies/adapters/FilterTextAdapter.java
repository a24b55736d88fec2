/*
 * Shows a grid of text filter tiles whose selected state lives in a boolean array shared with the
 * caller and indexed the same as the labels. Binding styles each tile from that array; a tap flips
 * the entry, restyles the tile and reports the label, new state and position to the listener.
 * clearSelections resets every entry and rebinds all rows so they drop the selected style.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravinex.herotalkies.R;

/**
 * An adapter for managing the display of Filter Text
 *
 */

public class FilterTextAdapter extends RecyclerView.Adapter<FilterTextAdapter.FilterViewHolder> {
    /**
     * The labels give both the row count and the text passed to the listener.
     */
    String[] labels;
    private final Context context;
    private final FilterToggleListener listener;
    /**
     * Stored as passed, so writes here land in the caller's array; it must be at least as long as
     * labels.
     */
    boolean[] selections;
    /**
     * Holds the state set by the most recent tap.
     */
    boolean lastSelected = false;

    /**
     * The ViewHolder for this adapter
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        public FilterViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.txtTile);


            // size view
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // The tile is one column wide and 0.35714 of that tall: a 1080-pixel screen with 3
            // columns gives width 360 and height (int)128.57 = 128.
            int height = (int) (0.35714 * (width / context.getResources().getInteger(R.integer.mobile_filter_text_grid_columns)));
            label.getLayoutParams().height = height;
            label.getLayoutParams().width = width / context.getResources().getInteger(R.integer.mobile_filter_text_grid_columns);
        }
    }

    /**
     * An interface for notifying the parent when the selections change
     */
    public interface FilterToggleListener {
        void onFilterToggled(String text, boolean isSelected, int position);
    }

    public FilterTextAdapter(String[] labels, boolean[] selections, Context context, FilterToggleListener listener) {
        this.labels = labels;
        this.context = context;
        this.listener = listener;
        this.selections = selections;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_filter_text, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, final int position) {
        // set text
        holder.label.setText(labels[position]);

        // toggle style based on selection
        if (selections[position]) {
            styleText(holder.label, true, Color.WHITE,
                    null, Color.BLACK);
        } else {
            // The -1 background argument tells styleText to keep the drawable background instead
            // of setting a solid color.
            styleText(holder.label, false, holder.label.getContext().getResources().getColor(R.color.filter_box_text_color_unselected),
                    holder.label.getContext().getResources().getDrawable(R.drawable.filter_text_bg), -1);
        }

        // set callback method
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView text = (TextView) v;

                // The new state comes from the view's selected flag, which styleText keeps in step
                // with the array.
                if (text.isSelected())
                    selections[position] = false;
                else
                    selections[position] = true;
                lastSelected = selections[position];

                // change style based on whether it's selected or not
                if (lastSelected)
                    styleText(holder.label, true, Color.WHITE,
                            null, Color.BLACK);
                else
                    styleText(holder.label, false, holder.label.getContext().getResources().getColor(R.color.filter_box_text_color_unselected),
                            holder.label.getContext().getResources().getDrawable(R.drawable.filter_text_bg), -1);

                // notify listener
                listener.onFilterToggled(text.getText().toString(), selections[position], position);
            }
        });
    }

    /**
     * Clears any selections the user had made
     */
    public void clearSelections() {
        // Loops over labels.length, not selections.length. The range notify then makes every row
        // rebind, so each tile restyles from the cleared array.
        for (int i = 0; i < labels.length; i++)
            selections[i] = false;
        notifyItemRangeChanged(0, labels.length);
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }

    // helper method for styling the text based on whether it's selected or not
    private void styleText(TextView textView, boolean selected, int color, Drawable drawable, int backgroundColor) {

        textView.setSelected(selected);
        textView.setTextColor(color);
        // The drawable is set first so that a solid color, when given, replaces it; null removes
        // any background left from an earlier binding of a recycled view.
        textView.setBackground(drawable);

        // -1 is the same int as Color.WHITE, so that value always means keep the drawable.
        if (backgroundColor != -1)
            textView.setBackgroundColor(backgroundColor);
    }
}
