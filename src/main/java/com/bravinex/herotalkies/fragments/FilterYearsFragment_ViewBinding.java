/*
 * Connects FilterYearsFragment's mRecyclerView to the rvYear view: the constructor looks it up in
 * the given view and fails if it is missing or not a RecyclerView, and unbind nulls the field.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class FilterYearsFragment_ViewBinding implements Unbinder {
  private FilterYearsFragment target;

  @UiThread
  public FilterYearsFragment_ViewBinding(FilterYearsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvYear, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterYearsFragment target = this.target;
    // A second unbind call throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
