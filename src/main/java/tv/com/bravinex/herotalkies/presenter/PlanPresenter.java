/*
 * Renders subscription plan tiles for a leanback row. onCreateViewHolder inflates the plan tile,
 * and PlanViewHolder looks up every value text, label text and icon once. onBindViewHolder fills
 * those views from a Plan, and the holder's onFocusChange swaps the status icon's shape and colour
 * as focus moves. A plan whose name equals basic, ignoring case, is shown as the plan in use: the
 * tile cannot be clicked or focused, it gets the active-now drawable, and all of its text is drawn
 * in the unfocused colour. Every other plan gets a check icon in the unfocused colour until it
 * gains focus.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Plan;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.view.IconicsImageView;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class PlanPresenter extends Presenter {

    /**
     * Only the basic-plan branch of onBindViewHolder reads this, to load the active-now drawable.
     */
    public Context context;

    public PlanPresenter(Context c) {
        this.context = c;
    }

    // View is inflated
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        View cardView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.tv_tile_plan, viewGroup, false);
        return new PlanViewHolder(cardView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object o) {
        Plan plan = (Plan) o;
        PlanViewHolder planViewHolder = (PlanViewHolder) viewHolder;

        // getPlanName() must not be null, because equalsIgnoreCase is called on it directly.
        if (plan.getPlanName().equalsIgnoreCase("basic")) {
            // make basic plan non clickable
            planViewHolder.planLayout.setClickable(false);
            planViewHolder.planLayout.setFocusable(false);

            planViewHolder.planName.setText(plan.getPlanName() + " (In Use)");
            // Context.getDrawable needs API 21 or later. The test is less-or-equal, so API 21
            // itself also takes the Resources route.
            if (Build.VERSION.SDK_INT <= 21) {
                planViewHolder.selectedIcon.setBackground(context.getResources().getDrawable(R.drawable.ic_active_now));
            } else {
                planViewHolder.selectedIcon.setBackground(context.getDrawable(R.drawable.ic_active_now));
            }

            // show all texts of the basic plan in the unfocused color, as it is not clickable
            tintUnfocusedText(planViewHolder.description);
            tintUnfocusedText(planViewHolder.planName);
            tintUnfocusedText(planViewHolder.price);
            tintUnfocusedText(planViewHolder.platformAvail);
            tintUnfocusedText(planViewHolder.concurrent);
            tintUnfocusedText(planViewHolder.offlineAvail);
            tintUnfocusedText(planViewHolder.maxQuality);
            tintUnfocusedText(planViewHolder.soundAvail);
            tintUnfocusedText(planViewHolder.priceLabel);
            tintUnfocusedText(planViewHolder.platformAvailLabel);
            tintUnfocusedText(planViewHolder.concurrentLabel);
            tintUnfocusedText(planViewHolder.offlineAvailLabel);
            tintUnfocusedText(planViewHolder.maxQualityLabel);
            tintUnfocusedText(planViewHolder.soundAvailLabel);
        } else {
            planViewHolder.planName.setText("" + plan.getPlanName());
            // The nearly transparent background (alpha 1 of 255) and the 70dp size match the icons
            // that onFocusChange builds later, so only the glyph and its colour change with focus.
            planViewHolder.selectedIcon.setBackground(new IconicsDrawable(viewHolder.view.getContext())
                    .icon(GoogleMaterial.Icon.gmd_check)
                    .color(viewHolder.view.getResources().getColor(R.color.song_title_unfocused))
                    .backgroundColor(Color.argb(0x01, 0x00, 0x00, 0x00))
                    .sizeDp(70));
        }

        // These six values are set for every plan, after either branch. Concatenating with an
        // empty string turns each value into its text form.
        planViewHolder.price.setText("" + plan.getPrice());
        planViewHolder.platformAvail.setText("" + plan.getPlatformAvail());
        planViewHolder.concurrent.setText("" + plan.getConcurrent());
        // Booleans are shown as YES or NO rather than true or false.
        planViewHolder.offlineAvail.setText(plan.isOfflineAvail() == true ? "YES" : "NO");
        planViewHolder.maxQuality.setText("" + plan.getMaxQuality());
        planViewHolder.soundAvail.setText(plan.isSoundAvail() == true ? "YES" : "NO");
    }

    /**
     * Resolves the colour through the text view's own resources rather than through the
     * presenter's context field.
     */
    private void tintUnfocusedText(TextView tv) {
        tv.setTextColor(tv.getResources().getColor(R.color.song_title_unfocused));
    }

    /**
     * Nothing is released or reset on unbind. Every view state the holder carries comes from its
     * most recent bind and focus change.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }

    /**
     * Keeps direct references to the tile's value texts, their labels, the status icon and the
     * outer layout, so binding and focus handling avoid repeated view lookups.
     */
    public static class PlanViewHolder extends TvFocusViewHolder {

        public TextView description;
        public TextView planName;
        public TextView price;
        public TextView platformAvail;
        public TextView concurrent;
        public TextView offlineAvail;
        public TextView maxQuality;
        public TextView soundAvail;

        public TextView priceLabel;
        public TextView platformAvailLabel;
        public TextView concurrentLabel;
        public TextView offlineAvailLabel;
        public TextView maxQualityLabel;
        public TextView soundAvailLabel;

        public IconicsImageView selectedIcon;

        /**
         * Clicking and focusing are switched off on this layout for the basic plan.
         */
        public LinearLayout planLayout;

        public PlanViewHolder(View view) {
            super(view, true);

            this.planLayout = (LinearLayout) view.findViewById(R.id.tv_linlay_plan_tile);
            this.selectedIcon = (IconicsImageView) view.findViewById(R.id.tv_ivPlanSelected);
            this.description = (TextView) view.findViewById(R.id.tv_plan_desc);
            this.planName = (TextView) view.findViewById(R.id.tv_plan_name);
            this.price = (TextView) view.findViewById(R.id.tv_planPrice);
            this.platformAvail = (TextView) view.findViewById(R.id.tv_platform_avail);
            this.concurrent = (TextView) view.findViewById(R.id.tv_plan_concurrent);
            this.offlineAvail = (TextView) view.findViewById(R.id.tv_plan_offline_avail);
            this.maxQuality = (TextView) view.findViewById(R.id.tv_max_quality);
            this.soundAvail = (TextView) view.findViewById(R.id.tv_sound_avail);

            this.priceLabel = (TextView) view.findViewById(R.id.tv_planPrice_label);
            this.platformAvailLabel = (TextView) view.findViewById(R.id.tv_platform_avail_label);
            this.concurrentLabel = (TextView) view.findViewById(R.id.tv_plan_concurrent_label);
            this.offlineAvailLabel = (TextView) view.findViewById(R.id.tv_plan_offline_avail_label);
            this.maxQualityLabel = (TextView) view.findViewById(R.id.tv_max_quality_label);
            this.soundAvailLabel = (TextView) view.findViewById(R.id.tv_sound_avail_label);
        }

        @Override
        public void onFocusChange(View v, boolean gainFocus) {
            super.onFocusChange(v, gainFocus);

            // The holder keeps no reference to the Plan, so the plan type is read back from the
            // displayed name text. The check-box branch runs only when that text equals basic,
            // ignoring case.
            if (planName.getText().toString().equalsIgnoreCase("basic")) {
                // Here the colours are the reverse of other plans: a focused tile uses the
                // unfocused colour, and an unfocused tile uses the selected colour.
                if (gainFocus) {
                    selectedIcon.setBackground(new IconicsDrawable(v.getContext())
                            .icon(GoogleMaterial.Icon.gmd_check_box)
                            .color(v.getResources().getColor(R.color.song_title_unfocused))
                            .backgroundColor(Color.argb(0x01, 0x00, 0x00, 0x00))
                            .sizeDp(70));
                } else {
                    selectedIcon.setBackground(new IconicsDrawable(v.getContext())
                            .icon(GoogleMaterial.Icon.gmd_check_box)
                            .color(v.getResources().getColor(R.color.tv_plan_selected))
                            .backgroundColor(Color.argb(0x01, 0x00, 0x00, 0x00))
                            .sizeDp(70));
                }
            } else {
                // Other plans light the check mark in the selected colour while focused and dim it
                // back when focus leaves.
                if (gainFocus) {
                    selectedIcon.setBackground(new IconicsDrawable(v.getContext())
                            .icon(GoogleMaterial.Icon.gmd_check)
                            .color(v.getResources().getColor(R.color.tv_plan_selected))
                            .backgroundColor(Color.argb(0x01, 0x00, 0x00, 0x00))
                            .sizeDp(70));
                } else {
                    selectedIcon.setBackground(new IconicsDrawable(v.getContext())
                            .icon(GoogleMaterial.Icon.gmd_check)
                            .color(v.getResources().getColor(R.color.song_title_unfocused))
                            .backgroundColor(Color.argb(0x01, 0x00, 0x00, 0x00))
                            .sizeDp(70));
                }
            }
        }
    }
}
