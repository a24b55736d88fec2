/*
 * Stand-in for ExoPlayer v2's TransferListener.
 */
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
