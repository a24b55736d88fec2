/*
 * Stand-in for ExoPlayer v2's MappingTrackSelector: the mapped track info of the prepared source
 * and the user's selection overrides per renderer. The stand-in player exposes no tracks, so once
 * a source is ready every renderer has an empty TrackGroupArray and reports
 * RENDERER_SUPPORT_NO_TRACKS.
 */
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;

import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class MappingTrackSelector extends TrackSelector {

    private MappedTrackInfo currentMappedTrackInfo;
    private final SparseArray<SelectionOverride> overrides = new SparseArray<>();

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    /** Called by the stand-in player when a source is ready (false when it stops). */
    public final void onSourceReady(boolean ready) {
        currentMappedTrackInfo = ready ? new MappedTrackInfo() : null;
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        overrides.put(rendererIndex, override);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        overrides.remove(rendererIndex);
    }

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    public static final class MappedTrackInfo {

        public static final int RENDERER_SUPPORT_NO_TRACKS = 0;
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;
        public static final int RENDERER_SUPPORT_EXCEEDS_CAPABILITIES_TRACKS = 2;
        public static final int RENDERER_SUPPORT_PLAYABLE_TRACKS = 3;

        MappedTrackInfo() {
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return TrackGroupArray.EMPTY;
        }

        public int getTrackTypeRendererSupport(int trackType) {
            return RENDERER_SUPPORT_NO_TRACKS;
        }
    }
}
