/*
 * Stand-in for AmazonQuirks of Amazon's ExoPlayer port (not served): whether the device is a
 * first-generation Fire TV box or stick, told by its maker and model.
 */
package com.google.android.exoplayer2.util;

import android.os.Build;

public final class AmazonQuirks {

    private AmazonQuirks() {
    }

    public static boolean isFireTVGen1Family() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER)
                && ("AFTB".equals(Build.MODEL) || "AFTM".equals(Build.MODEL));
    }
}
