/*
 * Stand-in for ExoPlayer v1's BehindLiveWindowException (ExoPlayer v1 is not served): playback
 * fell behind a live stream's window.
 */
package com.google.android.exoplayer;

import java.io.IOException;

public class BehindLiveWindowException extends IOException {

    public BehindLiveWindowException() {
        super();
    }

    public BehindLiveWindowException(String message) {
        super(message);
    }
}
