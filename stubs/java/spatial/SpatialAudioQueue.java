package spatial;

import android.os.SystemClock;
import android.util.Log;

import com.twobigears.audio360.ChannelMap;
import com.twobigears.audio360.PlayState;

import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for Audio360's spatial decoder queue (not served here). It spatialises nothing: it keeps a
 * bounded queue of 16-bit samples per channel map; while playing, the queued samples are consumed at
 * 48 kHz by the system clock and the sample position (in frames since the last flush) advances with
 * them. Play state, volume, end of stream and flushes are logged.
 */
public class SpatialAudioQueue {
    private static final String TAG = "SpatialAudioQueue";
    private static final long SAMPLE_RATE = 48000L;

    private final int queueSize;
    private final Map<ChannelMap, Integer> queuedSamples = new EnumMap<>(ChannelMap.class);
    private PlayState playState = PlayState.PAUSED;
    private boolean endOfStream;
    private long samplePosition;
    private long lastUpdateMs = SystemClock.elapsedRealtime();

    /** @param queueSize samples (of all channels) each channel map's queue holds */
    public SpatialAudioQueue(int queueSize) {
        this.queueSize = queueSize;
    }

    /** Consumes what has played since the last call: the same frames from every map's queue. */
    private void consume() {
        long nowMs = SystemClock.elapsedRealtime();
        if (playState == PlayState.PLAYING) {
            long frames = (nowMs - lastUpdateMs) * SAMPLE_RATE / 1000L;
            long played = 0L;
            for (Map.Entry<ChannelMap, Integer> entry : queuedSamples.entrySet()) {
                int channelCount = ChannelMaps.getChannelCount(entry.getKey());
                long taken = Math.min(frames, entry.getValue() / channelCount);
                entry.setValue((int) (entry.getValue() - taken * channelCount));
                played = Math.max(played, taken);
            }
            samplePosition += played;
        }
        lastUpdateMs = nowMs;
    }

    public int getQueueSize(ChannelMap channelMap) {
        return queueSize;
    }

    public int getFreeSpace(ChannelMap channelMap) {
        consume();
        return queueSize - queuedSamples.getOrDefault(channelMap, 0);
    }

    /** Queues as many of the buffer's samples as fit; returns how many it took. */
    public int enqueueData(ByteBuffer buffer, int sampleCount, ChannelMap channelMap) {
        int taken = Math.min(sampleCount, getFreeSpace(channelMap));
        queuedSamples.put(channelMap, queuedSamples.getOrDefault(channelMap, 0) + taken);
        return taken;
    }

    /** Frames played since the last flush. */
    public Long getSamplePosition() {
        consume();
        return samplePosition;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void play() {
        consume();
        playState = PlayState.PLAYING;
        Log.i(TAG, "play");
    }

    public void pause() {
        consume();
        playState = PlayState.PAUSED;
        Log.i(TAG, "pause");
    }

    public void setEndOfStream(boolean endOfStream) {
        this.endOfStream = endOfStream;
        Log.i(TAG, "setEndOfStream " + endOfStream);
    }

    public boolean isEndOfStreamReached() {
        return endOfStream;
    }

    /** Drops the queued samples; the stream starts again (position 0, end of stream cleared). */
    public void flushQueue() {
        consume();
        queuedSamples.clear();
        samplePosition = 0L;
        endOfStream = false;
        Log.i(TAG, "flushQueue");
    }

    public void setVolume(float volume, float rampTimeMs) {
        Log.i(TAG, "setVolume " + volume + " ramp " + rampTimeMs + " ms");
    }
}
