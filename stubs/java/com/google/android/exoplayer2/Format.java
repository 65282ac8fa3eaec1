package com.google.android.exoplayer2;

import java.util.List;

/** Stand-in for ExoPlayer's media format (not served here): the fields the app reads, under their names. */
public final class Format {
    /** The sample MIME type, e.g. audio/opus. */
    public final String sampleMimeType;
    /** The codec's initialization data (for Opus the OpusHead header first). */
    public final List<byte[]> initializationData;
    /** The DRM initialization data, or null when the stream is not protected. */
    public final Object drmInitData;

    public Format(String sampleMimeType, List<byte[]> initializationData, Object drmInitData) {
        this.sampleMimeType = sampleMimeType;
        this.initializationData = initializationData;
        this.drmInitData = drmInitData;
    }
}
