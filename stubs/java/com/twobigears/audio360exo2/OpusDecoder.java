package com.twobigears.audio360exo2;

import android.util.Log;

import java.util.List;

/**
 * Stand-in for Audio360's Opus decoder (not served here). It decodes nothing: it needs the native
 * library flag, reads the channel count from the OpusHead header (the first initialization data) and
 * logs what it was built with.
 */
public class OpusDecoder {
    private static final String TAG = "OpusDecoder";
    /** OpusHead: magic (8), version, channel count, pre-skip (2), input rate (4), gain (2), mapping family. */
    private static final int HEADER_SIZE = 19;

    public OpusDecoder(int numInputBuffers, int numOutputBuffers, int initialInputBufferSize, List<byte[]> initializationData) throws OpusDecoderException {
        if (!OpusJNI.libraryLoaded) {
            throw new OpusDecoderException("Failed to load decoder native libraries.");
        }
        if (initializationData == null || initializationData.isEmpty() || initializationData.get(0).length < HEADER_SIZE) {
            throw new OpusDecoderException("Header size is too small.");
        }
        int channelCount = initializationData.get(0)[9] & 0xFF;
        Log.i(TAG, "decoder: " + channelCount + " channels, " + numInputBuffers + " input and " + numOutputBuffers + " output buffers, input buffer size " + initialInputBufferSize);
    }
}
