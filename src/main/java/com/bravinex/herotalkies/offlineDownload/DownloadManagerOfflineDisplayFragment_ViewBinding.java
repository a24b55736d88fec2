/*
 * Binds the fragment's RecyclerView and root view by id from an inflated view, and clears them
 * again on unbind.
 */
package com.bravinex.herotalkies.offlineDownload;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bravinex.herotalkies.R;

public class DownloadManagerOfflineDisplayFragment_ViewBinding implements Unbinder {
    private DownloadManagerOfflineDisplayFragment target;

    @UiThread
    public DownloadManagerOfflineDisplayFragment_ViewBinding(DownloadManagerOfflineDisplayFragment target, View source) {
        this.target = target;

        // Required lookups: a missing id or wrong view type fails here with the field name in the
        // message.
        target.rvRecyclerView = Utils.findRequiredViewAsType(source, R.id.rvRecyclerView, "field 'rvRecyclerView'", RecyclerView.class);
        target.rl_main = Utils.findRequiredView(source, R.id.rl_main, "field 'rl_main'");
    }

    @Override
    public void unbind() {
        DownloadManagerOfflineDisplayFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvRecyclerView = null;
        target.rl_main = null;
    }
}
