/*
 * Tests OpusAudioRenderer's format support and decoder creation by setting OpusJNI.libraryLoaded
 * directly instead of loading the native library. The @After method clears the flag, so each test
 * starts with the library treated as absent.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.Format;
import com.twobigears.audio360.ChannelMap;
import com.twobigears.audio360exo2.OpusJNI;

import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import spatial.SpatialAudioQueue;

@RunWith(RobolectricTestRunner.class)
public class OpusAudioRendererTest {
    private final OpusAudioRenderer renderer = new OpusAudioRenderer(new Audio360Sink(new SpatialAudioQueue(9600), ChannelMap.STEREO, 0));
    private final List<byte[]> noData = Collections.emptyList();

    @After
    public void unloadNativeOpus() {
        OpusJNI.libraryLoaded = false;
    }

    @Test
    public void handlesOpusOnlyWithTheNativeLibraryAndRefusesProtectedOpus() {
        Object drmData = new Object();
        // Without the library no Opus format is supported, with or without DRM data.
        assertEquals(0, renderer.supportsFormatInternal(null, new Format("audio/opus", noData, null)));
        assertEquals(0, renderer.supportsFormatInternal(null, new Format("audio/opus", noData, drmData)));

        OpusJNI.libraryLoaded = true;
        // With the library, the MIME match ignores case. In ExoPlayer's RendererCapabilities
        // numbering, 4 is handled and 2 is unsupported DRM, given here for protected Opus. Other
        // MIME types stay 0 either way.
        assertEquals(4, renderer.supportsFormatInternal(null, new Format("Audio/OPUS", noData, null)));
        assertEquals(2, renderer.supportsFormatInternal(null, new Format("audio/opus", noData, drmData)));
        assertEquals(0, renderer.supportsFormatInternal(null, new Format("audio/mp4a-latm", noData, drmData)));
        assertEquals(0, renderer.supportsFormatInternal(null, new Format("audio/mp4a-latm", noData, null)));
    }

    @Test
    public void buildsItsDecoderFromTheFormatsOpusHeader() throws Exception {
        OpusJNI.libraryLoaded = true;
        // An OpusHead header is 19 bytes with the channel count at offset 9, so setting it to 2
        // makes the decoder stereo.
        byte[] opusHead = new byte[19];
        opusHead[9] = 2;

        renderer.createDecoder(new Format("audio/opus", Collections.singletonList(opusHead), null), null);

        // The decoder logs its setup under the OpusDecoder tag, and the first entry holds the
        // channel and buffer counts.
        String built = ShadowLog.getLogsForTag("OpusDecoder").get(0).msg;
        assertTrue(built, built.startsWith("decoder: 2 channels, 16 input and 16 output buffers"));
    }
}
