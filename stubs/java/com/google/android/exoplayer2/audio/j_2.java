package com.google.android.exoplayer2.audio;

import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.drm.d_2;

import crypto.MediaCrypto;

/**
 * Stand-in for ExoPlayer's decoder-based audio renderer (not served here): the members
 * audio.OpusAudioRenderer uses, under the names it uses. It decodes nothing; its playback parameters
 * are those of the sink it is given.
 */
public abstract class j_2 {
    private final AudioSink audioSink;

    /** ExoPlayer reports events to the handler and listener; none are sent here. */
    public j_2(Handler eventHandler, Object eventListener, d_2 drmSessionManager, boolean playClearSamplesWithoutKeys, AudioSink audioSink) {
        this.audioSink = audioSink;
    }

    public PlaybackParameters b() {
        return audioSink.b();
    }

    /** How far the renderer supports the format: 4 handled, 2 DRM not supported, 0 unsupported type. */
    protected abstract int h0(d_2 drmSessionManager, Format format);

    /** Creates the decoder for the format. */
    protected abstract Object R(Format format, MediaCrypto mediaCrypto) throws Exception;
}
