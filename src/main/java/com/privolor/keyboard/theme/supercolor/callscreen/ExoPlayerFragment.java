/*
 * Plays a looping video from a URL inside a fragment and falls back to a static preview image when
 * there is no URL, no connection, a playback error, or no frame within 8 seconds. The Android
 * lifecycle callbacks create and release one SimpleExoPlayer, choosing between onStart/onStop and
 * onResume/onPause by SDK level. Each prepare clears firstFrameRendered, shows the shutter and
 * schedules the timeout. The video listener sets firstFrameRendered, and the timeout checks it
 * before swapping in the image. Callers follow progress through observeState, which replays
 * RENDERED_FIRST_FRAME or PREVIEW_IMAGE events on the main thread.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.ReplaySubject;
import io.reactivex.subjects.Subject;

import util.NetworkUtils;
import util.StringUtils;

/**
 * Arguments are read once in onCreate, views are bound in onCreateView, and the player exists only
 * between the lifecycle calls chosen by the SDK check.
 */
public class ExoPlayerFragment extends Fragment {

    private static final String LOG_TAG = "ExoPlayerFragment";
    private static final String ARG_VIDEO_URL = "arg_video_url";
    private static final String ARG_PREVIEW_IMAGE_URL = "arg_preview_image_url";
    private static final String ARG_VIDEO_ASPECT_RATIO = "arg_video_aspect_ratio";
    private static final String ARG_VIDEO_RESIZE_MODE = "arg_video_resize_mode";

    /**
     * Only RENDERED_FIRST_FRAME (from the video listener) and PREVIEW_IMAGE (from a successful
     * image load) are emitted by the code here.
     */
    public enum State {
        LOADING,
        RENDERED_FIRST_FRAME,
        PREVIEW_IMAGE
    }

    private String videoUrl;

    // Exo Player
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private SimpleExoPlayer player;

    /**
     * Created lazily by getStateSubject, so observeState can be called before or after onCreate
     * and still returns the same subject.
     */
    private Subject stateSubject;

    private SimpleExoPlayerView playerView;

    // Parent frame; its width drives the player view size
    private FrameLayout frameLayout;

    /**
     * Width divided by height; for a 680 px wide frame the player view is set to 680 / 1.3709677 =
     * 496 px high.
     */
    private float aspectRatio = 1.3709677f;

    // Fixed width by default: the height is derived from the aspect ratio
    private int resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
    /**
     * Reset to false before every prepare and set to true by onRenderedFirstFrame; the timeout
     * reads it to decide whether the video has started.
     */
    private boolean firstFrameRendered;
    /**
     * Held as one instance so scheduleFallback can remove a pending post of the same Runnable
     * before posting it again.
     */
    private final Runnable fallback = this::fallbackToImageAfterTimeout;
    private ImageView previewImage;
    private AspectRatioFrameLayout contentFrame;
    private String previewImageUrl;
    private View shutter;

    /**
     * Aspect ratio and resize mode are left out of the arguments, so the field defaults apply.
     */
    public static ExoPlayerFragment newInstance(String videoUrl, String previewImageUrl) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_VIDEO_URL, videoUrl);
        arguments.putString(ARG_PREVIEW_IMAGE_URL, previewImageUrl);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Passing 0f or a negative ratio, or -1 as the mode, leaves that key out;
     * newInstanceWithOptions(url, img, 0f, -1) then behaves like newInstance(url, img).
     */
    public static ExoPlayerFragment newInstanceWithOptions(
            String videoUrl, String previewImageUrl, float videoAspectRatio, int videoResizeMode) {
        ExoPlayerFragment fragment = new ExoPlayerFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_VIDEO_URL, videoUrl);
        arguments.putString(ARG_PREVIEW_IMAGE_URL, previewImageUrl);
        if (videoAspectRatio > 0f) {
            arguments.putFloat(ARG_VIDEO_ASPECT_RATIO, videoAspectRatio);
        }
        if (videoResizeMode > -1) {
            arguments.putInt(ARG_VIDEO_RESIZE_MODE, videoResizeMode);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The replay subject hands every earlier state to late subscribers, and observeOn moves
     * delivery to the main thread whatever thread emitted it.
     */
    public Observable observeState() {
        return getStateSubject().observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, videoUrl and previewImageUrl stay null and aspectRatio and resizeMode
        // keep their defaults.
        Bundle arguments = getArguments();
        if (arguments == null) {
            Log.w(LOG_TAG, "onCreate - No arguments for video player");
            return;
        }

        videoUrl = arguments.getString(ARG_VIDEO_URL, "");
        previewImageUrl = arguments.getString(ARG_PREVIEW_IMAGE_URL, "");

        // containsKey is checked because getFloat and getInt would return 0 for a missing key and
        // overwrite the defaults.
        if (arguments.containsKey(ARG_VIDEO_ASPECT_RATIO)) {
            aspectRatio = arguments.getFloat(ARG_VIDEO_ASPECT_RATIO);
        }
        if (arguments.containsKey(ARG_VIDEO_RESIZE_MODE)) {
            resizeMode = arguments.getInt(ARG_VIDEO_RESIZE_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exo_player, container, false);

        frameLayout = view.findViewById(R.id.fragment_exo_player_frame);
        playerView = view.findViewById(R.id.fragment_exo_player_view);

        // The preview image, content frame and shutter are looked up inside the player view's own
        // layout, not the fragment root.
        previewImage = playerView.findViewById(R.id.exo_image_preview);
        contentFrame = playerView.findViewById(R.id.exo_content_frame);
        shutter = playerView.findViewById(R.id.exo_shutter);
        return view;
    }

    @Override
    public void onPause() {
        Log.d(LOG_TAG, "onPause()");
        super.onPause();

        // On SDK M and lower the player lives from onResume to onPause; on later SDKs it lives
        // from onStart to onStop.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        Log.d(LOG_TAG, "onResume()");
        super.onResume();

        // On later SDKs onStart has usually created the player already, so this only rebuilds it
        // when player is still null.
        if (Util.SDK_INT <= Build.VERSION_CODES.M || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        Log.d(LOG_TAG, "onStart()");
        super.onStart();

        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(LOG_TAG, "onStop()");

        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // In fixed-width mode the size is set by hand once the frame has a real width; the
        // listener removes itself after the first pass with width above 0, so the layout is
        // applied only once.
        if (isFixedResizeMode()) {
            frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (frameLayout.getWidth() > 0) {
                                frameLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                applyAspectRatioLayout();
                            }
                        }
                    });
        } else {
            // Other modes leave the sizing to AspectRatioFrameLayout with the chosen mode.
            contentFrame.setResizeMode(resizeMode);
        }
    }

    /**
     * When useBandwidthMeter is false, no transfer listener is attached to either source.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        // Both connect and read timeouts are 4000 ms and cross-protocol redirects are not
        // followed; the shared static meter collects transfer data that also drives adaptive track
        // selection.
        return new DefaultDataSourceFactory(
                getActivity(),
                useBandwidthMeter ? bandwidthMeter : null,
                new DefaultHttpDataSourceFactory(
                        Util.getUserAgent(getActivity(), "exoplayeragent"),
                        useBandwidthMeter ? bandwidthMeter : null,
                        4000, 4000, false)
        );
    }

    private void applyAspectRatioLayout() {
        int layoutWidth = frameLayout.getWidth();

        // The int cast truncates, so a fractional height is rounded down.
        int layoutHeight = (int) (layoutWidth / aspectRatio);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        playerView.setLayoutParams(params);
        playerView.invalidate();
        playerView.requestLayout();
    }

    private Subject getStateSubject() {
        if (stateSubject == null) {
            // toSerialized lets onNext be called from different threads, such as the image
            // callback and the video listener, without overlapping.
            stateSubject = ReplaySubject.create().toSerialized();
        }
        return stateSubject;
    }

    private String getVideoUrl() {
        return videoUrl;
    }

    private void initializePlayer() {
        Log.d(LOG_TAG, "initializeExoPlayer");

        FragmentActivity activity = getActivity();

        // An existing player is kept and reused; only a null player, at first start or after
        // releasePlayer, gets a new instance and listeners.
        boolean playerCreated = player == null;
        if (playerCreated) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(activity, trackSelector);
            playerView.setPlayer(player);

            // disable controls
            playerView.setUseController(false);

            // repeat video by default
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
            player.addListener(playerListener);
            player.addVideoListener(videoListener);

            setPlayWhenReady(true);
        }

        // With no URL or no network the method returns before prepare, so no timeout is scheduled
        // and the shutter state is left unchanged.
        if (StringUtils.isEmpty(getVideoUrl())) {
            loadPreviewImage();
            return;
        }

        boolean hasConnection = NetworkUtils.isConnected(activity);
        if (!hasConnection) {
            loadPreviewImage();
            return;
        }

        // Undoes the INVISIBLE set by an earlier loadPreviewImage so the video surface can show
        // again.
        contentFrame.setVisibility(View.VISIBLE);

        Uri movieUri = Uri.parse(getVideoUrl());
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        ExtractorMediaSource videoSource = new ExtractorMediaSource(movieUri,
                createDataSourceFactory(true),
                extractorsFactory,
                null,
                null);
        // The shutter stays visible until the player listener reports that it is playing and
        // ready. The new stream has rendered no frame yet.
        firstFrameRendered = false;
        player.prepare(videoSource);
        showLoadingProgress(true);

        scheduleFallback();
    }

    private boolean isFixedResizeMode() {
        return resizeMode == AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH;
    }

    /**
     * Runs on the player view's message queue 8 seconds after prepare.
     */
    private void fallbackToImageAfterTimeout() {

        if (firstFrameRendered) {
            Log.d(LOG_TAG, "fallbackToImageAfterTimeout - Video started. Skipping.");
            return;
        }

        // Acts only while the fragment is resumed; stop halts loading of the stream before the
        // image replaces it.
        if (isResumed()) {
            player.stop();
            loadPreviewImage();
        }
    }

    private void loadPreviewImage() {

        // With no image URL the method returns before hiding the content frame, so the video
        // surface stays as it was.
        if (StringUtils.isEmpty(previewImageUrl)) {
            Log.d(LOG_TAG, "Preview image does not exist");
            return;
        }

        Context context = getActivity();
        if (context == null) {
            Log.d(LOG_TAG, "loadPreviewImage - null context. Skipping");
            return;
        }

        // A full URL is loaded asynchronously by Picasso; the state is emitted and the shutter
        // hidden only once the image arrives.
        if (URLUtil.isValidUrl(previewImageUrl)) {
            Picasso.get().load(previewImageUrl).into(previewImage, new Callback() {
                @Override
                public void onSuccess() {
                    showLoadingProgress(false);
                    emitState(State.PREVIEW_IMAGE);
                }

                @Override
                public void onError(Exception ex) {
                    // On a failed load the shutter is kept visible and no state is emitted.
                    showLoadingProgress(true);
                }
            });
        } else {
            // A value that is not a URL is treated as a drawable resource name in this package;
            // getIdentifier returns 0 when no such drawable exists, and then nothing is shown or
            // emitted.
            int plainImage = context.getResources().getIdentifier(
                    previewImageUrl, "drawable", context.getPackageName());
            if (plainImage > 0) {
                Drawable plainImageDrawable = ContextCompat.getDrawable(context, plainImage);
                previewImage.setImageDrawable(plainImageDrawable);
                emitState(State.PREVIEW_IMAGE);
            }
        }

        // Runs in both branches, even while the Picasso load is still pending or when the drawable
        // lookup found nothing.
        contentFrame.setVisibility(View.INVISIBLE);
    }

    private void scheduleFallback() {
        // 8000 ms after prepare, the preview image replaces a video that has not rendered a frame;
        // a callback left from an earlier prepare is dropped.
        playerView.removeCallbacks(fallback);
        playerView.postDelayed(fallback, 8000);
    }

    private void emitState(State state) {
        getStateSubject().onNext(state);
    }

    private void setPlayWhenReady(boolean playWhenReady) {
        // Copied to a local so the null check and the call see the same player.
        SimpleExoPlayer localPlayer = player;
        if (localPlayer != null) {
            localPlayer.setPlayWhenReady(playWhenReady);
        }
    }

    /**
     * Setting player to null lets the next initializePlayer build a fresh instance.
     */
    private void releasePlayer() {
        Log.d(LOG_TAG, "releaseExoPlayer");
        SimpleExoPlayer localPlayer = player;
        if (localPlayer == null) {
            Log.d(LOG_TAG, "Player is null. Nothing to release.");
            return;
        }
        try {
            localPlayer.removeListener(playerListener);
            localPlayer.release();
            player = null;
        } catch (Exception e) {
            // If release throws, player is not cleared and the error is only logged.
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    private void showLoadingProgress(final boolean visible) {
        Log.d(LOG_TAG, "showLoadingProgress - " + visible);
        // Posting to the shutter's queue lets this be called from the Picasso callback, the player
        // listener or the UI thread, and the visibility changes on the UI thread.
        shutter.post(new Runnable() {
            @Override
            public void run() {
                shutter.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Drives the shutter from play state and switches to the preview image on errors; the empty
     * methods are there only to complete the interface.
     */
    private final Player.EventListener playerListener = new Player.EventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Log.d(LOG_TAG, "onPlayerStateChanged" +
                    " playWhenReady " + playWhenReady +
                    " playbackState " + playbackState);

            // The shutter stays up unless playback is both requested and ready; for example,
            // STATE_READY with playWhenReady false still shows it.
            boolean isBufferingOrLoading = !playWhenReady || playbackState != Player.STATE_READY;
            showLoadingProgress(isBufferingOrLoading);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d(LOG_TAG, "onRepeatModeChanged " + repeatMode);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(LOG_TAG, "onPlaybackParametersChanged ");
        }

        @Override
        public void onSeekProcessed() {

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            Log.e(LOG_TAG, "onPlayerError ", e);

            // Posted to the player view so the image swap runs on the UI thread.
            playerView.post(new Runnable() {
                @Override
                public void run() {
                    loadPreviewImage();
                }
            });
        }
    };

    /**
     * Receives frame events from the player; its first rendered frame is what cancels the effect
     * of the timeout.
     */
    private SimpleExoPlayer.VideoListener videoListener = new SimpleExoPlayer.VideoListener() {

        @Override
        public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
            Log.d(LOG_TAG, "onVideoSizeChanged");
        }

        @Override
        public void onRenderedFirstFrame() {
            Log.d(LOG_TAG, "onRenderedFirstFrame");
            // Set before emitting so a timeout that runs afterwards sees it and skips the image
            // fallback.
            firstFrameRendered = true;
            emitState(State.RENDERED_FIRST_FRAME);
        }
    };
}
