/*
 * Stand-in for ExoPlayer v2's SimpleExoPlayerView: a frame holding a subtitle view and the
 * playback controls. The controls come from the layout named by the "controller_layout_id"
 * attribute, or from the view's own children in the layout. Media keys drive the player: play,
 * pause, play/pause, fast forward and rewind (15 s).
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Holds a subtitle view and a control view, moves children declared inside it in a layout into the
 * controls, and maps media keys to the player; unlike ExoPlayer's view, it has no surface or
 * shutter, so no video is drawn.
 */
public class SimpleExoPlayerView extends FrameLayout {

    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";
    private static final long SEEK_STEP_MS = 15000;

    private final SubtitleView subtitleView;
    private final PlaybackControlView controller;
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int layoutId = attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, "controller_layout_id", 0);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlaybackControlView(context, layoutId);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // children written inside this view in a layout become part of the controls
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            controller.addView(child);
        }
        controller.bindViews();
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void showController() {
        controller.show();
    }

    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        if (player == null || event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                player.setPlayWhenReady(!player.getPlayWhenReady());
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                player.setPlayWhenReady(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                player.setPlayWhenReady(false);
                return true;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                player.seekTo(player.getCurrentPosition() + SEEK_STEP_MS);
                return true;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                // Rewind steps back 15 s here, while ExoPlayer's control view defaults to 5 s for
                // rewind and 15 s for fast forward.
                player.seekTo(Math.max(0, player.getCurrentPosition() - SEEK_STEP_MS));
                return true;
            default:
                return false;
        }
    }
}
