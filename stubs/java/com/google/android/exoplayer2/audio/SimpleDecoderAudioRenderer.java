package com.google.android.exoplayer2.audio;

import android.os.Handler;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;

/**
 * Stand-in for ExoPlayer's decoder-based audio renderer (not served here): the members
 * audio.OpusAudioRenderer uses, under the names it uses. It decodes nothing; its playback parameters
 * are those of the sink it is given.
 */
public abstract class SimpleDecoderAudioRenderer {
    private final AudioSink audioSink;

    /** ExoPlayer reports events to the handler and listener; none are sent here. */
    public SimpleDecoderAudioRenderer(Handler eventHandler, Object eventListener, DrmSessionManager drmSessionManager, boolean playClearSamplesWithoutKeys, AudioSink audioSink) {
        this.audioSink = audioSink;
    }

    public PlaybackParameters getPlaybackParameters() {
        return audioSink.getPlaybackParameters();
    }

    /** How far the renderer supports the format: 4 handled, 2 DRM not supported, 0 unsupported type. */
    protected abstract int supportsFormatInternal(DrmSessionManager drmSessionManager, Format format);

    /** Creates the decoder for the format. */
    protected abstract Object createDecoder(Format format, ExoMediaCrypto mediaCrypto) throws Exception;
}
