/*
 * Stand-in for the Brightcove player SDK's BrightcoveClosedCaptioningManager: the caption style in
 * force for the app.
 */
package com.brightcove.player.management;

import android.content.Context;

import com.brightcove.player.captioning.BrightcoveCaptionStyle;

public class BrightcoveClosedCaptioningManager {

    private static BrightcoveClosedCaptioningManager instance;

    private BrightcoveCaptionStyle style;

    public static synchronized BrightcoveClosedCaptioningManager getInstance(Context context) {
        if (instance == null) {
            instance = new BrightcoveClosedCaptioningManager();
        }
        return instance;
    }

    public void setStyle(BrightcoveCaptionStyle style) {
        this.style = style;
    }
}
