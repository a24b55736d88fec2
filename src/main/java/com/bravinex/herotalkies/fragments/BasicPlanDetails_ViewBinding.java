/*
 * Connects BasicPlanDetails' three price views and progress indicator to views found in a source
 * view, and clears them again. The constructor requires each id to exist with the expected type.
 * unbind nulls the fields and its own target, so it works only once per binding.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class BasicPlanDetails_ViewBinding implements Unbinder {
  private BasicPlanDetails target;

  @UiThread
  public BasicPlanDetails_ViewBinding(BasicPlanDetails target, View source) {
    this.target = target;

    target.tvBasicPrice = Utils.findRequiredViewAsType(source, R.id.tvBasicPrice, "field 'tvBasicPrice'", TextView.class);
    target.tvStandardPrice = Utils.findRequiredViewAsType(source, R.id.tvStandardPrice, "field 'tvStandardPrice'", TextView.class);
    target.tvFamilyPrice = Utils.findRequiredViewAsType(source, R.id.tvFamilyPrice, "field 'tvFamilyPrice'", TextView.class);
    target.pbBasicProgress = Utils.findRequiredViewAsType(source, R.id.pbBasicProgress, "field 'pbBasicProgress'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    BasicPlanDetails target = this.target;
    // A repeat call finds target already cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvBasicPrice = null;
    target.tvStandardPrice = null;
    target.tvFamilyPrice = null;
    target.pbBasicProgress = null;
  }
}
