/*
 * Connects the view fields of HTDialogFragment to the views with matching ids in the inflated
 * dialog layout, and clears them again. The constructor fails on any id that is missing or whose
 * view is not the expected type, so the layout must contain all nine views. dialog_bg_layout and
 * manylayout are taken as plain View, while the others are cast to ImageView, TextView or Button.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class HTDialogFragment_ViewBinding implements Unbinder {
  private HTDialogFragment target;

  @UiThread
  public HTDialogFragment_ViewBinding(HTDialogFragment target, View source) {
    this.target = target;

    // Views are looked up in source, the root passed from ButterKnife.bind in onViewCreated.
    target.dialog_bg_layout = Utils.findRequiredView(source, R.id.dialog_bg_layout, "field 'dialog_bg_layout'");
    target.movie_image = Utils.findRequiredViewAsType(source, R.id.movie_image, "field 'movie_image'", ImageView.class);
    target.closeDetails = Utils.findRequiredViewAsType(source, R.id.closeDetails, "field 'closeDetails'", ImageView.class);
    target.title_text = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'title_text'", TextView.class);
    target.subtitle_text = Utils.findRequiredViewAsType(source, R.id.subtitle_text, "field 'subtitle_text'", TextView.class);
    target.bar_button = Utils.findRequiredViewAsType(source, R.id.bar_button, "field 'bar_button'", Button.class);
    target.manylayout = Utils.findRequiredView(source, R.id.manylayout, "field 'manylayout'");
    target.manyItem = Utils.findRequiredViewAsType(source, R.id.manyItem, "field 'manyItem'", ImageView.class);
    target.many_sub_text = Utils.findRequiredViewAsType(source, R.id.many_sub_text, "field 'many_sub_text'", TextView.class);
  }

  /**
   * Nulls every bound field so the fragment holds no view references after unbinding; it can run
   * only once per binding.
   */
  @Override
  @CallSuper
  public void unbind() {
    HTDialogFragment target = this.target;
    // A second unbind call throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialog_bg_layout = null;
    target.movie_image = null;
    target.closeDetails = null;
    target.title_text = null;
    target.subtitle_text = null;
    target.bar_button = null;
    target.manylayout = null;
    target.manyItem = null;
    target.many_sub_text = null;
  }
}
