/*
 * Looks up each view of one review card once, at construction, and hands them to
 * ReviewAdapter.bindReview through getters, with the delete button exposed as a public final field
 * instead.
 */
package com.bravinex.herotalkies.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravinex.herotalkies.R;

import base.com.bravinex.herotalkies.model.Review;

/**
 * View holder for {@link Review}s
 */
class ReviewViewHolder extends RecyclerView.ViewHolder {

    private ImageView avatarView;
    private TextView titleView, bodyView, dateView, nameView;
    private RatingBar ratingBar;
    private RelativeLayout container;
    private View divider;
    private View highlight;
    /**
     * Public and final so the adapter reads it directly; it is shown or hidden, and given its
     * click handler, on each bind.
     */
    public final View deleteButton;

    /**
     * All lookups happen once here, so binding does no view searches; a view missing from the
     * layout comes back null, and the adapter uses these views without null checks.
     */
    public ReviewViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.ivUserImage);
        titleView = (TextView) itemView.findViewById(R.id.tvRatingTitle);
        bodyView = (TextView) itemView.findViewById(R.id.tvReview);
        dateView = (TextView) itemView.findViewById(R.id.tvDate);
        nameView = (TextView) itemView.findViewById(R.id.tvUserName);
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        container = (RelativeLayout) itemView.findViewById(R.id.rlContainer);
        divider = itemView.findViewById(R.id.vDivider);
        highlight = itemView.findViewById(R.id.vHighlight);
        deleteButton = itemView.findViewById(R.id.ivDelete);
    }

    public View getDivider() {
        return divider;
    }

    public TextView getDate() {
        return dateView;
    }

    public RelativeLayout getContainer() {
        return container;
    }

    public RatingBar getRating() {
        return ratingBar;
    }

    public TextView getBody() {
        return bodyView;
    }

    public TextView getTitle() {
        return titleView;
    }

    public ImageView getAvatar() {
        return avatarView;
    }

    public TextView getName() {
        return nameView;
    }

}
