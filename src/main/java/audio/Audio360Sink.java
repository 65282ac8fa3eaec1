/*
 * Adapts ExoPlayer's AudioSink interface onto a SpatialAudioQueue. handleBuffer compares each
 * presentation timestamp with the time implied by bytes already written, re-anchors startTimeUs
 * after a jump beyond 200 ms or a handleDiscontinuity call, then enqueues the whole buffer if the
 * queue has room. getCurrentPositionUs adds to startTimeUs either the queue's played position or a
 * smoothed estimate from a ten-entry ring of offsets between that position and the system clock.
 * configure must run before buffers arrive: it checks the format, stores channelCount and calls
 * reset, which flushes the queue and clears timing state. pause also clears the smoothing history.
 */
package audio;

import android.util.Log;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.AudioSink;
import com.twobigears.audio360.ChannelMap;
import com.twobigears.audio360.PlayState;

import java.nio.ByteBuffer;

import com.google.android.exoplayer2.PlaybackParameters;

import spatial.ChannelMaps;
import spatial.SpatialAudioQueue;

public class Audio360Sink implements AudioSink {
    private SpatialAudioQueue renderer;
    private ChannelMap channelMap;
    /**
     * Timestamp of the first non-empty buffer after reset, clamped to zero and shifted by each
     * re-anchor; reported positions are relative to it.
     */
    private long startTimeUs;
    // 0: not started, 1: playing, 2: discontinuity pending
    private int state;
    private int channelCount;
    /**
     * Counts only bytes actually enqueued, so a refused buffer leaves the expected timestamp
     * unchanged.
     */
    private long bytesWritten;
    private AudioSink.Listener listener;
    /**
     * Ring of (queue position minus system clock) values in microseconds; bufferIndex is the next
     * slot to write and sampleCount is how many slots are filled, at most ten.
     */
    private final long[] offsetHistory;
    private int bufferIndex;
    private int sampleCount;
    private long averageOffsetUs;
    private long lastSampleTimeUs;
    /**
     * Subtracted from reported positions only while the source has not ended.
     */
    private long initialOffsetUs;

    public Audio360Sink(SpatialAudioQueue renderer, ChannelMap channelMap, double initialOffsetMs) {
        this.renderer = renderer;
        this.channelMap = channelMap;
        this.startTimeUs = 0L;
        this.state = 0;
        this.offsetHistory = new long[10];
        this.initialOffsetUs = this.msToUs(initialOffsetMs);
    }

    /**
     * Assumes 48 kHz, which configure enforces: 48000 samples give 1000000 us. Multiplying first keeps
     * small counts from truncating to zero.
     */
    private long samplesToMicros(long samples) {
        return 1000000L * samples / 48000L;
    }

    private long getPositionUs() {
        return this.samplesToMicros(this.renderer.getSamplePosition().longValue());
    }

    /**
     * Two bytes per sample, and channelCount must be set by configure first. Example: 19200 bytes of
     * stereo give 4800 frames, which is 100000 us.
     */
    private long getWrittenFrameCount() {
        return this.bytesWritten / this.channelCount / 2L;
    }

    private boolean hasStarted() {
        return this.state != 0;
    }

    /**
     * Records nothing while the queue position is still zero, and at most one sample every 30 ms.
     * Example: position 500000 us read at clock 10000000 us stores -9500000, and the eleventh
     * sample overwrites the oldest.
     */
    private void updatePositionEstimate() {
        long positionUs = this.getPositionUs();
        if (positionUs != 0L) {
            long nowUs = System.nanoTime() / 1000L;
            if (nowUs - this.lastSampleTimeUs >= 30000L) {
                this.offsetHistory[this.bufferIndex] = positionUs - nowUs;
                this.bufferIndex = (this.bufferIndex + 1) % 10;
                if (this.sampleCount < 10) {
                    ++this.sampleCount;
                }

                this.lastSampleTimeUs = nowUs;
                this.averageOffsetUs = 0L;

                // Each entry is divided by sampleCount before it is added, so entries of 10, 10
                // and 10 us give 3 + 3 + 3 = 9.
                for (int index = 0; index < this.sampleCount; ++index) {
                    this.averageOffsetUs += this.offsetHistory[index] / this.sampleCount;
                }

            }
        }
    }

    private long msToUs(double ms) {
        return (long) (ms * 1000.0D);
    }

    private void resetPositionState() {
        this.averageOffsetUs = 0L;
        this.sampleCount = 0;
        this.bufferIndex = 0;
        this.lastSampleTimeUs = 0L;
    }

    @Override
    public boolean isEnded() {
        if (this.renderer.isEndOfStreamReached() && !this.hasPendingData()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public PlaybackParameters getPlaybackParameters() {
        return PlaybackParameters.DEFAULT;
    }

    @Override
    public boolean hasPendingData() {
        // Free space equal to the full queue size means nothing is left waiting to be played.
        return this.renderer.getFreeSpace(this.channelMap) != this.renderer.getQueueSize(this.channelMap);
    }

    @Override
    public void disableTunneling() {
    }

    @Override
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs) {
        // Empty buffers are accepted before any timing logic runs, so they can never set the start
        // time.
        if (!buffer.hasRemaining()) {
            return true;
        } else if (this.state == 0) {
            this.startTimeUs = Math.max(0L, presentationTimeUs);
            this.state = 1;
        } else {
            // Example: start 1000000 us with 19200 stereo bytes written expects 1100000 us; a
            // buffer stamped 1350000 us is 250000 us off, above the 200 ms limit.
            long expectedTimeUs = this.startTimeUs + this.samplesToMicros(this.getWrittenFrameCount());
            long discontinuityUs = presentationTimeUs - expectedTimeUs;
            if (this.state == 1 && Math.abs(discontinuityUs) > 200000L) {
                Log.e("Audio360Sink", "Discontinuity detected [expected " + expectedTimeUs + ", got " + presentationTimeUs + "]");
                this.state = 2;
            }

            if (this.state == 2) {
                // Re-anchors so the new timestamp lines up with the data written. This also runs
                // once after handleDiscontinuity, whatever the drift.
                this.startTimeUs += discontinuityUs;
                this.state = 1;
                if (this.listener != null) {
                    this.listener.onPositionDiscontinuity();
                }
            }
        }

        // Counts individual 16-bit samples across all channels, not frames; the buffer is enqueued
        // whole or not at all, and returning false leaves it unconsumed.
        int sampleCount = buffer.remaining() / 2;
        if (this.renderer.getFreeSpace(this.channelMap) >= sampleCount) {
            this.bytesWritten += buffer.remaining();
            this.renderer.enqueueData(buffer, sampleCount, this.channelMap);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setAudioSessionId(int sessionId) {
    }

    @Override
    public void configure(int encoding, int channelCount, int sampleRate, int bufferSize, int[] outputChannels, int trimStartFrames, int trimEndFrames) throws AudioSink.ConfigurationException {
        // Encoding 2 is ExoPlayer's 16-bit PCM constant, which the two-bytes-per-sample arithmetic
        // relies on.
        if (encoding != 2) {
            throw new AudioSink.ConfigurationException("Incompatible bit depth");
        } else if (sampleRate != 48000) {
            throw new AudioSink.ConfigurationException("Incompatible sample rate");
        } else {
            int expectedChannels;
            if ((expectedChannels = ChannelMaps.getChannelCount(this.channelMap)) != channelCount) {
                throw new AudioSink.ConfigurationException("Incorrect number of channels for defined ChannelMap. The stream has " + channelCount + " channels, expected " + expectedChannels + " channels.");
            } else {
                this.channelCount = channelCount;
                this.reset();
            }
        }
    }

    @Override
    public void playToEndOfStream() {
        this.renderer.setEndOfStream(true);
    }

    @Override
    public long getCurrentPositionUs(boolean sourceEnded) {
        // Long.MIN_VALUE tells ExoPlayer that no position is available until the first buffer is
        // handled.
        if (!this.hasStarted()) {
            return Long.MIN_VALUE;
        } else {
            if (this.renderer.getPlayState() == PlayState.PLAYING) {
                this.updatePositionEstimate();
            }

            long positionUs = System.nanoTime() / 1000L;
            // Before any offset is recorded, the raw queue position is used; otherwise the clock
            // plus the average offset fills in between reads. Example: clock 10200000 us with
            // average -9500000 gives 700000 us.
            if (this.sampleCount == 0) {
                positionUs = this.getPositionUs();
            } else {
                positionUs += this.averageOffsetUs;
            }

            if (!sourceEnded) {
                positionUs -= this.initialOffsetUs;
            }

            return this.startTimeUs + positionUs;
        }
    }

    @Override
    public void handleDiscontinuity() {
        // Only a playing sink is flagged; before the first buffer, the next buffer sets the start
        // time anyway.
        if (this.state == 1) {
            this.state = 2;
        }

    }

    @Override
    public void setListener(AudioSink.Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setAudioAttributes(AudioAttributes attributes) {
    }

    @Override
    public void pause() {
        this.renderer.pause();
        // The offsets pair the queue position with the wall clock, which keeps running while
        // paused, so they are discarded and rebuilt after play resumes.
        this.resetPositionState();
    }

    @Override
    public void play() {
        this.renderer.play();
    }

    @Override
    public void reset() {
        this.renderer.flushQueue();
        this.startTimeUs = 0L;
        this.state = 0;
        this.bytesWritten = 0L;
        this.resetPositionState();
    }

    @Override
    public void setVolume(float volume) {
        this.renderer.setVolume(volume, 0.0F);
    }
}
