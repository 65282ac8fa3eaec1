package com.google.android.exoplayer2.audio;

/** Stand-in for ExoPlayer's audio attributes (not served here): the sink takes them and uses none. */
public final class AudioAttributes {
}
