/*
 * Stand-in for ExoPlayer v2's ExtractorsFactory.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
