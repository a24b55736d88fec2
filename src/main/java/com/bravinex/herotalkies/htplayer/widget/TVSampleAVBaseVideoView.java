package com.bravinex.herotalkies.htplayer.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.brightcove.player.view.BaseVideoView;

/**
 * The video view of the TV sound sample (tv_fragment_sample_av_video). The sample only plays: the
 * view takes no focus, so the remote stays on the sound choice buttons, and the fragment hides its
 * control bar.
 */
public class TVSampleAVBaseVideoView extends BaseVideoView {

    public TVSampleAVBaseVideoView(Context context) {
        super(context);
        setFocusable(false);
    }

    public TVSampleAVBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(false);
    }
}
