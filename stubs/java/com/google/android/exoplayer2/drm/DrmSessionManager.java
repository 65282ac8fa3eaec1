package com.google.android.exoplayer2.drm;

/** Stand-in for ExoPlayer's DRM session manager (not served here): the renderer only passes it on. */
public interface DrmSessionManager {
}
