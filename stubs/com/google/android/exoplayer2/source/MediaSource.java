/*
 * Stand-in for ExoPlayer v2's MediaSource: something the player can prepare.
 */
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
