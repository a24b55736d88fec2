/*
 * Connects AddToPlaylistFragment's five view fields to views found in a source view, then releases
 * them. The constructor looks up each id as a required view of the expected type and writes it
 * into the fragment. unbind sets the same fields back to null and clears its own target, so it may
 * run once per binding.
 */
package com.bravinex.herotalkies.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.wang.avi.AVLoadingIndicatorView;

public class AddToPlaylistFragment_ViewBinding implements Unbinder {
  private AddToPlaylistFragment target;

  @UiThread
  public AddToPlaylistFragment_ViewBinding(AddToPlaylistFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name appears in that error message.
    target.lvPlaylists = Utils.findRequiredViewAsType(source, R.id.lvPlaylists, "field 'lvPlaylists'", ListView.class);
    target.closeDetails = Utils.findRequiredViewAsType(source, R.id.closeDetails, "field 'closeDetails'", ImageView.class);
    target.btCreateNewPlaylist = Utils.findRequiredViewAsType(source, R.id.btCreateNewPlaylist, "field 'btCreateNewPlaylist'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", AVLoadingIndicatorView.class);
    target.tvLabelOr = Utils.findRequiredViewAsType(source, R.id.tvLabelOr, "field 'tvLabelOr'", TextView.class);
  }

  @Override
  public void unbind() {
    AddToPlaylistFragment target = this.target;
    // A second call finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvPlaylists = null;
    target.closeDetails = null;
    target.btCreateNewPlaylist = null;
    target.progressBar = null;
    target.tvLabelOr = null;
  }
}
