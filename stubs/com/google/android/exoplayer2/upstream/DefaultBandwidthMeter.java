/*
 * Stand-in for ExoPlayer v2's DefaultBandwidthMeter. The stand-in player transfers no media, so
 * there is never an estimate.
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    @Override
    public long getBitrateEstimate() {
        return NO_ESTIMATE;
    }
}
