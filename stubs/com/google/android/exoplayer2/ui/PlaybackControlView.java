/*
 * Stand-in for ExoPlayer v2's PlaybackControlView: the controls over the player. They come from a
 * layout; views are matched by the id names "exo_play", "exo_pause", "exo_progress",
 * "exo_position" and "exo_duration" in the app's resources. Shown controls hide after 5 s while
 * playing; the visibility listener hears each change.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Locale;

/**
 * Shows play and pause buttons, a time bar and position and duration texts for a SimpleExoPlayer,
 * refreshing them every 500 ms only while visible, and hides 5 s after show() only if the player
 * is set to play; unlike ExoPlayer's control view, this stub registers no listener on the player,
 * so the views change only through that poll, show() or setPlayer().
 */
public class PlaybackControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private static final long HIDE_MS = 5000;
    private static final long UPDATE_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;
    private View playButton;
    private View pauseButton;
    private DefaultTimeBar timeBar;
    private TextView positionView;
    private TextView durationView;

    private final Runnable hideAction = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.getPlayWhenReady()) {
                hide();
            }
        }
    };

    private final Runnable updateAction = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isVisible()) {
                handler.postDelayed(this, UPDATE_MS);
            }
        }
    };

    /**
     * Unlike ExoPlayer's control view, which takes a context and attributes and always inflates a
     * controller layout, this stub takes the layout id directly and inflates nothing when it is 0.
     */
    public PlaybackControlView(Context context, int layoutId) {
        super(context);
        if (layoutId != 0) {
            LayoutInflater.from(context).inflate(layoutId, this);
        }
        bindViews();
    }

    /** Looks up the control views again, e.g. after children were added from a layout. */
    void bindViews() {
        playButton = findNamed("exo_play");
        pauseButton = findNamed("exo_pause");
        View bar = findNamed("exo_progress");
        timeBar = bar instanceof DefaultTimeBar ? (DefaultTimeBar) bar : null;
        View position = findNamed("exo_position");
        positionView = position instanceof TextView ? (TextView) position : null;
        View duration = findNamed("exo_duration");
        durationView = duration instanceof TextView ? (TextView) duration : null;
        OnClickListener toggle = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) {
                    if (player.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                        player.seekTo(0);
                    }
                    boolean play;
                    if (pauseButton == null) {
                        play = !player.getPlayWhenReady(); // one button toggles
                    } else {
                        play = v == playButton;
                    }
                    player.setPlayWhenReady(play);
                }
                show();
            }
        };
        if (playButton != null) {
            playButton.setOnClickListener(toggle);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(toggle);
        }
    }

    private View findNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        updateProgress();
        if (player != null && isVisible()) {
            show(); // controls already on screen follow the new player's position
        }
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    public boolean isVisible() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        if (!isVisible()) {
            setVisibility(VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(VISIBLE);
            }
        }
        updateProgress();
        handler.removeCallbacks(updateAction);
        handler.postDelayed(updateAction, UPDATE_MS);
        handler.removeCallbacks(hideAction);
        handler.postDelayed(hideAction, HIDE_MS);
    }

    public void hide() {
        handler.removeCallbacks(hideAction);
        handler.removeCallbacks(updateAction);
        if (isVisible()) {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(GONE);
            }
        }
    }

    private void updateProgress() {
        long position = player == null ? 0 : player.getCurrentPosition();
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        if (timeBar != null) {
            timeBar.setPosition(position);
            timeBar.setDuration(duration == C.TIME_UNSET ? 0 : duration);
        }
        if (positionView != null) {
            positionView.setText(format(position));
        }
        if (durationView != null) {
            durationView.setText(duration == C.TIME_UNSET ? "--:--" : format(duration));
        }
        boolean playing = player != null && player.getPlayWhenReady();
        if (playButton != null && pauseButton != null) {
            playButton.setVisibility(playing ? GONE : VISIBLE);
            pauseButton.setVisibility(playing ? VISIBLE : GONE);
        }
    }

    private static String format(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        long hours = seconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60)
                : String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
