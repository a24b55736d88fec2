/*
 * Stand-in for ExoPlayer v1's DASH Representation: one encoding of an adaptation set.
 */
package com.google.android.exoplayer.dash.mpd;

public class Representation {
}
