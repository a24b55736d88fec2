/*
 * Binds MovieGridActivity's view fields in one pass when the binding is constructed, and undoes
 * that pass in unbind. The target field is the only state shared between the two calls. A binding
 * is live from construction until its first unbind. A second unbind finds the target already
 * cleared and throws, so each instance can be unbound only once.
 */
package com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Assigns each bound field of MovieGridActivity from the given root view, and clears them again on
 * unbind. Every lookup throws if its id is missing from the layout or the view's class does not
 * match the field type.
 */
public class MovieGridActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It is non-null from construction until unbind, which sets it to
     * null to mark the bindings as cleared.
     */
    private MovieGridActivity target;

    /**
     * Must run on the UI thread because it reads the view tree. Fields are filled in order, so a
     * missing or mismatched view throws partway through and leaves the earlier fields already set.
     */
    @UiThread
    public MovieGridActivity_ViewBinding(MovieGridActivity target, View source) {
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
        target.toolbar_browse_inner = Utils.findRequiredViewAsType(source, R.id.toolbar_browse_inner, "field 'toolbar_browse_inner'", Toolbar.class);
        target.tv_tvNoResultFound = Utils.findRequiredViewAsType(source, R.id.tv_tvNoResultFound, "field 'tv_tvNoResultFound'", TextView.class);
        target.btNoResult = Utils.findRequiredViewAsType(source, R.id.btNoResult, "field 'btNoResult'", Button.class);
        target.fabFilters = Utils.findRequiredViewAsType(source, R.id.fabFilters, "field 'fabFilters'", FloatingActionButton.class);
        // circularRevealView, SearchHome and ivSort are looked up as plain View, so only their ids
        // must exist; their classes are not checked.
        target.circularRevealView = Utils.findRequiredView(source, R.id.circularRevealView, "field 'circularRevealView'");
        target.lin_FiltersButtons = Utils.findRequiredViewAsType(source, R.id.lin_FiltersButtons, "field 'lin_FiltersButtons'", LinearLayout.class);
        target.SearchHome = Utils.findRequiredView(source, R.id.SearchHome, "field 'SearchHome'");
        target.ivSort = Utils.findRequiredView(source, R.id.ivSort, "field 'ivSort'");
        target.txtHDFilter = Utils.findRequiredViewAsType(source, R.id.txtHDFilter, "field 'txtHDFilter'", TextView.class);
        target.txtCCFilter = Utils.findRequiredViewAsType(source, R.id.txtCCFilter, "field 'txtCCFilter'", TextView.class);
        target.txtSoundFilter = Utils.findRequiredViewAsType(source, R.id.txtSoundFilter, "field 'txtSoundFilter'", TextView.class);
    }

    /**
     * Reads and clears the target before touching the fields, so a repeated call throws rather
     * than nulling the fields of an already unbound activity.
     */
    @Override
    public void unbind() {
        MovieGridActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's hold on the views; the activity must not use
        // these fields after unbind.
        target.tvTitle = null;
        target.progressBar = null;
        target.toolbar_browse_inner = null;
        target.tv_tvNoResultFound = null;
        target.btNoResult = null;
        target.fabFilters = null;
        target.circularRevealView = null;
        target.lin_FiltersButtons = null;
        target.SearchHome = null;
        target.ivSort = null;
        target.txtHDFilter = null;
        target.txtCCFilter = null;
        target.txtSoundFilter = null;
    }
}
