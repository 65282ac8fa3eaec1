package com.google.android.exoplayer2.audio;

import audioconfig.AudioOutputAttributes;

import com.google.android.exoplayer2.PlaybackParameters;

import java.nio.ByteBuffer;

/**
 * Stand-in for ExoPlayer's AudioSink (not served here): the members audio.Audio360Sink implements,
 * under the names it uses.
 */
public interface AudioSink {
    /** Listener of the sink's events. */
    interface a_2 {
        /** The sink re-anchored its timestamps after a discontinuity. */
        void b();
    }

    /** Thrown by {@link #k} when the sink cannot play the stream described. */
    class ConfigurationException extends Exception {
        public ConfigurationException(String message) {
            super(message);
        }
    }

    /** Whether the sink has played everything up to the end of the stream. */
    boolean a();

    PlaybackParameters b();

    /** Whether the sink holds data not yet played. */
    boolean c();

    /** Disables tunneling. */
    void g();

    /** Handles a buffer of PCM data; false when it can't take it now (retry the same buffer later). */
    boolean h(ByteBuffer buffer, long presentationTimeUs);

    /** Sets the audio session id. */
    void i(int sessionId);

    /** Configures the sink for a stream. */
    void k(int encoding, int channelCount, int sampleRate, int bufferSize, int[] outputChannels, int trimStartFrames, int trimEndFrames) throws ConfigurationException;

    /** Plays out all buffered data up to the end of the stream. */
    void l();

    /** The playback position in microseconds, or Long.MIN_VALUE when it is not known yet. */
    long m(boolean sourceEnded);

    /** The next buffer's timestamp does not follow on from the data written so far. */
    void n();

    void o(a_2 listener);

    /** Sets the audio attributes. */
    void p(AudioOutputAttributes attributes);

    void pause();

    void play();

    /** Drops all buffered data and returns to the unconfigured start. */
    void reset();

    void setVolume(float volume);
}
