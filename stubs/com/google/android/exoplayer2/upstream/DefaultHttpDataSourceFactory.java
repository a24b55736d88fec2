/*
 * Stand-in for ExoPlayer v2's DefaultHttpDataSourceFactory (the stand-in player makes its own
 * HTTP reads).
 */
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<?> listener) {
    }
}
