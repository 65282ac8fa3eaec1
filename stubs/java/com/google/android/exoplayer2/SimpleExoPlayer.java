/*
 * Logs lines under the SimpleExoPlayer tag for state with play-when-ready, repeat mode and first
 * frame, as a trace for tests; ExoPlayer logs no such lines.
 */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer's player (not served here). It decodes nothing: prepare reads the start of
 * the media on a background thread, then reports the states to its listeners on the main thread,
 * and the first frame once it is ready, playing and has a video surface; a source that cannot be
 * read is reported as a player error.
 */
public class SimpleExoPlayer implements Player {
    private static final String TAG = "SimpleExoPlayer";

    public interface VideoListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean playWhenReady;
    private boolean firstFrameRendered;
    private SurfaceView surfaceView;
    /** Bumped by prepare and stop, so that a load that finishes late is dropped. */
    private int generation;

    public void prepare(MediaSource mediaSource) {
        int prepared = ++generation;
        firstFrameRendered = false;
        setState(STATE_BUFFERING);
        Thread loader = new Thread(() -> {
            Exception failure = null;
            try {
                mediaSource.load();
            } catch (Exception e) {
                failure = e;
            }
            Exception error = failure;
            mainHandler.post(() -> {
                if (prepared != generation) return;
                if (error == null) {
                    setState(STATE_READY);
                } else {
                    setState(STATE_IDLE);
                    for (Player.EventListener listener : listeners) listener.onPlayerError(new ExoPlaybackException(error));
                }
            });
        }, "ExoPlayer-stand-in-loader");
        loader.setDaemon(true);
        loader.start();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        Log.i(TAG, "repeatMode " + repeatMode);
        for (Player.EventListener listener : listeners) listener.onRepeatModeChanged(repeatMode);
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, state);
        renderFirstFrameIfDue();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        renderFirstFrameIfDue();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void stop() {
        generation++;
        setState(STATE_IDLE);
    }

    public void release() {
        stop();
        listeners.clear();
        videoListeners.clear();
        surfaceView = null;
    }

    private void setState(int newState) {
        state = newState;
        Log.i(TAG, "state " + newState + " playWhenReady " + playWhenReady);
        for (Player.EventListener listener : listeners) listener.onPlayerStateChanged(playWhenReady, newState);
        renderFirstFrameIfDue();
    }

    private void renderFirstFrameIfDue() {
        if (firstFrameRendered || state != STATE_READY || !playWhenReady || surfaceView == null) return;
        firstFrameRendered = true;
        Log.i(TAG, "first frame");
        for (VideoListener listener : videoListeners) {
            // Reports the surface view's size, rotation 0 and ratio 1, where ExoPlayer reports the
            // decoded video's size.
            listener.onVideoSizeChanged(surfaceView.getWidth(), surfaceView.getHeight(), 0, 1f);
            listener.onRenderedFirstFrame();
        }
    }
}
