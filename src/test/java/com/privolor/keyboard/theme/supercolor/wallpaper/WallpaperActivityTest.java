/*
 * Robolectric tests for WallpaperActivity, which receives OnApplyPackage and related events over
 * the default EventBus and turns them into previews, system wallpaper intents, permission
 * requests, module install dialogs, result handling and ads. setUp registers Picasso's provider,
 * starts StubServer, restores remote-config defaults, zeroes PromptCounter and fills
 * ThemeRepository from WallpaperApi, so every activity starts from the same lists. Each started
 * activity is remembered, and tearDown unregisters it and the test itself from the bus and resets
 * RxJava plugins, because a subscriber left registered would still receive the next test's events.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.testing.FakeReviewManager;
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.events.OpenMoreLiveWallpapersEvent;
import com.privolor.livewallpaper.unity.WallpaperUtility;
import com.privolor.livewallpaper.wallpaperpreview.WallpaperPreviewFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import ads.AdManager;
import api.WallpaperApi;
import appdata.ThemeRepository;
import interstitial.InterstitialManager;
import ld.PromptCounter;
import stubserver.StubServer;
import tracking.TrackingHelper;
import wallpaperprefs.WallpaperPrefs;

/** The wallpaper screen's jobs: the list, applying a wallpaper, the apply results, the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    /**
     * Prefix of every wallpaper package; apply appends a short name such as neon_lines.
     */
    private static final String PACKAGE = "com.privolor.livewallpaper.";
    private Context context;
    /**
     * Events this test instance received after registering itself as a subscriber.
     */
    private final List<OnApplyPackage> posted = new ArrayList<>();
    /**
     * Activities, and at teardown the test itself, to unregister from the EventBus.
     */
    private final List<Object> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        StubServer.start();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
        // The counter is a static field, so it is zeroed before each test.
        PromptCounter.count = 0;
        // what the home screen fetched before it opened the screen
        ThemeRepository.get().setWallpapers(context, WallpaperApi.get().getWallpapers("US", 0, null).blockingFirst());
        // blockingFirst waits for the stub server's reply, so the repository is filled before any
        // activity is built.
        ThemeRepository.get().setBestLiveWallpapers(context, WallpaperApi.get().getBestLiveWallpapers("DE", null).blockingFirst());
    }

    @After
    public void tearDown() {
        // Undoes the computation scheduler swap made by the camera test.
        RxJavaPlugins.reset();
        // The test itself is added so a register(this) inside a test is undone too; isRegistered
        // skips subscribers that never registered or already left.
        started.add(this);
        for (Object subscriber : started) {
            if (EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * With EventBus's default thread mode this runs on the posting thread, so posted holds the
     * event as soon as post returns.
     */
    @Subscribe
    public void onApply(OnApplyPackage event) {
        posted.add(event);
    }

    private ActivityController<WallpaperActivity> best() {
        return start(new Intent(context, WallpaperActivity.class).putExtra("extra_show_best_wallpapers", true));
    }

    /**
     * setup and visible attach the window so the RecyclerView lays out its children; idling runs
     * posted work, and the activity is recorded for unregistering.
     */
    private ActivityController<WallpaperActivity> start(Intent intent) {
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().visible();
        shadowOf(Looper.getMainLooper()).idle();
        started.add(controller.get());
        return controller;
    }

    private WallpaperActivity start() {
        return start(new Intent(context, WallpaperActivity.class)).get();
    }

    /**
     * Reads only the attached children of the list, so it returns the cards laid out on screen
     * rather than every adapter item.
     */
    private static List<String> names(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.wallpaper_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.preview_card_name)).getText().toString());
        }
        return names;
    }

    private static Fragment content(WallpaperActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_simple_content);
    }

    /**
     * Posts the event as a list click would and idles, so the activity's handling, including any
     * fragment transaction, has run before assertions.
     */
    private static void apply(String shortName, boolean preview) {
        EventBus.getDefault().post(OnApplyPackage.newBuilder().packageName(PACKAGE + shortName).showPreviewScreen(preview).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listShowsTheWallpapersOrTheBest_aChoiceAsksToApplyIt_moreOpensTheLwAppOrItsDownload() {
        // The best mode lists two wallpapers and the default mode three; the first screen is
        // paused before the second starts, as when one screen covers another.
        ActivityController<WallpaperActivity> best = best();
        assertEquals(List.of("Alpine Peaks", "Neon Lines"), names(best.get()));
        best.pause();
        WallpaperActivity activity = start();
        assertEquals(List.of("Aurora Sky", "Mirror Cam", "Neon Lines"), names(activity));

        // Registering only now keeps posted empty until the click; child 2 is Neon Lines, which
        // posts its package with the preview flag set.
        EventBus.getDefault().register(this);
        ((RecyclerView) activity.findViewById(R.id.wallpaper_list)).getChildAt(2).performClick();
        assertEquals(PACKAGE + "neon_lines", posted.get(0).packageName);
        assertTrue(posted.get(0).showPreviewScreen);

        // Without the live-wallpaper app, More opens DownloadLWDialog with a video URL argument.
        activity.findViewById(R.id.wallpaper_list_more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://cdn.themeapp.example/videos/defaultlivewallpaper.mp4", activity.getSupportFragmentManager()
                .findFragmentByTag("DownloadLWDialog").requireArguments().getString("video_url"));

        // with the live-wallpaper app installed, Main opens its wallpaper
        String app = "com.privolor.livewallpaper";
        // A launcher filter for Main makes the package resolve as installed, so the More event
        // starts it with appScreen set to detail.
        ComponentName main = new ComponentName(app, app + ".Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        EventBus.getDefault().post(new OpenMoreLiveWallpapersEvent());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(app, opened.getComponent().getPackageName());
        assertEquals("detail", opened.getStringExtra("appScreen"));
    }

    @Test
    public void unityIsStoredForTheServiceThenPreviewedOrPickedAndApplied_othersAreApplied_unknownFails() {
        ActivityController<WallpaperActivity> best = best();
        // a libgdx wallpaper skips the effects screen: the system applies it
        apply("alpine_peaks", true);
        // The chooser is started for a result, the short name is saved and the apply click is
        // tracked.
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(best.get()).getNextStartedActivityForResult().intent.getAction());
        assertEquals("alpine_peaks", WallpaperPrefs.getSetting(context, "wallpaper_shortname"));
        assertTrue(TrackingHelper.isApplyWallpaperClicked(context));
        best.pause();

        // Neon Lines is a Unity wallpaper: with preview it shows WallpaperPreviewFragment and
        // stores its files-dir path and short name in the entry read with true.
        WallpaperActivity activity = start();
        apply("neon_lines", true);
        assertTrue(content(activity) instanceof WallpaperPreviewFragment);
        assertEquals(context.getFilesDir() + "/" + PACKAGE + "neon_lines", WallpaperUtility.readUnityWallpaperPath(context, true));
        assertEquals("neon_lines", WallpaperUtility.readUnityWallpaperShortname(context, true));
        // Without preview it starts ACTION_CHANGE_LIVE_WALLPAPER for a result; the entry read with
        // false is filled only after that result is OK.
        apply("neon_lines", false);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // its OK makes it the applied one, which the home screen's engine loads
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, null);
        assertEquals(context.getFilesDir() + "/" + PACKAGE + "neon_lines", WallpaperUtility.readUnityWallpaperPath(context, false));
        assertEquals("neon_lines", WallpaperUtility.readUnityWallpaperShortname(context, false));

        // A package outside the known prefix makes the activity's on handler throw
        // IllegalStateException; it is called directly rather than through the bus.
        assertThrows(IllegalStateException.class,
                () -> activity.on(OnApplyPackage.newBuilder().packageName("com.example.unknown").build()));
    }

    @Test
    public void cameraAsksForTheCamera_denialToasts_grantReplays_moduleInstallsThenPreviews() throws Exception {
        // The activity's delays run on the computation scheduler, and replacing it with a
        // TestScheduler lets advanceTimeBy step through them.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        ActivityController<WallpaperActivity> controller = start(new Intent(context, WallpaperActivity.class));
        WallpaperActivity activity = controller.get();
        apply("mirror_cam", true);
        // 9799 is the request code the activity uses for the camera prompt; the test answers with
        // it directly since no real prompt appears.
        assertEquals(9799, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] camera = {Manifest.permission.CAMERA};
        // A denial shows a toast and does not go on to the module install dialog.
        activity.onRequestPermissionsResult(9799, camera, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Camera permission is required for this wallpaper", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WlpDialogWaitModule"));

        // turned while the prompt is open
        started.add(activity = controller.recreate().get());
        // The recreated activity receives the grant, and the wait dialog appearing shows that the
        // pending apply survived recreation and was replayed.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(9799, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        // the effects module is missing: its install dialog; closing it ends the wait
        waitDialog(activity).dismiss();
        // With the dialog dismissed, 2 seconds pass and no preview appears, so a dismissed wait
        // drops the apply.
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(content(activity) instanceof WallpaperPreviewFragment);

        // Aurora Sky also waits for the module; marking LibgdxModule as installed in the package
        // info and reporting INSTALLED ends the wait.
        EventBus.getDefault().post(OnApplyPackage.newBuilder().packageName(PACKAGE + "aurora_sky").showPreviewScreen(true).build());
        WallpaperDialogWaitModuleInstall dialog = waitDialog(activity);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).splitNames = new String[]{"LibgdxModule"};
        WallpaperDialogWaitModuleInstallTest.update(dialog, 7, SplitInstallSessionStatus.INSTALLED, 100);
        // The preview waits a full second after INSTALLED: at 900 ms nothing has changed, and at
        // 1000 ms the preview is shown and the dialog removed.
        clock.advanceTimeBy(900, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(content(activity) instanceof WallpaperPreviewFragment);
        clock.advanceTimeBy(100, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content(activity) instanceof WallpaperPreviewFragment);
        assertFalse(dialog.isAdded());
    }

    /**
     * Runs pending transactions so the dialog just shown can be found, then feeds it the session
     * list it asks for on opening.
     */
    private static WallpaperDialogWaitModuleInstall waitDialog(WallpaperActivity activity) throws Exception {
        activity.getSupportFragmentManager().executePendingTransactions();
        return WallpaperDialogWaitModuleInstallTest.session((WallpaperDialogWaitModuleInstall)
                activity.getSupportFragmentManager().findFragmentByTag("WlpDialogWaitModule"));
    }

    /**
     * Counts log lines under the tag whose message contains the text, covering every log made so
     * far in the test.
     */
    private static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    /**
     * Delivers a successful result for the request code and idles so posted dialogs and toasts
     * appear.
     */
    private static void result(WallpaperActivity activity, int requestCode) {
        shadowOf(activity).callOnActivityResult(requestCode, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void resultsSaveLogToastRateOnceThenAskRewardOrReview_afterSavedStateOnStart() throws Exception {
        ActivityController<WallpaperActivity> controller = best();
        WallpaperActivity activity = controller.get();
        WallpaperPrefs.saveSetting(context, "wallpaper_shortname", "aurora_sky");
        // The result for 1234 sets wallpaper_set to default, gives two matching analytics lines,
        // shows a toast and opens the rating dialog.
        result(activity, 1234);
        assertEquals("default", WallpaperPrefs.getSetting(context, "wallpaper_set"));
        assertEquals(2, logs("FirebaseAnalytics", "WallpaperSet Bundle[{shortName=aurora_sky"));
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RatingDialog")).dismiss();
        // the review is requested (no Play Store answers here); a finished review flow ends the requests
        assertEquals(1, logs("PlayCore", "requestInAppReview"));
        FakeReviewManager reviews = new FakeReviewManager(context);
        // onReviewInfoReady is private, so it is called by reflection with a FakeReviewManager
        // task, letting the review flow finish without a store.
        Method ready = WallpaperActivity.class.getDeclaredMethod("onReviewInfoReady", ReviewManager.class, Task.class);
        ready.setAccessible(true);
        ready.invoke(activity, reviews, reviews.requestReviewFlow());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TrackingHelper.isReviewRequested(context));

        // A second result, 4321, sets alternate but shows no rating dialog and makes no new review
        // request, so rating is offered once.
        result(activity, 4321);
        assertEquals("alternate", WallpaperPrefs.getSetting(context, "wallpaper_set"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RatingDialog"));
        assertEquals(1, logs("PlayCore", "requestInAppReview"));

        // With reward_ask_enabled and the state saved, the 1100 result clears wallpaper_set at
        // once, but the toast and RewardAskOpenNow appear only after restart.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("reward_ask_enabled", true));
        controller.pause().saveInstanceState(new android.os.Bundle()).stop();
        shadowOf(activity).callOnActivityResult(1100, Activity.RESULT_OK, null);
        assertEquals("", WallpaperPrefs.getSetting(context, "wallpaper_set"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RewardAskOpenNow"));
        int toasts = ShadowToast.shownToastCount();
        controller.restart();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("RewardAskOpenNow").isAdded());
    }

    @Test
    public void interstitialExtraShowsAReadyInterstitialElseLoadsOne() throws Exception {
        // as in a new process: no interstitial loaded or loading (other tests' screens load them)
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        InterstitialManager.get().reset();
        Intent intent = new Intent(context, WallpaperActivity.class).putExtra("extra_show_interstitial", true);
        // The first start with the extra requests an ad and shows none; after a manager reset the
        // second start shows the loaded ad without another request.
        start(intent).pause();
        assertEquals(1, logs("MobileAds", "interstitial requested"));
        assertEquals(0, logs("MobileAds", "interstitial shown"));
        InterstitialManager.get().reset();
        start(intent);
        assertEquals(1, logs("MobileAds", "interstitial shown"));
        assertEquals(1, logs("MobileAds", "interstitial requested"));
    }
}
