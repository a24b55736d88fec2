/*
 * Connects HomePage's four @BindView fields to views in the inflated layout; each lookup by id is
 * required and typed, failing when a view is missing or of another type, with the description
 * string naming the field in that error. unbind clears the same fields.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class HomePage_ViewBinding implements Unbinder {
    private HomePage target;

    @UiThread
    public HomePage_ViewBinding(HomePage target, View source) {
        this.target = target;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_home, "field 'toolbar'", Toolbar.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
        target.startTrial = Utils.findRequiredViewAsType(source, R.id.startTrial, "field 'startTrial'", Button.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
    }

    @Override
    public void unbind() {
        HomePage target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any second unbind call throw instead of repeating.
        this.target = null;

        target.toolbar = null;
        target.progressBar = null;
        target.startTrial = null;
        target.scrollView = null;
    }
}
