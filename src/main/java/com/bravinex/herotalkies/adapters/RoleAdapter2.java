/*
 * Feeds a RecyclerView with cast-member tiles inflated from tile_roles, each showing a picture and
 * a name. When gridLayout is on, each holder sizes its picture to a square one column wide, using
 * the screen width and the GridSize resource. bindRole loads the picture with a gender-based
 * placeholder and wires the tile and picture to an OnRoleClickListener, or to
 * IntentHelper.playTrack with the member's id and name when no listener is set. The list grows
 * through addRoles and empties through clearRoles, each sending range notifications.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.IntentHelper;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.util.ArrayList;

import base.com.bravinex.herotalkies.model.CastMember;

/**
 * Adapter to hold a list of {@link base.com.bravinex.herotalkies.model.CastMember} roles
 */
public class RoleAdapter2 extends RecyclerView.Adapter {

    /**
     * Needed by holders for grid sizing and by taps when no listener is set.
     */
    public Context context;
    private ArrayList<CastMember> roles;
    private OnRoleClickListener listener = null;
    /**
     * Passed to each holder at creation, so changing it later affects only holders created
     * afterwards.
     */
    public boolean gridLayout = false;



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRole((RoleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRole(parent, viewType);
    }

    /**
     * Creates a new adapter
     * @param context context used to size the tiles
     * @param gridLayout whether the role images are sized for a grid
     */
    public RoleAdapter2(Context context,boolean gridLayout){
        this.context = context;
        this.roles = new ArrayList<>();
        this.gridLayout = gridLayout;
    }

    /**
     * Creates a new adapter
     * @param roles list of roles
     */
    public RoleAdapter2(ArrayList<CastMember> roles){
        this.roles = roles;
    }


    /**
     * Add a list of roles to the adapter
     * @param roles list of {@link base.com.bravinex.herotalkies.model.CastMember} items to be added
     */
    public void addRoles(ArrayList<CastMember> roles){
        int sizeBeforeAdd = this.roles.size(); // Needs to be before we add the new roles
        this.roles.addAll(roles);
        // With 6 roles shown and 4 added, positions 6 to 9 are announced as inserted.
        notifyItemRangeInserted(sizeBeforeAdd, roles.size());
    }

    /**
     * Remove all the entries of the adapter
     */
    public void clearRoles(){
        // The count is saved before clear() zeroes it; an empty list sends no notification.
        if (this.roles.size() > 0){
            int itemCount = this.roles.size();
            this.roles.clear();
            notifyItemRangeRemoved(0, itemCount); // Inform removal
        }
    }

    /**
     * Set the listener for a  click event
     * @param listener listener
     */
    public void setListener(OnRoleClickListener listener){
        this.listener = listener;
    }

    public RoleViewHolder createRole(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tile_roles, parent, false);
        return new RoleViewHolder(v,gridLayout);
    }

    public void bindRole(RoleViewHolder holder, int position) {

        final CastMember castMember = roles.get(position);
        // Hidden on every bind, though its text is still set below.
        holder.roleType.setVisibility(View.GONE);

        // An entry named "Not available", in any case, binds nothing new. Its click listeners,
        // name and picture are cleared, because holders are recycled.
        if (!castMember.getName().equalsIgnoreCase("Not available")) {

            int defaultMale = R.drawable.male;
            int defaultFemale = R.drawable.female;

            String gender = castMember.getGender();


            // Only an exact, case-sensitive "Male" picks the male drawable; any other value,
            // "male" included, picks the female one. Both locals end up equal, and
            // finalDefaultImage takes that value.
            if (gender.equals("Male")){
                defaultFemale = defaultMale;
            }else {
                defaultMale = defaultFemale;

            }

            final int finalDefaultImage = defaultFemale;


            // Tile and picture get the same handler, so a tap on either reaches the listener or,
            // with none set, IntentHelper.playTrack with the id as a string, the name and null.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRoleClick(castMember);
                    }
                    else {
                        IntentHelper.playTrack(context, String.valueOf(castMember.getId()), castMember.getName(), null);

                    }
                }
            });

            holder.getImage().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRoleClick(castMember);
                    }
                    else {
                        IntentHelper.playTrack(context, String.valueOf(castMember.getId()), castMember.getName(), null);


                    }
                }
            });


            // The gender-based drawable shows while the picture loads.
            Glide.with(holder.roleImage.getContext()).load(castMember.getImageUrl()).placeholder(finalDefaultImage).into(holder.roleImage);
            holder.roleName.setText(castMember.getName());
            holder.roleType.setText(castMember.getRoleType());
        }else {

            holder.itemView.setOnClickListener(null);
            holder.getImage().setOnClickListener(null);
            Glide.clear(holder.roleImage);
            holder.roleImage.setImageDrawable(null);
            holder.roleName.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    public class RoleViewHolder extends RecyclerView.ViewHolder {

        private ImageView roleImage;
        private TextView roleName, roleType;
        private LinearLayout roleLayout;

        /**
         * The gridLayout parameter shadows the adapter field; createRole passes the field's value
         * in.
         */
        public RoleViewHolder(View itemView,boolean gridLayout) {
            super(itemView);
            roleLayout = (LinearLayout)itemView.findViewById(R.id.ll_tileRoles);
            roleImage = (ImageView) itemView.findViewById(R.id.roleImage);
            if (gridLayout){
                WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(dm);
                int screenWidth = dm.widthPixels;
                float multiplier = 1.0f;

                // Divides as ints before multiplying, so the size is truncated: a 1080 px screen
                // with a GridSize of 4 gives 270 by 270, and 1000 px with 3 gives 333 by 333.
                double height = (screenWidth / context.getResources().getInteger(R.integer.GridSize)) * multiplier;
                roleImage.getLayoutParams().height =  (int) (height);
                roleImage.getLayoutParams().width =  (int) (screenWidth / context.getResources().getInteger(R.integer.GridSize));
                // Puts 4 dp of padding on the right of the tile layout only.
                roleLayout.setPadding(0,0,(int)DisplayUtils.dpToPx(4,context),0);
            }
            roleName = (TextView) itemView.findViewById(R.id.roleName);
            roleType = (TextView) itemView.findViewById(R.id.roleType);
        }

        public ImageView getImage() {
            return roleImage;
        }
    }

    /**
     * Listener for click events on roles
     */
    public interface OnRoleClickListener {
        /**
         * Receives the cast member bound to the tapped tile or picture.
         */
        void onRoleClick(CastMember castMember);
    }

}
