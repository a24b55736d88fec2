/*
 * Stand-in for ExoPlayer v2's RenderersFactory.
 */
package com.google.android.exoplayer2;

public interface RenderersFactory {
}
