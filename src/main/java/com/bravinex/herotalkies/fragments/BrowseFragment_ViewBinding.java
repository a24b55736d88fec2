/*
 * Generated ButterKnife binder that ButterKnife.bind finds for BrowseFragment: it fills the
 * fragment's recycler and start-trial fields from the inflated view and sets them back to null on
 * unbind.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class BrowseFragment_ViewBinding implements Unbinder {
    private BrowseFragment target;

    @UiThread
    public BrowseFragment_ViewBinding(BrowseFragment target, View source) {
        this.target = target;

        // Throws if the id is missing or the view is of another type; the quoted field name is
        // used in that error message.
        target.rvBrowseCards = Utils.findRequiredViewAsType(source, R.id.rvBrowseCards, "field 'rvBrowseCards'", RecyclerView.class);
        target.startTrial = Utils.findRequiredViewAsType(source, R.id.startTrial, "field 'startTrial'", Button.class);
    }

    @Override
    public void unbind() {
        BrowseFragment target = this.target;
        // Unbinding is one-shot: the target is dropped here, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvBrowseCards = null;
        target.startTrial = null;
    }
}
