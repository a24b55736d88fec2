/*
 * Intercepts key releases of the media next and previous keys and clicks the matching playlist
 * button, so the key goes through the same enabled check the button's click applies. Every other
 * key, and these two before setPlaylistControllers has run, go to the base view unchanged.
 */
package com.bravinex.herotalkies.htplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.brightcove.player.view.BaseVideoView;

/**
 * The phone player's video view (fragment_video). Once VideoPlayerFragment2 hands it the playlist
 * buttons, the media "next" and "previous" keys act as those buttons do.
 */
public class HTBaseVideoView extends BaseVideoView {

    private NextVideoButtonController nextController;
    private PreviousVideoButtonController previousController;

    public HTBaseVideoView(Context context) {
        super(context);
    }

    public HTBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaylistControllers(NextVideoButtonController nextController, PreviousVideoButtonController previousController) {
        this.nextController = nextController;
        this.previousController = previousController;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the release acts, so one press gives one click; the matching key-down still goes to
        // the base view.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT && nextController != null) {
                // performClick returns true when a click listener ran, which marks the event as
                // handled.
                return nextController.getButton().performClick();
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS && previousController != null) {
                return previousController.getButton().performClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
