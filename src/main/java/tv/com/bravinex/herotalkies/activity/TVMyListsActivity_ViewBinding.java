/*
 * Connects TVMyListsActivity's view fields to views found under a given root view. The constructor
 * looks up each id and assigns the view straight into the matching activity field, and unbind sets
 * every one of them back to null.
 */
package tv.com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TVMyListsActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity between construction and unbind; null afterwards marks the binding as
     * cleared.
     */
    private TVMyListsActivity target;

    @UiThread
    public TVMyListsActivity_ViewBinding(TVMyListsActivity target, View source) {
        this.target = target;

        // findRequiredView throws if source has no view with this id, and the string names the
        // field in that error. No cast is needed because the field is a plain View.
        target.movieDetailHolder = Utils.findRequiredView(source, R.id.movieDetailHolder, "field 'movieDetailHolder'");
        // The AsType variant also casts to the given class and fails if the view has another type.
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
        target.movieBgImage = Utils.findRequiredViewAsType(source, R.id.tv_ivOverlay, "field 'movieBgImage'", ImageView.class);
        target.tv_ivShadeTvOverlay = Utils.findRequiredViewAsType(source, R.id.tv_ivShadeTvOverlay, "field 'tv_ivShadeTvOverlay'", ImageView.class);
        target.tv_tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_tvTitle, "field 'tv_tvTitle'", TextView.class);
        target.tv_tvNoResultFound = Utils.findRequiredViewAsType(source, R.id.tv_tvNoResultFound, "field 'tv_tvNoResultFound'", TextView.class);
        target.tvhd = Utils.findRequiredViewAsType(source, R.id.tvhd, "field 'tvhd'", TextView.class);
        target.tvcc = Utils.findRequiredViewAsType(source, R.id.tvcc, "field 'tvcc'", TextView.class);
        target.tvSound = Utils.findRequiredViewAsType(source, R.id.tvSound, "field 'tvSound'", TextView.class);
        target.tv_tvGenreLinLay = Utils.findRequiredViewAsType(source, R.id.tv_tvGenreLinLay, "field 'tv_tvGenreLinLay'", LinearLayout.class);
        target.tv_tvDuration = Utils.findRequiredViewAsType(source, R.id.tv_tvDuration, "field 'tv_tvDuration'", TextView.class);
        target.tv_tvYear = Utils.findRequiredViewAsType(source, R.id.tv_tvYear, "field 'tv_tvYear'", TextView.class);
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
        target.tvStory = Utils.findRequiredViewAsType(source, R.id.tvStory, "field 'tvStory'", TextView.class);
        target.tv_sortByLabel = Utils.findRequiredViewAsType(source, R.id.tv_sortByLabel, "field 'tv_sortByLabel'", TextView.class);
    }

    @Override
    public void unbind() {
        TVMyListsActivity target = this.target;
        // A second unbind throws, because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Each field the constructor set is cleared, so the activity no longer references the
        // views.
        target.movieDetailHolder = null;
        target.progressBar = null;
        target.movieBgImage = null;
        target.tv_ivShadeTvOverlay = null;
        target.tv_tvTitle = null;
        target.tv_tvNoResultFound = null;
        target.tvhd = null;
        target.tvcc = null;
        target.tvSound = null;
        target.tv_tvGenreLinLay = null;
        target.tv_tvDuration = null;
        target.tv_tvYear = null;
        target.ratingBar = null;
        target.tvStory = null;
        target.tv_sortByLabel = null;
    }
}
