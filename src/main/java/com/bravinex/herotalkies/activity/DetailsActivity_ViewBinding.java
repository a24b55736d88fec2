/*
 * Binds the view fields of a DetailsActivity from one root view when constructed and releases them
 * in unbind, holding the activity in between. The constructor and unbind are meant to be called
 * once each, constructor first. After unbind the activity keeps no reference to any view of the
 * layout.
 */
package com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Assigns each bound field of DetailsActivity from the given root view, and clears them again on
 * unbind. Every lookup throws if its id is missing from the layout or the view's class does not
 * match the field type.
 */
public class DetailsActivity_ViewBinding implements Unbinder {
    /**
     * The activity whose fields are filled. It is set to null by unbind, which marks the binding
     * as spent and makes a second unbind throw.
     */
    private DetailsActivity target;

    /**
     * Lookups run in order, so if one throws, the fields assigned before it stay set on the
     * activity and no binding object is returned.
     */
    @UiThread
    public DetailsActivity_ViewBinding(DetailsActivity target, View source) {
        this.target = target;

        // The string is used only to name the field in the exception when the id is absent or the
        // view has another class.
        target.ratingBar = Utils.findRequiredViewAsType(source, R.id.ratingBar, "field 'ratingBar'", RatingBar.class);
        target.ivShareLink = Utils.findRequiredViewAsType(source, R.id.ivShareLink, "field 'ivShareLink'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
        target.hd = Utils.findRequiredViewAsType(source, R.id.hd, "field 'hd'", TextView.class);
        target.cc = Utils.findRequiredViewAsType(source, R.id.cc, "field 'cc'", TextView.class);
        target.sound = Utils.findRequiredViewAsType(source, R.id.sound, "field 'sound'", TextView.class);
        target.story = Utils.findRequiredViewAsType(source, R.id.story, "field 'story'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
        // ivMoreOption, buttonHolder and progressLayoutToHide use the untyped lookup, so any view
        // class found at those ids is accepted without a cast check.
        target.ivMoreOption = Utils.findRequiredView(source, R.id.ivMoreOption, "field 'ivMoreOption'");
        target.buttonHolder = Utils.findRequiredView(source, R.id.buttonHolder, "field 'buttonHolder'");
        target.login = Utils.findRequiredViewAsType(source, R.id.login, "field 'login'", Button.class);
        // The field and id names differ here: R.id.download fills downloadButton. The same holds
        // for progressView, rlMain, addToMyList, genre, ivClose, scrollView and rl_ratings below.
        target.downloadButton = Utils.findRequiredViewAsType(source, R.id.download, "field 'downloadButton'", Button.class);
        target.progressLayoutToHide = Utils.findRequiredView(source, R.id.progressView, "field 'progressLayoutToHide'");
        // The view at this id must be the support-library MediaRouteButton, not the framework
        // class.
        target.mediaRouteButton = Utils.findRequiredViewAsType(source, R.id.media_route_button, "field 'mediaRouteButton'", MediaRouteButton.class);
        target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", Button.class);
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.rlMain, "field 'relativeLayout'", RelativeLayout.class);
        target.addRemoveMylistButton = Utils.findRequiredViewAsType(source, R.id.addToMyList, "field 'addRemoveMylistButton'", ImageView.class);
        target.myListProgress = Utils.findRequiredViewAsType(source, R.id.myListProgress, "field 'myListProgress'", ProgressBar.class);
        target.Genre = Utils.findRequiredViewAsType(source, R.id.genre, "field 'Genre'", TextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.linearLayout = Utils.findRequiredViewAsType(source, R.id.linearLayout, "field 'linearLayout'", LinearLayout.class);
        target.titletoolbar = Utils.findRequiredViewAsType(source, R.id.titletoolbar, "field 'titletoolbar'", TextView.class);
        target.closebutton = Utils.findRequiredViewAsType(source, R.id.ivClose, "field 'closebutton'", ImageView.class);
        target.sv = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'sv'", NestedScrollView.class);
        target.ratingsParent = Utils.findRequiredViewAsType(source, R.id.rl_ratings, "field 'ratingsParent'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        // target is copied to a local and this.target is cleared before any field is touched, so a
        // repeated call fails at the null check and never reaches the fields.
        DetailsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every field bound in the constructor is nulled here. Any code in the activity that reads
        // these fields after unbind gets null.
        target.ratingBar = null;
        target.ivShareLink = null;
        target.progressBar = null;
        target.hd = null;
        target.cc = null;
        target.sound = null;
        target.story = null;
        target.duration = null;
        target.ivMoreOption = null;
        target.buttonHolder = null;
        target.login = null;
        target.downloadButton = null;
        target.progressLayoutToHide = null;
        target.mediaRouteButton = null;
        target.play = null;
        target.relativeLayout = null;
        target.addRemoveMylistButton = null;
        target.myListProgress = null;
        target.Genre = null;
        target.title = null;
        target.linearLayout = null;
        target.titletoolbar = null;
        target.closebutton = null;
        target.sv = null;
        target.ratingsParent = null;
    }
}
