package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer (not served here): the members the app calls; it decodes nothing. */
public class DefaultExtractorsFactory {
}
