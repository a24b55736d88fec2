/*
 * Generated ButterKnife binder for BrowsePlaylistsFragment: it fills the fragment's recycler,
 * empty-message label and create button from the inflated view, and on unbind sets all three
 * fields back to null.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class BrowsePlaylistsFragment_ViewBinding implements Unbinder {
  private BrowsePlaylistsFragment target;

  @UiThread
  public BrowsePlaylistsFragment_ViewBinding(BrowsePlaylistsFragment target, View source) {
    this.target = target;

    // The view with id rvYear becomes mRecyclerView; each lookup throws if its view is missing or
    // of another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvYear, "field 'mRecyclerView'", RecyclerView.class);
    target.tvLabelNoPlaylistAvail = Utils.findRequiredViewAsType(source, R.id.tvLabelNoPlaylistAvail, "field 'tvLabelNoPlaylistAvail'", TextView.class);
    target.btCreateNewPlaylist = Utils.findRequiredViewAsType(source, R.id.btCreateNewPlaylist, "field 'btCreateNewPlaylist'", Button.class);
  }

  @Override
  public void unbind() {
    BrowsePlaylistsFragment target = this.target;
    // The target is dropped on the first call, so unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.tvLabelNoPlaylistAvail = null;
    target.btCreateNewPlaylist = null;
  }
}
