package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer (not served here): the members the app calls; it decodes nothing. */
public interface BandwidthMeter {
}
