/*
 * Stand-in for ExoPlayer v2's DefaultBandwidthMeter. The stand-in player transfers no media, so
 * there is nothing to measure.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {
}
