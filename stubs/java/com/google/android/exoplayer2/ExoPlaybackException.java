package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer (not served here): the members the app calls; it decodes nothing. */
public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
