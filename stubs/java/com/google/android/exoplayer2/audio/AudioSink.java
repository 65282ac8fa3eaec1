package com.google.android.exoplayer2.audio;

import com.google.android.exoplayer2.PlaybackParameters;

import java.nio.ByteBuffer;

/**
 * Stand-in for ExoPlayer's AudioSink (not served here): the members audio.Audio360Sink implements,
 * under the names it uses.
 */
public interface AudioSink {
    /** Listener of the sink's events. */
    interface Listener {
        /** The sink re-anchored its timestamps after a discontinuity. */
        void onPositionDiscontinuity();
    }

    /** Thrown by {@link #configure} when the sink cannot play the stream described. */
    class ConfigurationException extends Exception {
        public ConfigurationException(String message) {
            super(message);
        }
    }

    /** Whether the sink has played everything up to the end of the stream. */
    boolean isEnded();

    PlaybackParameters getPlaybackParameters();

    /** Whether the sink holds data not yet played. */
    boolean hasPendingData();

    /** Disables tunneling. */
    void disableTunneling();

    /** Handles a buffer of PCM data; false when it can't take it now (retry the same buffer later). */
    boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs);

    /** Sets the audio session id. */
    void setAudioSessionId(int sessionId);

    /** Configures the sink for a stream. */
    void configure(int encoding, int channelCount, int sampleRate, int bufferSize, int[] outputChannels, int trimStartFrames, int trimEndFrames) throws ConfigurationException;

    /** Plays out all buffered data up to the end of the stream. */
    void playToEndOfStream();

    /** The playback position in microseconds, or Long.MIN_VALUE when it is not known yet. */
    long getCurrentPositionUs(boolean sourceEnded);

    /** The next buffer's timestamp does not follow on from the data written so far. */
    void handleDiscontinuity();

    void setListener(Listener listener);

    /** Sets the audio attributes. */
    void setAudioAttributes(AudioAttributes attributes);

    void pause();

    void play();

    /** Drops all buffered data and returns to the unconfigured start. */
    void reset();

    void setVolume(float volume);
}
