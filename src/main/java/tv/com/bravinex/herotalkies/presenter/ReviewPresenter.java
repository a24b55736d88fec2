/*
 * Renders user reviews as tiles with an avatar, the user's name, a title, a description and a star
 * rating. Each bind builds a grey person icon with IconicsDrawable and gives it to Glide as the
 * placeholder while the user's image loads. The bind then writes the text views and the rating
 * straight into the holder's public fields. As focus moves, the holder swaps the container's
 * border between the selected and not-selected drawables, loading the drawable from resources each
 * time. The inflation and both Glide requests all use the context passed to the constructor.
 */
package tv.com.bravinex.herotalkies.presenter;

import android.content.Context;
import android.graphics.Color;
import android.support.v17.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import base.com.bravinex.herotalkies.model.Review;

import com.bumptech.glide.Glide;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.bravinex.herotalkies.R;
import com.bravinex.herotalkies.component.TvFocusViewHolder;

public class ReviewPresenter extends Presenter {
    /**
     * Context used both to build the placeholder icon and for Glide.with on every bind.
     */
    public Context context;

    public ReviewPresenter(Context context) {
        this.context = context;
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_tile_reviews, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        // Items must be Review, or this cast throws ClassCastException. Name, title and
        // description are joined with "" to make strings, so a null shows as the text null, while
        // the rating goes to the RatingBar as a float.
        Review review = (Review) item;
        IconicsDrawable icon;
        // A new person icon is built on every bind and passed to the Glide request through placeholder(...).
        icon = new IconicsDrawable(context).icon(GoogleMaterial.Icon.gmd_person).color(Color.parseColor("#868686")).paddingDp(10).backgroundColor(Color.parseColor("#1A1A1A"));
        if (review.hasUserImage()) {
            Glide.with(context)
                    .load(review.getUserImageUrl())
                    .placeholder(icon)
                    .into(((ReviewPresenter.ReviewViewHolder) viewHolder).userImage);
        } else {
            Glide.with(context)
                    .load(review.getUserImageUrl())
                    .placeholder(icon)
                    .into(((ReviewPresenter.ReviewViewHolder) viewHolder).userImage);
        }
        ((ReviewPresenter.ReviewViewHolder) viewHolder).userName.setText(review.getUserName() + "");
        ((ReviewPresenter.ReviewViewHolder) viewHolder).reviewTitle.setText(review.getReviewTitle() + "");
        ((ReviewPresenter.ReviewViewHolder) viewHolder).reviewDescription.setText(review.getReviewDescription() + "");
        ((ReviewPresenter.ReviewViewHolder) viewHolder).ratingBar.setRating(review.getRatingAsFloat());
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
        ((ReviewPresenter.ReviewViewHolder) viewHolder).userImage.setBackground(null);
    }

    /**
     * Static holder with public fields that onBindViewHolder writes to directly. reviewContainer
     * is the view whose border shows focus.
     */
    static public class ReviewViewHolder extends TvFocusViewHolder {
        public ImageView userImage;
        public RelativeLayout reviewContainer;
        public TextView userName;
        public RatingBar ratingBar;
        public TextView reviewTitle;
        public TextView reviewDescription;

        public ReviewViewHolder(View view) {
            // Passes false to the TvFocusViewHolder constructor, while the other holders here use
            // the single-argument form.
            super(view, false);
            reviewContainer = (RelativeLayout) view.findViewById(R.id.tv_rlReviews);
            userImage = (ImageView) view.findViewById(R.id.iv_user_pic);
            userName = (TextView) view.findViewById(R.id.tv_user_name);
            reviewTitle = (TextView) view.findViewById(R.id.tv_review_title);
            reviewDescription = (TextView) view.findViewById(R.id.tv_review_description);
            ratingBar = (RatingBar) view.findViewById(R.id.tv_userRated_RatingBar);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            super.onFocusChange(view, hasFocus);
            if (hasFocus) {
                reviewContainer.setBackground(view.getResources().getDrawable(R.drawable.tv_border_review_selected));
            } else {
                reviewContainer.setBackground(view.getResources().getDrawable(R.drawable.tv_border_review_not_selected));
            }
        }
    }
}
