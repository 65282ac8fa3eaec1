/*
 * Tests ExoPlayerFragment's fallback to a preview image: when the device is offline, when no video
 * is given, when the first frame has not come within 8 seconds, and when the server lacks the
 * video. The show helper hosts a fragment in a bare activity, and showsPreviewImage uses onTop to
 * check that the image both has a drawable and is the topmost visible view. State emissions are
 * observed through helpers in CallAnimationPromoDialogTest.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.squareup.picasso.PicassoProvider;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerFragmentTest {

    /**
     * commitNow attaches the fragment synchronously, so its view exists when this returns.
     */
    private static ExoPlayerFragment show(ExoPlayerFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** What the player view shows on top: its last visible child, and within that the same. */
    static View onTop(View view) {
        // Starts from the last child because later children draw over earlier ones. A view that is
        // not a ViewGroup starts at -1, so it returns itself; for a frame holding a video and then
        // a visible image, the result is the image.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            if (((ViewGroup) view).getChildAt(i).getVisibility() == View.VISIBLE) {
                return onTop(((ViewGroup) view).getChildAt(i));
            }
        }
        return view;
    }

    private static boolean showsPreviewImage(ExoPlayerFragment fragment) {
        ImageView image = fragment.requireView().findViewById(R.id.exo_image_preview);
        // The image needs both a drawable and the top position, since a loaded image hidden under
        // the video does not count.
        return image.getDrawable() != null && onTop(fragment.requireView().findViewById(R.id.fragment_exo_player_view)) == image;
    }

    @Test
    public void offlineOrWithoutVideoItShowsThePreviewImageNamedOrFromTheServer() throws Exception {
        // A null active network makes the fragment treat the device as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        CallAnimationPromoDialog promo = Robolectric.buildActivity(CallAnimationPromoDialog.class).setup().get();
        ExoPlayerFragment player = (ExoPlayerFragment) promo.getSupportFragmentManager().findFragmentByTag("ExoPlayerFragment");
        assertTrue(CallAnimationPromoDialogTest.emits(player, ExoPlayerFragment.State.PREVIEW_IMAGE));
        assertTrue(showsPreviewImage(player));

        StubServer.start();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // An empty video URL with an image URL makes the fragment fetch the image from the server.
        player = show(ExoPlayerFragment.newInstance("", "https://media.example/images/neon_caller_preview.png"));
        assertTrue(CallAnimationPromoDialogTest.emits(player, ExoPlayerFragment.State.PREVIEW_IMAGE));
        assertTrue(showsPreviewImage(player));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET media.example/images/neon_caller_preview.png")));
    }

    @Test
    public void withoutAFirstFrameWithin8SecondsOrWithAMissingVideoItFallsBackToTheImage() throws Exception {
        // a server that takes the connection and never answers: the video's load is still pending
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ExoPlayerFragment player = show(ExoPlayerFragment.newInstance(
                    "http://127.0.0.1:" + silent.getLocalPort() + "/video.mp4", "phone_movie_preview"));
            List<Object> states = CallAnimationPromoDialogTest.states(player);
            // After 7999 ms nothing has been emitted, and 1 ms more triggers the fallback, so the
            // timeout is exactly 8000 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999));
            assertTrue(states.isEmpty());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            assertEquals(List.of(ExoPlayerFragment.State.PREVIEW_IMAGE), states);
            assertTrue(showsPreviewImage(player));
        }
        // a video the server doesn't have
        StubServer.start();
        // The stub server has no such video, so loading fails and the fragment falls back to the
        // image.
        ExoPlayerFragment player = show(ExoPlayerFragment.newInstance("https://cdn.themeapp.example/videos/missing.mp4", "phone_movie_preview"));
        assertTrue(CallAnimationPromoDialogTest.emits(player, ExoPlayerFragment.State.PREVIEW_IMAGE));
        assertTrue(showsPreviewImage(player));
    }
}
