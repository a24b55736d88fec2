/*
 * Fills TrackContentsActivity's toolbar, listView and progressBar fields from the source view by
 * id, failing if any of them is missing or has the wrong type. unbind sets those fields back to
 * null.
 */
package com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class TrackContentsActivity_ViewBinding implements Unbinder {
  private TrackContentsActivity target;

  @UiThread
  public TrackContentsActivity_ViewBinding(TrackContentsActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar_home, "field 'toolbar'", Toolbar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.pbProgress, "field 'progressBar'", AVLoadingIndicatorView.class);
  }

  @Override
  public void unbind() {
    TrackContentsActivity target = this.target;
    // Because target is cleared first, a second unbind throws instead of clearing the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.listView = null;
    target.progressBar = null;
  }
}
