/*
 * Stand-in for ExoPlayer v2's AudioRendererEventListener. The stand-in player has no audio
 * renderer, so it reports nothing here.
 */
package com.google.android.exoplayer2.audio;

public interface AudioRendererEventListener {
}
