package audio;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.SimpleDecoderAudioRenderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.twobigears.audio360exo2.OpusDecoder;
import com.twobigears.audio360exo2.OpusDecoderException;
import com.twobigears.audio360exo2.OpusJNI;

import com.google.android.exoplayer2.PlaybackParameters;

public final class OpusAudioRenderer extends SimpleDecoderAudioRenderer {
    public OpusAudioRenderer(AudioSink sink) {
        super(null, null, null, false, sink);
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    // 4: format handled, 2: DRM not supported, 0: unsupported type
    @Override
    protected int supportsFormatInternal(DrmSessionManager drmSessionManager, Format format) {
        // Only audio/opus (ignoring case), and only when the native Opus flag is set.
        boolean opusAvailable = OpusJNI.libraryLoaded;
        boolean isOpus = "audio/opus".equalsIgnoreCase(format.sampleMimeType);
        if (!opusAvailable || !isOpus) {
            return 0;
        }

        // There is no DRM support, so a format with DRM init data is refused.
        if (format.drmInitData != null) {
            return 2;
        }

        return 4;
    }

    @Override
    protected OpusDecoder createDecoder(Format format, ExoMediaCrypto mediaCrypto) throws OpusDecoderException {
        return new OpusDecoder(16, 16, 5760, format.initializationData);
    }

    protected Format getOutputFormat() {
        throw new AbstractMethodError();
    }
}
