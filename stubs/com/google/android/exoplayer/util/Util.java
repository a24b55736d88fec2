/*
 * Stand-in for ExoPlayer v1's Util: the one helper the app calls.
 */
package com.google.android.exoplayer.util;

public final class Util {

    private Util() {
    }

    /** 0, 1, ..., length - 1. */
    public static int[] firstIntegersArray(int length) {
        int[] values = new int[length];
        for (int i = 0; i < length; i++) {
            values[i] = i;
        }
        return values;
    }
}
