/*
 * Connects MoreFragment's list, spinner and trial-button fields to views in an inflated layout.
 * The constructor looks up each field by id as a required view of the given type and assigns it to
 * the target. unbind nulls those fields and drops the target.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class MoreFragment_ViewBinding implements Unbinder {
    private MoreFragment target;

    @UiThread
    public MoreFragment_ViewBinding(MoreFragment target, View source) {
        this.target = target;

        target.listView = Utils.findRequiredViewAsType(source, R.id.listViewMoreFragment, "field 'listView'", ListView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbSignOutProgress, "field 'progressBar'", AVLoadingIndicatorView.class);
        target.startTrial=Utils.findRequiredViewAsType(source,R.id.startTrial,"field 'startTrial'",Button.class);
    }

    @Override
    public void unbind() {
        MoreFragment target = this.target;
        // A second unbind finds the target already null and throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.listView = null;
        target.progressBar = null;
        target.startTrial =null;
    }
}
