package audio;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.audio.AudioSink;
import com.google.android.exoplayer2.audio.j_2;
import com.google.android.exoplayer2.drm.d_2;
import com.twobigears.audio360exo2.OpusDecoderException;
import com.twobigears.audio360exo2.OpusJNI;

import crypto.MediaCrypto;

import com.google.android.exoplayer2.PlaybackParameters;

public final class OpusAudioRenderer extends j_2 {
    public OpusAudioRenderer(AudioSink sink) {
        super(null, null, null, false, sink);
    }

    @Override
    public PlaybackParameters b() {
        return PlaybackParameters.DEFAULT;
    }

    // 4: format handled, 2: DRM not supported, 0: unsupported type
    @Override
    protected int h0(d_2 drmSessionManager, Format format) {
        // Only audio/opus (ignoring case), and only when the native Opus flag is set.
        boolean opusAvailable = OpusJNI.a;
        boolean isOpus = "audio/opus".equalsIgnoreCase(format.i);
        if (!opusAvailable || !isOpus) {
            return 0;
        }

        // There is no DRM support, so a format with DRM init data (l) is refused.
        if (format.l != null) {
            return 2;
        }

        return 4;
    }

    @Override
    protected com.twobigears.audio360exo2.a_2 R(Format format, MediaCrypto mediaCrypto) throws OpusDecoderException {
        return new com.twobigears.audio360exo2.a_2(16, 16, 5760, format.k);
    }

    protected Format V() {
        throw new AbstractMethodError();
    }
}
