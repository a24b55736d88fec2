/*
 * Shows category cards in a RecyclerView: each card loads a cover image from the category path,
 * shows its section name and count, and on a cover tap opens a screen chosen from the category's
 * section and kind. The holder sizes the cover from the screen width and a grid column count
 * resource when it is created, so every card fits one column of that grid before any data is
 * bound.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.IntentHelper;

import base.com.bravinex.herotalkies.model.Category;

import java.util.ArrayList;

public class BrowseCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    /**
     * Kept by reference, so the bind step and the click handlers both index this same list by
     * position.
     */
    private final ArrayList<Category> items;

    public static class BrowseCardViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView counter;

        public BrowseCardViewHolder(Context context,View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.ivBrowseCardBG);
            title = itemView.findViewById(R.id.tvCardTitle);
            counter = itemView.findViewById(R.id.tvCardCounter);

            // size view
            WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // Integer division happens first: with a 1080-pixel-wide screen and a grid size of 2,
            // the column is 540 and the height is (int)(0.5625 × 540) = 303.
            int height = (int) (0.5625 * (width / context.getResources().getInteger(R.integer.BrowseGridSize)));
            cover.getLayoutParams().height = height;
            cover.getLayoutParams().width = width / context.getResources().getInteger(R.integer.BrowseGridSize);
        }
    }

    public BrowseCardAdapter(Context context, ArrayList<Category> items) {
        this.context = context;
        this.items = items;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_card, parent, false);
        // The adapter's context is passed on, not the parent's; the holder uses it to read the
        // display metrics and the grid size resource.
        return new BrowseCardViewHolder(context, view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only the "https:" scheme is put in front of the stored path; no separator is added
        // between them.
        String constructedUrl = "https:" + items.get(position).getPath();
        Glide.with(context).load(constructedUrl).into(((BrowseCardViewHolder) holder).cover);
        ((BrowseCardViewHolder) holder).title.setText(items.get(position).getSection());
        ((BrowseCardViewHolder) holder).counter.setText(items.get(position).getCount() + "");

        // add click listener
        ((BrowseCardViewHolder) holder).cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A "Playlists" section, matched ignoring case, opens the playlist browser
                // whatever its kind. Other cards go by kind, and a kind other than the two listed
                // cases does nothing on tap.
                if (items.get(position).getSection().equalsIgnoreCase("Playlists")) {
                    IntentHelper.openBrowsePlaylists(context);
                } else {
                    switch (items.get(position).getKind()) {
                        case "Main Content":
                            IntentHelper.openMovieGridByType(context, items.get(position).getSection());
                            break;

                        case "Sub Content":
                            // The name is turned into a String by concatenation before it is
                            // passed along with the section.
                            IntentHelper.openTrackContents(context, items.get(position).getName() + "", items.get(position).getSection());
                            break;
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each row its own type, so a holder is only
        // reused for the same position.
        return position;
    }
}
