/*
 * Generated ButterKnife binder for FilterActorsFragment: it fills the recycler field from the
 * inflated view's rvYear and sets it back to null on unbind.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class FilterActorsFragment_ViewBinding implements Unbinder {
  private FilterActorsFragment target;

  @UiThread
  public FilterActorsFragment_ViewBinding(FilterActorsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvYear, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FilterActorsFragment target = this.target;
    // The target is dropped on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
