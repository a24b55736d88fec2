/*
 * Stand-in for ExoPlayer v2's DefaultDataSourceFactory: local reads plus the given HTTP factory.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, TransferListener<?> listener, DataSource.Factory baseDataSourceFactory) {
    }
}
