/*
 * Robolectric tests that drive the home screen, Main, from its splash to the screens its buttons
 * open, against a local StubServer whose request log the tests count. setUp prepares the host:
 * content providers, overlay and notification permissions, handlers for market and https links,
 * and the default network kept for online(). Most tests start through startOffline, which builds
 * Main with no network so the home screen shows at once, then brings the network back.
 * startWithPrefetchPending also points RxJava's io scheduler at TestSchedulers, so a test decides
 * when fetches run. tearDown undoes that handler, and MainRewardsTest reuses setUp and idleUntil.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.squareup.picasso.PicassoProvider;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.livewallpaper.unity.UnityHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import util.ConsentHelper;

/** The home screen's jobs: the start, and the screens its buttons open. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
    /**
     * The application, set afresh in each setUp.
     */
    private Context context;
    /**
     * The active network as Robolectric first reports it; online(false) clears it, and only this
     * copy lets online(true) put it back.
     */
    private NetworkInfo network;

    /**
     * MainRewardsTest calls this on a new instance of its own, so it may only rely on this class's
     * own fields.
     */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Each provider is registered under an authority built from the package name, the name the
        // library looks it up by.
        Robolectric.setupContentProvider(FacebookInitProvider.class, context.getPackageName() + ".FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, context.getPackageName() + ".com.squareup.picasso");
        // The app's requests go to this stub, and requests() counts them by prefix.
        StubServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // no Play services here: Facebook's SDK can't bind the advertising id service (else its thread waits for ever)
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // a store app and a browser, so that market:// and https:// links resolve
        MainCallsTest.handle("market");
        MainCallsTest.handle("https");
        // Read before any test clears the network, so the device's default is what gets restored
        // later.
        network = connectivity().getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        // startWithPrefetchPending installs io scheduler handlers; without this reset a later
        // test's fetches would wait on a TestScheduler nobody triggers.
        RxJavaPlugins.reset();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private void online(boolean online) {
        // A null active network is how the app sees being offline.
        shadowOf(connectivity()).setActiveNetworkInfo(online ? network : null);
    }

    /** Runs the main looper alongside real time (the splash waits on a thread) until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round checks first and idles only while the condition is false, so a condition that
        // already holds returns without moving any clock; at most 100 rounds of 100 ms give about
        // 10 s.
        boolean met = false;
        for (int i = 0; i < 100 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(met);
    }

    /** Offline the start waits for no ads: the home screen shows at once; then the device goes online. */
    private Main startOffline() {
        // Set before the activity is built, so its start already sees no network.
        online(false);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Runs the work the start posted, so the home screen is laid out before any click.
        shadowOf(Looper.getMainLooper()).idle();
        // Back online after the start, so the buttons a test clicks find a network.
        online(true);
        return main;
    }

    /** The start's prefetch stays on a scheduler that never runs, as if it had not come back; later fetches run on fetch. */
    private Main startWithPrefetchPending(TestScheduler fetch) {
        // Never triggered, so the io work the start subscribes on never runs.
        TestScheduler prefetch = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> prefetch);
        Main main = startOffline();
        // Schedulers.io() consults the handler on each call, so work started after this line goes
        // to fetch, while the start's work stays on prefetch.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> fetch);
        return main;
    }

    private static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Walks the tree depth first, adding the text of every TextView (buttons included); other
     * leaves add nothing.
     */
    private static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) {
            into.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    private static long requests(String prefix) {
        // The stub's log spans tests, so callers compare with a count taken first or use a prefix
        // only they produce.
        return StubServer.requests().stream().filter(seen -> seen.startsWith(prefix)).count();
    }

    @Test
    public void startShowsTheSplashThenTheHomeScreen_restartOfflineGoesStraightHome() throws Exception {
        // Taken before the start, so the later checks count only this test's config request.
        long configs = requests("GET api.themeapp.example/config/");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        assertTrue(visible(main, R.id.loadingScreen));
        TextView progress = main.findViewById(R.id.main_splash_progress_text);
        // once the wait for ads is over: the startup interstitial; back from it, the home screen
        ShadowActivity.IntentForResult[] interstitial = new ShadowActivity.IntentForResult[1];
        // Polls until a launch for result with request code 100 appears, the startup interstitial.
        idleUntil(() -> (interstitial[0] = shadowOf(main).getNextStartedActivityForResult()) != null
                && interstitial[0].requestCode == 100);
        assertEquals("100%", progress.getText().toString());
        assertTrue(((TextView) main.findViewById(R.id.main_splash_progress_funny)).getText().length() > 0);
        assertEquals(InterstitialAdActivity.class.getName(), interstitial[0].intent.getComponent().getClassName());
        // The interstitial covers Main, then returns; the result is delivered before resume, the
        // order Android uses.
        controller.pause().stop().restart();
        shadowOf(main).receiveResult(interstitial[0].intent, Activity.RESULT_OK, null);
        controller.resume();

        assertFalse(visible(main, R.id.loadingScreen));
        for (int id : new int[]{R.id.set_wallpaper, R.id.set_best_live_wallpaper, R.id.set_keyboard_theme,
                R.id.best_theme_parent, R.id.animatedCallScreen, R.id.main_btn_callscreens, R.id.rate_theme}) {
            assertTrue(visible(main, id));
        }
        // The keyboard step, more themes and the daily-reward button stay hidden under the
        // defaults this start sees.
        assertFalse(visible(main, R.id.set_keyboard));
        assertFalse(visible(main, R.id.more_themes_parent));
        assertFalse(visible(main, R.id.main_btn_daily_reward));
        // consent given, Remote Config's values, the app's config fetched and stored
        assertTrue(ConsentHelper.isAnalyticsEnabled(main));
        assertTrue(main.getSharedPreferences("consent", 0).getBoolean("consent_obtained", false));
        assertEquals("control", FirebaseRemoteConfig.getInstance().getString("split_variant"));
        // Exactly one config request for this start.
        assertEquals(configs + 1, requests("GET api.themeapp.example/config/"));
        assertFalse(ConfigResponse.load(main).isEmpty());

        // A second start offline skips the splash and the interstitial, and fetches no config: the
        // count stays at configs + 1.
        Main restarted = startOffline();
        assertFalse(visible(restarted, R.id.loadingScreen));
        assertTrue(visible(restarted, R.id.set_wallpaper));
        assertNull(shadowOf(restarted).getNextStartedActivityForResult());
        assertEquals(configs + 1, requests("GET api.themeapp.example/config/"));
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void wallpaperButtonsFetchTheListOnceWithALoadingDialog_thenOpenTheWallpaperScreen() throws Exception {
        TestScheduler fetch = new TestScheduler();
        Main main = startWithPrefetchPending(fetch);

        // The click shows the loading dialog first; the list request runs only when fetch is
        // triggered.
        main.findViewById(R.id.set_wallpaper).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        fetch.triggerActions();
        // The dialog closes once the fetched list comes back.
        idleUntil(() -> !loading.isShowing());
        // this test's country (GB) tells its requests from those of the other tests
        assertEquals(1, requests("GET api.themeapp.example/livewallpaper/wallpapers?country=GB"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), opened.getComponent().getClassName());
        // The plain wallpaper button asks the next screen for an interstitial and not for the best
        // list.
        assertTrue(opened.getBooleanExtra("extra_show_interstitial", false));
        assertFalse(opened.hasExtra("extra_show_best_wallpapers"));

        // Another start shares fetch; its best-wallpaper button also fetches its list once.
        Main other = startWithPrefetchPending(fetch);
        other.findViewById(R.id.set_best_live_wallpaper).performClick();
        fetch.triggerActions();
        idleUntil(() -> shadowOf(other).peekNextStartedActivity() != null);
        assertEquals(1, requests("GET api.themeapp.example/livewallpaper/best?country=GB"));
        opened = shadowOf(other).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("extra_show_best_wallpapers", false));

        Main offline = startOffline();
        // Offline only after the start, so the click itself hits the missing network.
        online(false);
        offline.findViewById(R.id.set_wallpaper).performClick();
        assertEquals("Please enable your internet connection to continue", ShadowToast.getTextOfLatestToast());
        // The toast is all: no screen opens.
        assertNull(shadowOf(offline).getNextStartedActivity());
    }

    @Test
    public void keyboardThemesAndMoreThemesListWhatTheServerSent() throws Exception {
        Main main = startOffline();
        main.findViewById(R.id.set_keyboard_theme).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The keyboard-theme button marks the intent as carousel content.
        assertTrue(opened.getBooleanExtra("extra_use_kb_Carousel_content", false));
        Activity keyboards = Robolectric.buildActivity(MoreThemesActivity.class, opened).setup().get();
        List<String> shown = texts(keyboards.getWindow().getDecorView(), new ArrayList<>());
        // Passing the list as the message shows what was listed when the check fails.
        assertTrue(shown.toString(), shown.contains("Robotic Steampunk"));
        assertFalse(shown.contains("Golden Gears"));

        Main other = startOffline();
        // performClick runs the listener even though more_themes_parent is hidden on this start.
        other.findViewById(R.id.more_themes).performClick();
        idleUntil(() -> shadowOf(other).peekNextStartedActivity() != null);
        opened = shadowOf(other).getNextStartedActivity();
        assertFalse(opened.hasExtra("extra_use_kb_Carousel_content"));
        Activity themes = Robolectric.buildActivity(MoreThemesActivity.class, opened).setup().get();
        shown = texts(themes.getWindow().getDecorView(), new ArrayList<>());
        // Without the carousel extra the screen lists other themes from the server's data.
        assertTrue(shown.toString(), shown.contains("Deep Ocean") && shown.contains("Pink Marble"));
    }

    @Test
    public void callScreenButtonAndBannerOpenTheCarousel() {
        Main main = startOffline();
        // Both the button and the banner open the same carousel.
        main.findViewById(R.id.main_btn_callscreens).performClick();
        assertEquals(CallscreensCarouselActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.animatedCallScreen).performClick();
        assertEquals(CallscreensCarouselActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void premiumAppOpensItsStorePageOrItsDetailSheet() {
        Main main = startOffline();
        main.findViewById(R.id.best_theme_parent).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        // The referrer is URL-encoded inside the link: %3D is =, %26 is &, and %252B is %2B
        // encoded again, so the utm_term inside the referrer reads free%2Bpremium%2Bkeyboard.
        assertEquals("market://details?id=" + appdata.AppConfig.getPremiumAppId(main) + "&referrer=utm_source%3D"
                + appdata.AppConfig.getPackageName() + "%26utm_medium%3Dkbt_premium%26utm_term%3Dfree%252Bpremium%252Bkeyboard",
                opened.getDataString());

        Main other = startOffline();
        // Set after the start; the click reads the switch then, so it opens the detail sheet
        // rather than the store.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("premium_show_detail_dialog", true));
        other.findViewById(R.id.best_theme_parent).performClick();
        // Commits the sheet's fragment transaction before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(other.getSupportFragmentManager().findFragmentByTag("PremiumAppDetailBSD"));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void closingTheHomeScreenDestroysTheSharedUnityPlayer() {
        online(false);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        // The player is made after the activity exists, as a shared one would be.
        UnityHelper.initUnityPlayer(context);
        // Cleared so the check below sees only what the teardown logs.
        ShadowLog.clear();
        controller.pause().stop().destroy();
        assertNull(UnityHelper.player());
        // Destroying Main leaves no player and logs exactly one "destroy" under the Unity tag.
        assertEquals(List.of("destroy"), ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList()));
    }

    @Test
    public void rateShowsTheDialogWhoseOkOpensTheStore_offlineAMessage() {
        Main main = startOffline();
        main.findViewById(R.id.rate_theme).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.rateapp), shadowOf(dialog).getTitle().toString());
        // OK opens the store page of the app's own package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + appdata.AppConfig.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // Offline, the same button shows a message instead of the rating dialog.
        online(false);
        main.findViewById(R.id.rate_theme).performClick();
        assertEquals(main.getString(R.string.you_need_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
