/*
 * Holds the two long seek controllers and the live flag, and each of their setters reapplies the
 * button visibility, so the order in which the fragment calls them does not matter. Key releases
 * of fast-forward and rewind click those buttons when the content is not live. D-pad up emits the
 * sub content event while the flag allows it; the view itself never clears that flag, so the
 * caller must turn it off through setEventForSubcontentAvail.
 */
package com.bravinex.herotalkies.htplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.brightcove.player.view.BaseVideoView;

/**
 * The TV player's video view (fragment_tvvideo). The remote's fast-forward and rewind keys use the
 * long seek buttons that TvVideoFragment hands in, except for live content, which hides them.
 * D-pad up asks once for the sub content panel ("showSubContentFragment").
 */
public class TVBaseVideoView extends BaseVideoView {

    private SeekForwardController fastForwardFiveController;
    private SeekRewindController rewindFiveController;
    private boolean liveContent = false;
    private boolean eventForSubcontentAvail = true;

    public TVBaseVideoView(Context context) {
        super(context);
    }

    public TVBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFastForwardFiveContoller(SeekForwardController controller) {
        fastForwardFiveController = controller;
        updateLongSeekButtons();
    }

    public void setRewindFiveContoller(SeekRewindController controller) {
        rewindFiveController = controller;
        updateLongSeekButtons();
    }

    public void setLiveContent(boolean liveContent) {
        this.liveContent = liveContent;
        updateLongSeekButtons();
    }

    public void setEventForSubcontentAvail(boolean available) {
        eventForSubcontentAvail = available;
    }

    /**
     * A controller not yet set is skipped; it picks up the current live flag when its own setter
     * runs later.
     */
    private void updateLongSeekButtons() {
        int visibility = liveContent ? View.GONE : View.VISIBLE;
        if (fastForwardFiveController != null) {
            fastForwardFiveController.getButton().setVisibility(visibility);
        }
        if (rewindFiveController != null) {
            rewindFiveController.getButton().setVisibility(visibility);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                    // For live content or a missing controller the case falls through to break,
                    // and the key gets the base view's default handling.
                    if (!liveContent && fastForwardFiveController != null) {
                        return fastForwardFiveController.getButton().performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_REWIND:
                    if (!liveContent && rewindFiveController != null) {
                        return rewindFiveController.getButton().performClick();
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (eventForSubcontentAvail) {
                        // The event is not consumed here: it still goes on to super, so D-pad
                        // focus movement works as usual.
                        getEventEmitter().emit("showSubContentFragment");
                    }
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
