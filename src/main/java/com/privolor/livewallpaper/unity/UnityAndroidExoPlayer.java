/*
 * Wraps a SimpleExoPlayer that loops one bundled MP4 asset. The constructor creates, prepares and
 * sets up the player, so a caller only has to supply a surface. setSurfaceView attaches it and
 * starts playback. release frees the player, and the wrapper cannot be reused afterwards. The
 * registered listener only writes events to the log.
 */
package com.privolor.livewallpaper.unity;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class UnityAndroidExoPlayer {
    private static final  BandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private SimpleExoPlayer player;


    public UnityAndroidExoPlayer(Context context) {
        // DefaultTrackSelector picks the video and audio tracks with its default parameters.
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());

        Uri uri = Uri.parse("file:///android_asset/neon_lines_prev_movie.mp4");
        // Util.getUserAgent joins the given name with app and library version details. It only
        // matters if a network URI is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "exoplayeragent"));


        // prepare begins loading the media, but frames are not played until setSurfaceView sets
        // playWhenReady.
        player.prepare(new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri));
        // REPEAT_MODE_ONE replays the single item forever, so playback never reaches the ended
        // state on its own.
        player.setRepeatMode(Player.REPEAT_MODE_ONE);

        // Registered once here; the listener receives callbacks until release.
        player.addListener(playerEventListener);
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        player.setVideoSurfaceView(surfaceView);
        player.setPlayWhenReady(true);
    }

    public void release() {
        player.release();
    }

    /**
     * Listener that logs each callback under the UnityAndroidExoPlayer tag. onIsPlayingChanged,
     * onPlaybackSuppressionReasonChanged and the two-argument onTimelineChanged pass straight to
     * the interface defaults instead.
     */
    private final Player.EventListener playerEventListener = new Player.EventListener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.EventListener.super.onIsPlayingChanged(isPlaying);
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d("UnityAndroidExoPlayer", "onLoadingChanged");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d("UnityAndroidExoPlayer", "onPlaybackParametersChanged");
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are logged with their stack trace only; nothing retries, so playback stays
            // stopped after a failure.
            Log.e("UnityAndroidExoPlayer", "onPlayerError", error);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d("UnityAndroidExoPlayer", "onPlayerStateChanged");
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d("UnityAndroidExoPlayer", "onPositionDiscontinuity");
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d("UnityAndroidExoPlayer", "onRepeatModeChanged");
        }

        @Override
        public void onSeekProcessed() {
            Log.d("UnityAndroidExoPlayer", "onSeekProcessed");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Log.d("UnityAndroidExoPlayer", "onShuffleModeEnabledChanged");
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d("UnityAndroidExoPlayer", "onTracksChanged");
        }

        // Overload that also carries a manifest object; unlike the two-argument form above, it
        // logs.
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.d("UnityAndroidExoPlayer", "onTimelineChanged");
        }
    };


}
