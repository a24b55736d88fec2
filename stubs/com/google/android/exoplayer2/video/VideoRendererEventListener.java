/*
 * Stand-in for ExoPlayer v2's VideoRendererEventListener. The stand-in player has no video
 * renderer, so it reports nothing here.
 */
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
