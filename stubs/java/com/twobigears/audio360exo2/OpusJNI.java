package com.twobigears.audio360exo2;

/**
 * Stand-in for Audio360's Opus native library (not served here). {@link #libraryLoaded} tells whether the native
 * library is loaded; it is not here, so it stays false unless a test sets it.
 */
public final class OpusJNI {
    public static boolean libraryLoaded;

    private OpusJNI() {
    }
}
