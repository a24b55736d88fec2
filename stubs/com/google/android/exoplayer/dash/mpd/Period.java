/*
 * Stand-in for ExoPlayer v1's DASH Period: its adaptation sets.
 */
package com.google.android.exoplayer.dash.mpd;

import java.util.Collections;
import java.util.List;

public class Period {

    public final List<AdaptationSet> adaptationSets;

    public Period(List<AdaptationSet> adaptationSets) {
        this.adaptationSets = adaptationSets == null ? Collections.<AdaptationSet>emptyList() : adaptationSets;
    }
}
