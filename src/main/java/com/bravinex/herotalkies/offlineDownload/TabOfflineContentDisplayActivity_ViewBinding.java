/*
 * Binds the activity's annotated view fields to views found by id in source, checking that each is
 * present and of the expected type, and clears them again on unbind. The pager is not bound here;
 * the activity looks it up itself in onCreate.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.PagerTabStrip;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class TabOfflineContentDisplayActivity_ViewBinding implements Unbinder {
  private TabOfflineContentDisplayActivity target;

  @UiThread
  public TabOfflineContentDisplayActivity_ViewBinding(TabOfflineContentDisplayActivity target,
      View source) {
    this.target = target;

    // Each lookup names its field in the message, so a layout lacking one of these ids fails at
    // binding time with that field's name.
    target.backArrow = Utils.findRequiredViewAsType(source, R.id.ivArrowBack, "field 'backArrow'", ImageView.class);
    target.emptyView = Utils.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.spaceprogress = Utils.findRequiredViewAsType(source, R.id.spaceprogress, "field 'spaceprogress'", ProgressBar.class);
    target.spaceprogressMessage = Utils.findRequiredViewAsType(source, R.id.spaceprogressMessage, "field 'spaceprogressMessage'", TextView.class);
    target.bottomBarHolder = Utils.findRequiredView(source, R.id.bottomBarHolder, "field 'bottomBarHolder'");
    target.pager_title_strip = Utils.findRequiredViewAsType(source, R.id.pager_title_strip, "field 'pager_title_strip'", PagerTabStrip.class);
    target.ivSort = Utils.findRequiredView(source, R.id.ivSort, "field 'ivSort'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TabOfflineContentDisplayActivity target = this.target;
    // A second unbind throws, since target is set to null on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backArrow = null;
    target.emptyView = null;
    target.spaceprogress = null;
    target.spaceprogressMessage = null;
    target.bottomBarHolder = null;
    target.pager_title_strip = null;
    target.ivSort = null;
  }
}
