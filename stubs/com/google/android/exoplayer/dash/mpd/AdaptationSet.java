/*
 * Stand-in for ExoPlayer v1's DASH AdaptationSet: its type and representations.
 */
package com.google.android.exoplayer.dash.mpd;

import java.util.Collections;
import java.util.List;

/**
 * A null representations list becomes an empty one in this stub, unlike ExoPlayer v1, which
 * throws.
 */
public class AdaptationSet {

    public static final int TYPE_AUDIO = 1;

    public final int type;
    public final List<Representation> representations;

    public AdaptationSet(int type, List<Representation> representations) {
        this.type = type;
        this.representations = representations == null ? Collections.<Representation>emptyList() : representations;
    }
}
