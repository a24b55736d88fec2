/*
 * Gives audio adaptation sets adaptive treatment before the wrapped selector runs. A first pass
 * stops at the first audio set that has more than one representation. Only if one is found does a
 * second pass report every audio set, single-representation ones included, with all of its
 * representation indices. The wrapped selector is then called with the same arguments whatever
 * happened.
 */
package com.brightcove.player.render;

import android.support.annotation.NonNull;

import com.google.android.exoplayer.MediaCodecUtil;
import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.util.Util;

/**
 * Adds every audio adaptation set as an adaptive track when any audio set has
 * more than one representation, then delegates to the wrapped selector.
 */

public class DashAudioTrackSelector implements DashTrackSelector {

    /**
     * Wrapped selector, set once in the constructor and called at the end of every selectTracks.
     */
    private DashTrackSelector a;

    public DashAudioTrackSelector(DashTrackSelector delegate) {
        this.a = delegate;
    }

    @Override
    public void selectTracks(MediaPresentationDescription manifest, int periodIndex, Output output)
            throws MediaCodecUtil.DecoderQueryException {
        Period period = manifest.getPeriod(periodIndex);
        boolean foundAdaptiveAudioAdaptationSet = false;
        for(AdaptationSet adaptationSet : period.adaptationSets) {
            if (a(adaptationSet) && adaptationSet.representations.size() > 1) {
                foundAdaptiveAudioAdaptationSet = true;
                break;
            }
        }

        if (foundAdaptiveAudioAdaptationSet) {
            for (int i = 0; i < period.adaptationSets.size(); i++) {
                AdaptationSet adaptationSet = period.adaptationSets.get(i);
                if (a(adaptationSet)) {
                    // The adaptation set index is its position in the period's list; for a set
                    // with 3 representations, firstIntegersArray gives {0, 1, 2}.
                    output.adaptiveTrack(manifest, periodIndex, i,
                            Util.firstIntegersArray(adaptationSet.representations.size()));
                }
            }
        }

        a.selectTracks(manifest, periodIndex, output);
    }

    private boolean a(@NonNull AdaptationSet adaptationSet) {
        return adaptationSet.type == AdaptationSet.TYPE_AUDIO;
    }
}
