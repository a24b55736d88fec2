/*
 * Stand-in for ExoPlayer v1's MediaCodecUtil: only its DecoderQueryException, which the app's
 * track selector declares.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public final class MediaCodecUtil {

    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends IOException {

        public DecoderQueryException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
