/*
 * Stand-in for ExoPlayer v1's DASH Representation: one encoding of an adaptation set.
 */
package com.google.android.exoplayer.dash.mpd;

public class Representation {

    public final String id;
    public final int bitrate;

    public Representation(String id, int bitrate) {
        this.id = id;
        this.bitrate = bitrate;
    }
}
