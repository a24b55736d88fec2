package com.bravinex.herotalkies.htplayer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A swipe overlay text (volume percent, seek position): showText shows it and it hides itself
 * again once no new text has come for a moment.
 */
public class AutoHideTextView extends TextView {

    private static final long HIDE_DELAY_MS = 1500;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(View.GONE);
        }
    };

    public AutoHideTextView(Context context) {
        super(context);
    }

    public AutoHideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoHideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showText(String text) {
        setText(text);
        setVisibility(View.VISIBLE);
        removeCallbacks(hide);
        postDelayed(hide, HIDE_DELAY_MS);
    }
}
