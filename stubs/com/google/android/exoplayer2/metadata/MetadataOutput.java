/*
 * Stand-in for ExoPlayer v2's metadata output. The stand-in player reads no metadata, so it
 * reports nothing here.
 */
package com.google.android.exoplayer2.metadata;

public interface MetadataOutput {
}
