/*
 * Shows Review models in a RecyclerView, each bound into a ReviewViewHolder inflated from
 * ratings_review_item_layout. bindReview colours the rating stars, loads the avatar with Glide or
 * a person-icon placeholder, reformats the date, and shows a delete button only on the signed-in
 * user's own reviews while deletable is true. It then lays the card out in one of two fixed styles
 * chosen by compact. Taps on a card and on its delete button go to an optional ReviewListener.
 * Insert, add and remove methods change the caller's list and send the matching RecyclerView
 * notifications.
 */
package com.bravinex.herotalkies.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.DisplayUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import base.com.bravinex.herotalkies.HerotalkiesSdk;
import base.com.bravinex.herotalkies.model.Review;

/**
 * Adapter to hold a list of {@link Review}s
 */
public class ReviewAdapter extends RecyclerView.Adapter {

    private ArrayList<Review> reviews;
    /**
     * Set only by the constructor, so every holder of one adapter takes the same layout branch in
     * bindReview and neither branch has to undo the other's size changes.
     */
    private boolean compact = false;
    /**
     * Optional; both click handlers check for null, so taps do nothing until setListener is
     * called.
     */
    private ReviewListener listener = null;
    /**
     * Checked at each bind; while false no delete button is shown, even on the user's own reviews.
     */
    public boolean deletable = true;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createReview only returns ReviewViewHolder instances.
        bindReview((ReviewViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReview(parent, viewType);
    }

    /**
     * Keeps the given list itself, so later insert, add and remove calls change the caller's list.
     */
    public ReviewAdapter(ArrayList<Review> reviews, boolean compact){
        this.reviews = reviews;
        this.compact = compact;
    }

    public ReviewAdapter(ArrayList<Review> reviews){
        this(reviews, false);
    }

    /**
     * pos may be from 0 to the current size inclusive; outside that range ArrayList.add throws
     * before any notification.
     */
    public void insertReview(Review review, int pos){
        reviews.add(pos,review);
        notifyItemRangeInserted(pos,1);
    }
    /**
     * A null list is ignored. With 4 reviews shown and 2 added, positions 4 and 5 are announced as
     * inserted.
     */
    public void addReviews(ArrayList<Review> reviews){
        int startPos = this.reviews.size();
        if (reviews != null){
            for (int i=0;i<reviews.size();i++) {
                this.reviews.add(reviews.get(i));
            }
            notifyItemRangeInserted(startPos, reviews.size());
        }
    }

    public void setListener(ReviewListener reviewListener){
        this.listener = reviewListener;
    }

    public ReviewViewHolder createReview(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ratings_review_item_layout, parent, false);
        return new ReviewViewHolder(v);
    }
    public void bindReview(final ReviewViewHolder holder, int position) {

        // A grey person icon on a dark background, built fresh on each bind and used both while
        // the avatar loads and when the review has no image.
        IconicsDrawable placeholder = new IconicsDrawable(holder.getAvatar().getContext())
                .icon(GoogleMaterial.Icon.gmd_person)
                .color(Color.parseColor("#868686"))
                .paddingDp(10)
                .backgroundColor(Color.parseColor("#1A1A1A"));

        final Review review = reviews.get(position);

        // The current user's own review gets white stars and every other review gets orange ones.
        // The ids are compared as strings.
        if (HerotalkiesSdk.isLoggedIn() && String.valueOf(review.getUserId()).equals(HerotalkiesSdk.getCurrentUser().id)) {
            LayerDrawable stars = (LayerDrawable) holder.getRating().getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP); // for filled stars
            stars.getDrawable(0).setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP); // for empty stars
            stars.getDrawable(1).setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.SRC_ATOP); // for half filled stars
        }else {
            LayerDrawable stars = (LayerDrawable) holder.getRating().getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#de8300"), PorterDuff.Mode.SRC_ATOP); // for filled stars
            stars.getDrawable(0).setColorFilter(Color.parseColor("#de8300"), PorterDuff.Mode.SRC_ATOP); // for empty stars
            stars.getDrawable(1).setColorFilter(Color.parseColor("#de8300"), PorterDuff.Mode.SRC_ATOP); // for half filled stars
        }

        // For an empty image string, any pending Glide load is cleared first so that a recycled
        // holder's earlier request cannot replace the placeholder afterwards.
        if(!review.getUserImage().isEmpty()) {
            Glide.with(holder.getAvatar().getContext()).load(review.getUserImage()).placeholder(placeholder).into(holder.getAvatar());
        }
        else {
            Glide.clear(holder.getAvatar());
            holder.getAvatar().setImageDrawable(placeholder);
        }

        holder.getName().setText(review.getUserName());
        // Takes the first 10 characters, which must read as yyyy-[m]m-[d]d for
        // java.sql.Date.valueOf; shorter strings or other formats throw. The date is then shown as
        // day-month-year joined by dashes.
        java.sql.Date reviewDate = java.sql.Date.valueOf(review.getDate().substring(0,10));
        String formattedDate = new SimpleDateFormat("dd-MM-yyyy").format(reviewDate);
        holder.getDate().setText(formattedDate);
        holder.getRating().setRating(review.getRatingAsFloat());

        String body = review.getBody().trim();

        // Delete needs deletable, a signed-in user and matching ids compared as strings; in every
        // other case the button is hidden, which also clears it from a recycled holder.
        if(deletable && HerotalkiesSdk.getCurrentUser() != null && String.valueOf(review.getUserId()).equals(HerotalkiesSdk.getCurrentUser().id)) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onReviewDelete(review);
                    }
                }
            });
        }
        else {
            holder.deleteButton.setVisibility(View.GONE);
        }

        // Compact cards fill the width with 16 dp margins on left, top and right. Other cards are
        // 270 dp wide with 16 dp on left, top and bottom, a 3-line body of at most 150 characters
        // in 12 sp text up to 245 dp wide, and a 60 dp avatar with an 8 dp end margin.
        if (compact){
            RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            final int  px = (int) DisplayUtils.dpToPx(16, holder.getContainer().getContext());
            containerLayout.setMargins(px,px,px,0);
            holder.getContainer().setLayoutParams(containerLayout);
        }else {
            holder.getBody().setLines(3);

            int charIndex = 150;
            // Keeps at most the first 150 characters: a 200-character body becomes 150, a
            // 90-character one stays whole.
            body = body.substring(0, (body.length() < charIndex) ? body.length() : charIndex);

            int containerWidth = (int) DisplayUtils.dpToPx(270, holder.getContainer().getContext());
            RelativeLayout.LayoutParams containerLayout = new RelativeLayout.LayoutParams(containerWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
            final int  px = (int) DisplayUtils.dpToPx(16, holder.getContainer().getContext());
            containerLayout.setMargins(px,px,0,px);
            holder.getContainer().setLayoutParams(containerLayout);
            // setTextSize with a bare number uses sp units.
            holder.getBody().setTextSize(12);
            holder.getBody().setMaxWidth((int) DisplayUtils.dpToPx(245, holder.getContainer().getContext()));
            holder.getTitle().setTextSize(12);
            int avatarSize = (int) DisplayUtils.dpToPx(60, holder.getContainer().getContext());
            RelativeLayout.LayoutParams avatarLayout = new RelativeLayout.LayoutParams(avatarSize, avatarSize);
            avatarLayout.setMarginEnd((int) DisplayUtils.dpToPx(8, holder.getContainer().getContext()));
            holder.getAvatar().setLayoutParams(avatarLayout);
        }
        holder.getBody().setText(body);
        holder.getTitle().setText(review.getTitle().trim());

        // The divider shows only in compact mode, and each bind sets it either way.
        if (compact){
            holder.getDivider().setVisibility(View.VISIBLE);
        }else {
            holder.getDivider().setVisibility(View.GONE);
        }

        holder.getContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onReviewClick(review);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }



    /**
     * The review must be in the list, found by equals through indexOf; otherwise indexOf gives -1
     * and remove(-1) throws. Returns the position it was removed from.
     */
    public int removeReview(Review review){
        int removedPos = reviews.indexOf(review);
        reviews.remove(removedPos);
        notifyItemRemoved(removedPos);
        return removedPos;
    }

    public void removeReviewAt(int position){
        // Negative positions are ignored; a position at or past the size still throws from remove.
        if(position >=0){
            reviews.remove(position);
            notifyItemRemoved(position);
        }

    }

    /**
     * A tap on a card reports through onReviewClick, a tap on its delete button through
     * onReviewDelete.
     */
    public interface ReviewListener {
        void onReviewClick(Review review);
        void onReviewDelete(Review review);
    }
}
