/*
 * Stand-in for ExoPlayer v1's MediaPresentationDescription: a DASH manifest's periods.
 */
package com.google.android.exoplayer.dash.mpd;

import java.util.Collections;
import java.util.List;

public class MediaPresentationDescription {

    private final List<Period> periods;

    public MediaPresentationDescription(List<Period> periods) {
        this.periods = periods == null ? Collections.<Period>emptyList() : periods;
    }

    public Period getPeriod(int index) {
        return periods.get(index);
    }
}
