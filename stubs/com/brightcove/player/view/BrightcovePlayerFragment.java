/*
 * Stand-in for the Brightcove player SDK's BrightcovePlayerFragment: a platform fragment whose
 * subclass puts its BaseVideoView in baseVideoView before calling onCreateView. The view is
 * paused with the fragment and stopped when the fragment is destroyed.
 */
package com.brightcove.player.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BrightcovePlayerFragment extends Fragment {

    protected BaseVideoView baseVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (baseVideoView == null) {
            throw new IllegalStateException("baseVideoView must be set before onCreateView is called");
        }
        return baseVideoView;
    }

    public BaseVideoView getBaseVideoView() {
        return baseVideoView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (baseVideoView != null && baseVideoView.isPlaying()) {
            baseVideoView.pause();
        }
    }

    @Override
    public void onDestroy() {
        if (baseVideoView != null) {
            baseVideoView.stopPlayback();
        }
        super.onDestroy();
    }
}
