/*
 * Stand-in for ExoPlayer v2's AdaptiveMediaSourceEventListener (load events of adaptive sources;
 * the stand-in player reports none).
 */
package com.google.android.exoplayer2.source;

public interface AdaptiveMediaSourceEventListener {
}
