/*
 * Connects SpotlightFragment's overlay image and tag text fields to the views with the same ids in
 * its layout, and nulls both on unbind; a missing id or wrong view class fails at construction.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class SpotlightFragment_ViewBinding implements Unbinder {
  private SpotlightFragment target;

  @UiThread
  public SpotlightFragment_ViewBinding(SpotlightFragment target, View source) {
    this.target = target;

    target.ivSpotlightOverlay = Utils.findRequiredViewAsType(source, R.id.ivSpotlightOverlay, "field 'ivSpotlightOverlay'", ImageView.class);
    target.tvSpotlightTag = Utils.findRequiredViewAsType(source, R.id.tvSpotlightTag, "field 'tvSpotlightTag'", TextView.class);
  }

  @Override
  public void unbind() {
    SpotlightFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivSpotlightOverlay = null;
    target.tvSpotlightTag = null;
  }
}
