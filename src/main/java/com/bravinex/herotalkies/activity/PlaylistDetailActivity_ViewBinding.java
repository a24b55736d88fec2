/*
 * Binds PlaylistDetailActivity's eighteen view fields in one pass when the binding is constructed,
 * and reverses that pass in unbind. The target field is the only state shared between the two
 * calls. Construction must come first, and unbind may run only once; a second call finds the
 * target cleared and throws. Any field the activity reads must be bound here, because this class
 * fills the fields nowhere else.
 */
package com.bravinex.herotalkies.activity;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;
import com.mikepenz.iconics.view.IconicsImageView;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * Assigns each bound field of PlaylistDetailActivity from the given root view, and clears them
 * again on unbind. Every lookup throws if its id is missing from the layout or the view's class
 * does not match the field type.
 */
public class PlaylistDetailActivity_ViewBinding implements Unbinder {
    /**
     * The activity being bound. It is non-null until unbind, which sets it to null as the sign
     * that the bindings are cleared.
     */
    private PlaylistDetailActivity target;

    /**
     * Must run on the UI thread because it reads the view tree. Lookups run in order, so a missing
     * id or a wrong view class throws partway through and leaves the earlier fields set.
     */
    @UiThread
    public PlaylistDetailActivity_ViewBinding(PlaylistDetailActivity target, View source) {
        this.target = target;

        target.btPlayAll = Utils.findRequiredViewAsType(source, R.id.btPlayAll, "field 'btPlayAll'", Button.class);
        target.buttonHolder = Utils.findRequiredViewAsType(source, R.id.buttonHolder, "field 'buttonHolder'", LinearLayout.class);
        target.rvPlaylistTracks = Utils.findRequiredViewAsType(source, R.id.rvPlaylistTracks, "field 'rvPlaylistTracks'", RecyclerView.class);
        // toolbarTitle is bound to the tvTitle id and progressBar to the progress_bar id. Here the
        // field names and the ids differ, so a layout change must keep those ids.
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'toolbarTitle'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", AVLoadingIndicatorView.class);
        target.rlActions = Utils.findRequiredViewAsType(source, R.id.rlActions, "field 'rlActions'", RelativeLayout.class);
        target.rlButtonContainer = Utils.findRequiredViewAsType(source, R.id.rlButtonContainer, "field 'rlButtonContainer'", RelativeLayout.class);
        // The hidden containers and the add, rename, delete and cancel views are all required. The
        // layout must include them even while they are not shown, or binding throws.
        target.rlHiddenViewContainer = Utils.findRequiredViewAsType(source, R.id.rlHiddenViewContainer, "field 'rlHiddenViewContainer'", RelativeLayout.class);
        target.rlHiddenPlaylistOptionContainer = Utils.findRequiredViewAsType(source, R.id.rlHiddenPlaylistOptionContainer, "field 'rlHiddenPlaylistOptionContainer'", RelativeLayout.class);
        target.llMoreOptions = Utils.findRequiredViewAsType(source, R.id.llMoreOptions, "field 'llMoreOptions'", LinearLayout.class);
        target.tvHiddenPlaylistTitle = Utils.findRequiredViewAsType(source, R.id.tvHiddenPlaylistTitle, "field 'tvHiddenPlaylistTitle'", TextView.class);
        target.ivPlaylistHiddenAdd = Utils.findRequiredViewAsType(source, R.id.ivPlaylistHiddenAdd, "field 'ivPlaylistHiddenAdd'", IconicsImageView.class);
        target.tvPlaylistHiddenAdd = Utils.findRequiredViewAsType(source, R.id.tvPlaylistHiddenAdd, "field 'tvPlaylistHiddenAdd'", TextView.class);
        target.ivPlaylistHiddenRename = Utils.findRequiredViewAsType(source, R.id.ivPlaylistHiddenRename, "field 'ivPlaylistHiddenRename'", IconicsImageView.class);
        target.tvPlaylistHiddenRename = Utils.findRequiredViewAsType(source, R.id.tvPlaylistHiddenRename, "field 'tvPlaylistHiddenRename'", TextView.class);
        target.ivPlaylistHiddenDelete = Utils.findRequiredViewAsType(source, R.id.ivPlaylistHiddenDelete, "field 'ivPlaylistHiddenDelete'", IconicsImageView.class);
        target.tvPlaylistHiddenDelete = Utils.findRequiredViewAsType(source, R.id.tvPlaylistHiddenDelete, "field 'tvPlaylistHiddenDelete'", TextView.class);
        // The lookup uses the id tvPlaylistHiddenCancel, not the field name
        // tvPlalylistHiddenCancel; renaming either one means changing this line.
        target.tvPlalylistHiddenCancel = Utils.findRequiredViewAsType(source, R.id.tvPlaylistHiddenCancel, "field 'tvPlalylistHiddenCancel'", TextView.class);
    }

    /**
     * Clears the target reference before the fields, so a repeated call throws rather than nulling
     * an already unbound activity.
     */
    @Override
    public void unbind() {
        PlaylistDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field drops the activity's references to the views; the activity must not
        // use these fields after unbind.
        target.btPlayAll = null;
        target.buttonHolder = null;
        target.rvPlaylistTracks = null;
        target.toolbarTitle = null;
        target.progressBar = null;
        target.rlActions = null;
        target.rlButtonContainer = null;
        target.rlHiddenViewContainer = null;
        target.rlHiddenPlaylistOptionContainer = null;
        target.llMoreOptions = null;
        target.tvHiddenPlaylistTitle = null;
        target.ivPlaylistHiddenAdd = null;
        target.tvPlaylistHiddenAdd = null;
        target.ivPlaylistHiddenRename = null;
        target.tvPlaylistHiddenRename = null;
        target.ivPlaylistHiddenDelete = null;
        target.tvPlaylistHiddenDelete = null;
        target.tvPlalylistHiddenCancel = null;
    }
}
