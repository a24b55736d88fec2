/*
 * Stand-in for ExoPlayer v1's DASH Period: its adaptation sets.
 */
package com.google.android.exoplayer.dash.mpd;

import java.util.Collections;
import java.util.List;

public class Period {

    public final String id;
    public final List<AdaptationSet> adaptationSets;

    public Period(String id, List<AdaptationSet> adaptationSets) {
        this.id = id;
        this.adaptationSets = adaptationSets == null ? Collections.<AdaptationSet>emptyList() : adaptationSets;
    }
}
