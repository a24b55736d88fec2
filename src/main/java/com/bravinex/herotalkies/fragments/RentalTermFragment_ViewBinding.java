/*
 * Connects RentalTermFragment's textView field to the view with id textView in the inflated
 * layout, and nulls it again on unbind, which may run only once.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class RentalTermFragment_ViewBinding implements Unbinder {
  private RentalTermFragment target;

  @UiThread
  public RentalTermFragment_ViewBinding(RentalTermFragment target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
  }

  @Override
  public void unbind() {
    RentalTermFragment target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
  }
}
