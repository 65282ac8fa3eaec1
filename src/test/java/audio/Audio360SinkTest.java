/*
 * Drives Audio360Sink against a real SpatialAudioQueue under Robolectric's paused main looper,
 * whose clock advanceClock moves by hand. The tests configure 16-bit 48 kHz PCM and feed buffers
 * with presentation times. They then read back the position, pending data and end of stream, check
 * that mismatched configurations are refused with exact messages, and check when the listener is
 * told the timeline was re-anchored.
 */
package audio;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.exoplayer2.audio.AudioSink;
import com.twobigears.audio360.ChannelMap;
import com.twobigears.audio360.PlayState;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import spatial.SpatialAudioQueue;

@RunWith(RobolectricTestRunner.class)
public class Audio360SinkTest {
    /** Silent 16-bit stereo PCM lasting the given milliseconds at 48 kHz. */
    private static ByteBuffer stereo(int ms) {
        // 48 frames per ms × 2 channels × 2 bytes, so 60 ms is 11520 bytes. allocate leaves them
        // zero, which is silence.
        return ByteBuffer.allocate(ms * 48 * 2 * 2);
    }

    private static void advanceClock(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void writesWholeBuffersAndReportsTheQueuePosition() throws Exception {
        SpatialAudioQueue queue = new SpatialAudioQueue(9600); // 100 ms of stereo
        // The third argument shows below as a 12500 µs gap: getCurrentPositionUs(false) reads 12.5
        // ms less than getCurrentPositionUs(true).
        Audio360Sink sink = new Audio360Sink(queue, ChannelMap.STEREO, 12.5);
        sink.configure(2, 2, 48000, 0, null, 0, 0);
        // Long.MIN_VALUE is ExoPlayer's "position not set". An empty buffer is accepted but
        // doesn't set it.
        assertEquals(Long.MIN_VALUE, sink.getCurrentPositionUs(false));
        assertTrue(sink.handleBuffer(ByteBuffer.allocate(0), 5000));
        assertEquals(Long.MIN_VALUE, sink.getCurrentPositionUs(false));

        // The first real buffer starts the clock. Its -5000 µs time doesn't show: the position
        // reads 0 with true and 0 − 12500 with false.
        assertTrue(sink.handleBuffer(stereo(60), -5000));
        assertTrue(sink.hasPendingData());
        assertEquals(0, sink.getCurrentPositionUs(true));
        assertEquals(-12500, sink.getCurrentPositionUs(false));
        ByteBuffer second = stereo(60);
        // 60 ms already queued plus 60 ms more exceeds the 100 ms queue while nothing plays, so
        // the buffer is refused and must be offered again.
        assertFalse(sink.handleBuffer(second, 60000));

        sink.play();
        assertEquals(PlayState.PLAYING, queue.getPlayState());
        // 40 ms of playback frees room, so the same buffer is now taken. The position lands in
        // [40, 50) ms, and 12.5 ms lower when read with false.
        advanceClock(40);
        assertTrue(sink.handleBuffer(second, 60000));
        long position = sink.getCurrentPositionUs(true);
        assertTrue("" + position, position >= 40000 && position < 50000);
        position = sink.getCurrentPositionUs(false);
        assertTrue("" + position, position >= 27500 && position < 37500);
        sink.pause();
        assertEquals(PlayState.PAUSED, queue.getPlayState());
        // Paused, the position holds at exactly the 40 ms played.
        assertEquals(40000, sink.getCurrentPositionUs(true));

        // playToEndOfStream alone doesn't end a paused sink. After 100 ms more of play the full
        // 120 ms has drained: 5760 frames, which converts back to 120000 µs.
        sink.playToEndOfStream();
        assertFalse(sink.isEnded());
        sink.play();
        advanceClock(100);
        assertTrue(sink.isEnded());
        assertFalse(sink.hasPendingData());
        assertEquals(120000, (long) queue.getSamplePosition() * 1000000 / 48000);

        // reset clears both the ended state and the anchor. The volume call is checked through the
        // queue's log line, which shows a 0 ms ramp.
        sink.reset();
        assertFalse(sink.isEnded());
        assertEquals(Long.MIN_VALUE, sink.getCurrentPositionUs(true));
        sink.setVolume(0.5f);
        List<ShadowLog.LogItem> told = ShadowLog.getLogsForTag("SpatialAudioQueue");
        assertEquals("setVolume 0.5 ramp 0.0 ms", told.get(told.size() - 1).msg);
    }

    @Test
    public void configureRefusesOtherStreamsAndResetsTheClock() throws Exception {
        SpatialAudioQueue queue = new SpatialAudioQueue(96000);
        Audio360Sink sink = new Audio360Sink(queue, ChannelMap.TBE_8_2, 0);
        // Each call breaks exactly one rule, so the message names that rule. Encoding 2 is 16-bit
        // PCM in ExoPlayer's encoding numbering, and TBE_8_2 needs 10 channels.
        assertRefused(sink, 3, 10, 48000, "Incompatible bit depth");
        assertRefused(sink, 2, 10, 44100, "Incompatible sample rate");
        assertRefused(sink, 2, 2, 48000, "Incorrect number of channels for defined ChannelMap. The stream has 2 channels, expected 10 channels.");

        sink.configure(2, 10, 48000, 0, null, 0, 0);
        // 9600 bytes of 10-channel 16-bit audio is 10 ms. Its 3000 µs time becomes the position,
        // and configuring again drops both the queued data and that anchor.
        assertTrue(sink.handleBuffer(ByteBuffer.allocate(9600), 3000));
        assertEquals(3000, sink.getCurrentPositionUs(true));
        sink.configure(2, 10, 48000, 0, null, 0, 0);
        assertFalse(sink.hasPendingData());
        assertEquals(Long.MIN_VALUE, sink.getCurrentPositionUs(true));
    }

    /**
     * If configure accepts, the test fails with the expected text. Otherwise the exception's
     * message must equal it exactly.
     */
    private static void assertRefused(AudioSink sink, int encoding, int channels, int sampleRate, String message) {
        try {
            sink.configure(encoding, channels, sampleRate, 0, null, 0, 0);
            fail(message);
        } catch (AudioSink.ConfigurationException expected) {
            assertEquals(message, expected.getMessage());
        }
    }

    @Test
    public void reanchorsOnceOnAJumpOrAfterADiscontinuityAndTellsTheListener() throws Exception {
        Audio360Sink sink = new Audio360Sink(new SpatialAudioQueue(96000), ChannelMap.STEREO, 0);
        int[] told = {0};
        // The callback count lives in a one-element array so the lambda can change it.
        sink.setListener(() -> told[0]++);
        sink.configure(2, 2, 48000, 0, null, 0, 0);
        // A discontinuity before any buffer causes no callback: the first buffer simply anchors at
        // 1 s.
        sink.handleDiscontinuity();
        sink.handleBuffer(stereo(100), 1000000);
        // The second buffer was expected at 1100000 µs but is stamped 1150000. That 50 ms gap is
        // tolerated, so there is no re-anchor.
        sink.handleBuffer(stereo(100), 1150000);
        assertEquals(0, told[0]);
        assertEquals(1000000, sink.getCurrentPositionUs(true));

        // After 200 ms written, the expected time is 1200000 but 1500000 arrives. This 300 ms jump
        // re-anchors once and tells the listener. With nothing played, the position is 1500000 −
        // 200000 = 1300000.
        sink.handleBuffer(stereo(100), 1500000);
        assertEquals(1, told[0]);
        assertEquals(1300000, sink.getCurrentPositionUs(true));
        // 1600000 is just where the re-anchored stream expects the next buffer, so there is no
        // callback.
        sink.handleBuffer(stereo(100), 1600000);
        assertEquals(1, told[0]);

        // After a discontinuity even a 50 ms offset re-anchors: 1750000 − 400 ms written =
        // 1350000, and the listener is told again.
        sink.handleDiscontinuity();
        sink.handleBuffer(stereo(100), 1750000);
        assertEquals(2, told[0]);
        assertEquals(1350000, sink.getCurrentPositionUs(true));
    }
}
