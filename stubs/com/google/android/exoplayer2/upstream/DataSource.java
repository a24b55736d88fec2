/*
 * Stand-in for ExoPlayer v2's DataSource and its Factory (the stand-in player reads its sources
 * itself, so a factory only names where data would come from).
 */
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
