/*
 * Builds a list dialog from the track groups mapped to one renderer and turns the tapped row into
 * a selection override on the shared track selector, or clears that renderer's overrides. The
 * labels and choices lists are filled in step, so a row index maps straight to its (group, track)
 * pair. The click listener reads both lists after showDialog has returned, which is why they are
 * final locals captured by the anonymous listener.
 */
package com.bravinex.herotalkies.htplayer.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.bravinex.herotalkies.htplayer.FormatLabels;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.ArrayList;

/**
 * Lets the user pick one of the tracks that the track selector offers for a renderer (the quality
 * button of VideoPlayerFragment), or "Auto" to let the adaptive selection choose again.
 */
public class TrackSelectionDialog {

    private final DefaultTrackSelector trackSelector;
    private final TrackSelection.Factory adaptiveTrackSelectionFactory;

    public TrackSelectionDialog(DefaultTrackSelector trackSelector, TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.trackSelector = trackSelector;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    /**
     * The same trackGroups array read here is handed back to setSelectionOverride, so trackInfo
     * must be the mapping current for this rendererIndex when the dialog is built.
     */
    public void showDialog(Activity activity, String title, MappingTrackSelector.MappedTrackInfo trackInfo, final int rendererIndex) {
        final TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
        // Entry 0 is "Auto"; each later entry is one (group, track) pair.
        final ArrayList<int[]> choices = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        labels.add("Auto");
        // The null at index 0 marks "Auto", so a click on row 0 clears overrides instead of
        // setting one.
        choices.add(null);
        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup group = trackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                // Rows follow groups in order, then tracks within a group; for example two groups
                // of three tracks give 1 + 6 = 7 rows, and row 5 is group 1, track 1.
                labels.add(FormatLabels.describeFormat(group.getFormat(trackIndex)));
                choices.add(new int[]{groupIndex, trackIndex});
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] choice = choices.get(which);
                        if (choice == null) {
                            trackSelector.clearSelectionOverrides(rendererIndex);
                        } else {
                            // Pins the chosen track of the chosen group for this renderer until a
                            // later "Auto" click clears it.
                            trackSelector.setSelectionOverride(rendererIndex, trackGroups,
                                    new MappingTrackSelector.SelectionOverride(adaptiveTrackSelectionFactory, choice[0], choice[1]));
                        }
                    }
                })
                .show();
    }
}
