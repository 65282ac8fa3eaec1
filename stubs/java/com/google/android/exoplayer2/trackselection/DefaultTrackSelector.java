package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer (not served here): the members the app calls; it decodes nothing. */
public class DefaultTrackSelector extends TrackSelector {
    public DefaultTrackSelector() {
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
