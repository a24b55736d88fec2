/*
 * Stand-in for ExoPlayer v2's MimeTypes: the top-level type checks the app calls.
 */
package com.google.android.exoplayer2.util;

public final class MimeTypes {

    private MimeTypes() {
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }
}
