package com.twobigears.audio360;

/** Stand-in for Audio360's play state (not served here). */
public enum PlayState {
    PLAYING,
    PAUSED
}
