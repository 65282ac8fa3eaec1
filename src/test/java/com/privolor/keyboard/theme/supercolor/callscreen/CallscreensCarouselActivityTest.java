/*
 * Tests the carousel of call screens against StubServer, which answers the list, preview and video
 * requests and records each one as its method followed by host and path. Each test starts the
 * activity and waits with await, which advances the main looper and real time together, until a
 * visible sign appears. The tests cover loading the list, downloading and applying a call screen
 * through each permission step, and finishing with a toast when the connection fails.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.livewallpaper.data.AppDiskManager;
import com.squareup.picasso.PicassoProvider;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import session.SessionState;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallscreensCarouselActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class, app.getPackageName() + ".com.squareup.picasso");
        // Each test starts the stub server before any activity makes a request.
        StubServer.start();
        SessionState.firstRunDialogCount = 0;
    }

    /** Runs the main looper alongside real time until the condition holds (the list, previews and files come from the servers' stand-in). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds, each advancing the looper clock 100 ms and sleeping 50 ms so
        // background network threads progress. That allows about 10 s of looper time and 5 s of
        // real time before the final assertion fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private CallscreensCarouselActivity startWithFirstItemSelected() throws InterruptedException {
        CallscreensCarouselActivity activity = Robolectric.buildActivity(CallscreensCarouselActivity.class).setup().visible().get();
        View ad = activity.findViewById(R.id.wallpaper_native_ad_container);
        // The ad appears only after the centred item's preview has loaded, so its visibility is
        // the signal that selection is done.
        await(() -> ad.getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void loadsTheListSelectsTheCentredItemAndShowsAnAdOnceItsPreviewLoaded() throws Exception {
        CallscreensCarouselActivity activity = startWithFirstItemSelected();
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET api.themeapp.example/callscreens?")));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET media.example/callscreens/fire_ring/preview.png")));
        // The list the server returns has three call screens.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.carousel)).getAdapter().getItemCount());
        assertEquals("Download", ((TextView) activity.findViewById(R.id.downloadTv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingContainer).getVisibility());
    }

    @Test
    public void downloadPutsTheFilesOnDiskThenApplyWithPermissionsTurnsTheCallScreenOn() throws Exception {
        CallscreensCarouselActivity activity = startWithFirstItemSelected();
        TextView button = activity.findViewById(R.id.downloadTv);
        button.performClick();
        // The download dialog closes once the files are in; its event brings the button up to date.
        await(() -> button.getText().toString().equals("Apply"));
        // The files are stored on disk under the item's short name.
        assertTrue(AppDiskManager.callerThemeExists(app, "fire_ring"));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("GET media.example/callscreens/fire_ring/fire_ring.mp4")));

        // The first Apply click asks for phone permissions and does not enable anything yet.
        button.performClick();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        assertFalse(CallScreenSettings.isEnabled(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG);
        button.performClick();
        // With phone permissions but no overlay permission, two activities start; the newest
        // recorded one is the hint dialog, then comes the settings screen.
        assertEquals(DrawOverAppsHintDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        button.performClick();
        button.performClick();
        assertTrue(CallScreenSettings.isEnabled(app));
        assertEquals("fire_ring", CallScreenSettings.getSelectedCallscreen(app));
        assertEquals(PhoneCallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The enabled dialog is counted once even though Apply was clicked twice.
        assertEquals(1, SessionState.firstRunDialogCount);
        RecyclerView carousel = activity.findViewById(R.id.carousel);
        // The adapter refresh that marks the applied item may come later, so the test waits for
        // it; the second item must stay unmarked.
        await(() -> isMarkedApplied(carousel, 0));
        assertFalse(isMarkedApplied(carousel, 1));
    }

    /**
     * A position that has no view holder laid out counts as not applied.
     */
    private static boolean isMarkedApplied(RecyclerView carousel, int position) {
        RecyclerView.ViewHolder item = carousel.findViewHolderForAdapterPosition(position);
        return item != null && item.itemView.findViewById(R.id.callscreen_applied).getVisibility() == View.VISIBLE;
    }

    @Test
    public void withoutTheListItToastsAndFinishes() throws Exception {
        // No connection: requests go to a proxy that is not there.
        System.setProperty("https.proxyHost", System.getProperty("stub.address"));
        // Port 1 on that address has nothing listening, so every HTTPS connection fails.
        System.setProperty("https.proxyPort", "1");
        try {
            CallscreensCarouselActivity activity = Robolectric.buildActivity(CallscreensCarouselActivity.class).setup().get();
            await(activity::isFinishing);
            assertEquals("Please enable your internet connection to continue", ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
