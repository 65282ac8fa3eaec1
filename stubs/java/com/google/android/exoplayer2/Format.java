package com.google.android.exoplayer2;

import java.util.List;

/** Stand-in for ExoPlayer's media format (not served here): the fields the app reads, under their names. */
public final class Format {
    /** The sample MIME type, e.g. audio/opus. */
    public final String i;
    /** The codec's initialization data (for Opus the OpusHead header first). */
    public final List<byte[]> k;
    /** The DRM initialization data, or null when the stream is not protected. */
    public final Object l;

    public Format(String sampleMimeType, List<byte[]> initializationData, Object drmInitData) {
        this.i = sampleMimeType;
        this.k = initializationData;
        this.l = drmInitData;
    }
}
