/*
 * Connects eight view fields of a SearchFragment to views of its inflated layout by resource id,
 * and releases them in unbind, which throws if called twice. Every lookup is required and typed,
 * so a missing id or a view of another class fails during construction on the UI thread.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class SearchFragment_ViewBinding implements Unbinder {
  private SearchFragment target;

  @UiThread
  public SearchFragment_ViewBinding(SearchFragment target, View source) {
    this.target = target;

    target.toolbar_search = Utils.findRequiredViewAsType(source, R.id.toolbar_search, "field 'toolbar_search'", Toolbar.class);
    target.ivArrowBack = Utils.findRequiredViewAsType(source, R.id.ivArrowBack, "field 'ivArrowBack'", ImageView.class);
    // Field names do not always follow the ids: searchProgress comes from pbSearchProgress and
    // scrollView from scroll_search, so renaming an id means editing these lookups.
    target.searchProgress = Utils.findRequiredViewAsType(source, R.id.pbSearchProgress, "field 'searchProgress'", ProgressBar.class);
    target.ivSpinnerDownArrow = Utils.findRequiredViewAsType(source, R.id.ivSpinnerDownArrow, "field 'ivSpinnerDownArrow'", ImageView.class);
    target.rlWhenPressed = Utils.findRequiredViewAsType(source, R.id.rlWhenPressed, "field 'rlWhenPressed'", RelativeLayout.class);
    target.tvNoResults = Utils.findRequiredViewAsType(source, R.id.tvNoResults, "field 'tvNoResults'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_search, "field 'scrollView'", ScrollView.class);
    target.cl_search_fragment = Utils.findRequiredViewAsType(source, R.id.cl_search_fragment, "field 'cl_search_fragment'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes the binding single-use.
    this.target = null;

    // Nulling each field drops the fragment's references to the old view tree once its view is
    // gone.
    target.toolbar_search = null;
    target.ivArrowBack = null;
    target.searchProgress = null;
    target.ivSpinnerDownArrow = null;
    target.rlWhenPressed = null;
    target.tvNoResults = null;
    target.scrollView = null;
    target.cl_search_fragment = null;
  }
}
