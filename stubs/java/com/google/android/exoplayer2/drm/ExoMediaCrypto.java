package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer's media crypto (not served here): the renderer's decoder factory takes it and uses none. */
public interface ExoMediaCrypto {
}
