/*
 * Shows cast members as image tiles that can be toggled on and off, with selection held in a
 * boolean array shared with the caller and indexed like the roles list. Selected images show full
 * color at full opacity; unselected ones are grayscale at 60% opacity. Each tap reports the role,
 * new state and position to an optional listener. A role named "Not available" gets no image and
 * no tap handling, and in multi-select mode the holder also sizes each image to a square grid
 * column with a small padding.
 */
package com.bravinex.herotalkies.adapters;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

import base.com.bravinex.herotalkies.model.CastMember;

import java.util.ArrayList;

/**
 *
 * An adapter for managing the display of Roles
 *
 */

public class RoleAdapter extends RecyclerView.Adapter<RoleAdapter.RoleViewHolder> {
    private ArrayList<CastMember> roles;
    private RoleToggleListener listener = null;
    /**
     * Read by the inner holder class when sizing tiles, so it must be set before any holder is
     * created, which the constructor does.
     */
    public Context context;
    /**
     * Only decides whether holders are sized to the grid; it does not change how taps toggle.
     */
    public boolean multiSelect = false;
    /**
     * Stored as passed, so toggles and clears write into the caller's array; its length must cover
     * roles.size().
     */
    boolean[] selections;
    boolean lastSelected = false;

    public class RoleViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private ImageView image;
        private TextView nameView;
        private TextView typeView;

        public RoleViewHolder(View itemView, boolean multi) {
            super(itemView);

            // view reference
            container = itemView.findViewById(R.id.ll_tileRoles);
            image = itemView.findViewById(R.id.roleImage);
            nameView = itemView.findViewById(R.id.roleName);
            typeView = itemView.findViewById(R.id.roleType);

            // size views
            if(multi){
                WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                // Height equals the column width, giving a square: a 1080-pixel screen with 4
                // columns gives 270 by 270.
                int height = (int) (1.0 * (width / context.getResources().getInteger(R.integer.mobile_filter_image_grid_columns)));
                image.getLayoutParams().height = height;
                image.getLayoutParams().width = width / context.getResources().getInteger(R.integer.mobile_filter_image_grid_columns);

                // add padding
                container.setPadding((int) DisplayUtils.dpToPx(1, context), (int) DisplayUtils.dpToPx(1, context), 0, 0);
            }
        }
    }

    /**
     * An interface for notifying the parent that a Role has been (de)selected
     */
    public interface RoleToggleListener {
        void onRoleToggled(CastMember role, boolean isSelected, int position);
    }

    public RoleAdapter(Context context, boolean multiSelect, ArrayList<CastMember> roles, boolean[] selections, RoleToggleListener l) {
        this.context = context;
        this.roles = roles;
        this.multiSelect = multiSelect;
        this.listener = l;
        this.selections = selections;
    }

    public void clearSelections(){
        for(int i = 0; i < roles.size(); i++){
            selections[i] = false;
        }
        notifyItemRangeChanged(0, roles.size());
    }

    @Override
    public RoleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tile_roles, parent, false);
        return new RoleViewHolder(view, multiSelect);
    }

    @Override
    public void onBindViewHolder(final RoleViewHolder holder, final int position) {
        final CastMember role = roles.get(position);

        // A name of "Not available", in any case, marks a placeholder role.
        if(!role.getName().equalsIgnoreCase("Not available")) {
            // style based on whether it's selected
            if (selections[position]) {
                setSelectedStyle(holder.image, true);
            } else {
                setSelectedStyle(holder.image, false);
            }

            // set callback method
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView image = (ImageView) v;

                    // The view's selected flag, set by setSelectedStyle, decides the new state
                    // rather than the array.
                    if (image.isSelected()) {
                        selections[position] = false;
                    } else {
                        selections[position] = true;
                    }
                    lastSelected = selections[position];

                    // style view
                    if (lastSelected)
                        setSelectedStyle(holder.image, true);
                    else
                        setSelectedStyle(holder.image, false);

                    // notify listener
                    if (listener != null)
                        listener.onRoleToggled(role, selections[position], position);
                }
            });

            // Bind data
            Glide.with(holder.image.getContext()).load(role.getImageUrl()).placeholder(R.drawable.male).into(holder.image);
            // Name and type labels are hidden for real roles; the placeholder branch leaves their
            // visibility untouched.
            holder.nameView.setVisibility(View.GONE);
            holder.typeView.setVisibility(View.GONE);
        } else {
            // remove the click method
            holder.image.setOnClickListener(null);
            // Holders are recycled, so any pending image load and the style from an earlier
            // binding are cleared to leave a blank, unselected tile.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.image.clearColorFilter();
            holder.image.setAlpha(1.0f);
            holder.image.setSelected(false);
        }
    }

    private void setSelectedStyle(ImageView imageView, boolean selected){
        ColorMatrix matrix = new ColorMatrix();

        if(selected){
            imageView.setAlpha(1.0f);
            // Saturation 1 keeps the original colors and 0 turns the image gray; the filter is set
            // on both paths so it replaces the previous one.
            matrix.setSaturation(1);
        } else {
            imageView.setAlpha(.6f);
            matrix.setSaturation(0);
        }
        imageView.setSelected(selected);

        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }
}
