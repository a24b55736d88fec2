/*
 * Stand-in for ExoPlayer v2's BandwidthMeter.
 */
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {
}
