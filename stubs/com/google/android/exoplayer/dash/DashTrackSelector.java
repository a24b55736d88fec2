/*
 * Stand-in for ExoPlayer v1's DashTrackSelector: picks the tracks of a DASH period and reports
 * them to an Output.
 */
package com.google.android.exoplayer.dash;

import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;

public interface DashTrackSelector {

    interface Output {
        void adaptiveTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex,
                int[] representationIndices);
    }

    void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output) throws MediaCodecUtil.DecoderQueryException;
}
