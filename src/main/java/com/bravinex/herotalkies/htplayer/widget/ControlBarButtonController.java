package com.bravinex.herotalkies.htplayer.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;

import com.brightcove.player.mediacontroller.BrightcoveControlBar;
import com.brightcove.player.view.BaseVideoView;

/**
 * A button the player adds to the Brightcove control bar. It starts hidden; the fragment shows it
 * when the content needs it. The label is a FontAwesome glyph drawn with the given typeface.
 */
abstract class ControlBarButtonController {

    protected final BaseVideoView videoView;
    protected final Button button;

    ControlBarButtonController(Activity activity, BaseVideoView videoView, BrightcoveControlBar controlBar,
                               Typeface typeface, String label, boolean atStart) {
        this.videoView = videoView;
        button = new Button(activity);
        button.setTypeface(typeface);
        button.setText(label);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonClicked();
            }
        });
        if (atStart) {
            controlBar.addView(button, 0);
        } else {
            controlBar.addView(button);
        }
    }

    public Button getButton() {
        return button;
    }

    /**
     * A disabled button stays visible but dimmed, and its clicks do nothing.
     */
    public void setButtonEnabled(boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.3f);
    }

    public boolean isButtonEnabled() {
        return button.isEnabled();
    }

    protected abstract void onButtonClicked();
}
