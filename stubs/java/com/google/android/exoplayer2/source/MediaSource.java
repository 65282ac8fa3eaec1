package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Stand-in for ExoPlayer (not served here): the members the app calls; it decodes nothing. */
public interface MediaSource {
    /** Reads the start of the media; throws when it cannot be had. */
    void load() throws IOException;
}
