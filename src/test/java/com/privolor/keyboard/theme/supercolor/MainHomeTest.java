/*
 * Robolectric tests of Main's home screen: the drawer button's one-second throttle and the
 * drawer's entries, seven logo taps opening the control panel, the onboarding pages, the first-run
 * language screen, and native ad display. The start helper launches offline with empty Remote
 * Config defaults. It pumps the main looper one task at a time until Main has set its own
 * defaults, then replaces them with the app's XML defaults plus the test's changes before the
 * activity becomes visible. Tests that need time swap RxJava's computation scheduler for a
 * TestScheduler, which tearDown resets along with the locale.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import appdata.ThemeRepository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yariksoffice.lingver.Lingver;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.keyboard.theme.supercolor.language.LanguageActivity;
import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;
import com.privolor.keyboard.theme.supercolor.test.MainControlPanel;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.xmlpull.v1.XmlPullParser;

/** The home screen's other entries: the drawer, the logo, onboarding, the daily reward, the call-screen setup. */
@RunWith(RobolectricTestRunner.class)
public class MainHomeTest {
    private Context context;
    /**
     * The active network left by MainTest's setup, kept so the drawer test can go back online
     * after start turned the network off.
     */
    private NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        new MainTest().setUp();
        context = RuntimeEnvironment.getApplication();
        network = connectivity().getActiveNetworkInfo();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @After
    public void tearDown() {
        // Returns to English because the language test switches the app to German.
        Lingver.getInstance().setLocale(context, "en");
        RxJavaPlugins.reset();
    }

    /**
     * Starts the home screen offline (it shows at once); Remote Config's values are the app's defaults with the
     * given changes, set once the start has set the defaults and before it reads them.
     */
    private ActivityController<Main> start(Intent intent, Object... changes) throws Exception {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        // Empty defaults make split_variant read empty until Main sets its own defaults; the loop
        // below waits for exactly that.
        config.setDefaultsAsync(new HashMap<>());
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent);
        controller.create().start().postCreate(null).resume();
        // runOneTask stops right after Main's defaults land, before later queued tasks read them.
        while (config.getString("split_variant").isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Map<String, Object> values = new HashMap<>();
        XmlResourceParser parser = context.getResources().getXml(R.xml.remote_config_defaults);
        String key = null;
        // Each <key> text is remembered and paired with the next <value>, so a key must come
        // before its value in the XML.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("key")) {
                key = parser.nextText();
            } else if (event == XmlPullParser.START_TAG && parser.getName().equals("value")) {
                values.put(key, parser.nextText());
            }
        }
        // Changes are alternating key and value pairs; an odd count would index past the end of
        // the array.
        for (int i = 0; i < changes.length; i += 2) {
            values.put((String) changes[i], changes[i + 1]);
        }
        // Replaces Main's defaults with the XML defaults plus the changes, before visible() lets
        // Main use them.
        config.setDefaultsAsync(values);
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static String started(Main main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Takes the next started intent: its class name, the intent's text for an implicit intent
        // without a component, or null if none.
        return intent == null ? null : intent.getComponent() == null ? intent.toString() : intent.getComponent().getClassName();
    }

    private static int drawers(Main main) {
        // Idles first, so fragment transactions started by clicks have been committed before
        // counting.
        shadowOf(Looper.getMainLooper()).idle();
        int count = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            count += fragment instanceof DrawerBottomSheet ? 1 : 0;
        }
        return count;
    }

    /** Clicks each drawer entry in a drawer the button opens (a second later than the last). */
    private static void clickInDrawer(Main main, TestScheduler clock, int entry) {
        // Moves the throttle clock one second so the button accepts the next click.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        main.findViewById(R.id.ic_drawer_menu).performClick();
        drawers(main);
        DrawerBottomSheet drawer = (DrawerBottomSheet) main.getSupportFragmentManager().findFragmentByTag("DrawerBSD");
        drawer.getView().findViewById(entry).performClick();
        // Clicking an entry is expected to dismiss the drawer.
        assertEquals(0, drawers(main));
    }

    @Test
    public void drawerOpensOnceASecond_itsEntriesOpenSettingsHelpRateAndWallpapers_sevenLogoTapsOpenThePanel() throws Exception {
        TestScheduler clock = new TestScheduler();
        // With the computation scheduler replaced, the throttle's time moves only through
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        Main main = start(new Intent()).get();
        View drawerButton = main.findViewById(R.id.ic_drawer_menu);
        drawerButton.performClick();
        drawerButton.performClick();
        // Two quick clicks open one drawer.
        assertEquals(1, drawers(main));
        clock.advanceTimeBy(999, TimeUnit.MILLISECONDS);
        drawerButton.performClick();
        // 999 ms is still inside the one-second window, so the third click adds no drawer.
        assertEquals(1, drawers(main));
        ((DrawerBottomSheet) main.getSupportFragmentManager().findFragmentByTag("DrawerBSD")).dismiss();

        clickInDrawer(main, clock, R.id.drawer_settings);
        assertEquals(SettingsActivity.class.getName(), started(main));
        clickInDrawer(main, clock, R.id.drawer_help);
        assertEquals(HelpActivity.class.getName(), started(main));
        clickInDrawer(main, clock, R.id.drawer_rate);
        // The rate entry starts an implicit market intent, so its data string is checked instead
        // of a class.
        assertEquals("market://details?id=" + appdata.AppConfig.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // Back online, the test waits until ThemeRepository has wallpapers before the wallpaper
        // entry is clicked.
        MainTest.idleUntil(() -> ThemeRepository.get().getWallpapers(main) != null);
        clickInDrawer(main, clock, R.id.drawer_set_wallpaper);
        MainTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent wallpapers = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), wallpapers.getComponent().getClassName());
        // Opened from the drawer, the wallpaper screen is told not to show an interstitial.
        assertFalse(wallpapers.getBooleanExtra("extra_show_interstitial", true));

        for (int i = 0; i < 6; i++) {
            main.findViewById(R.id.main_icon).performClick();
        }
        // Six logo taps open nothing; the seventh opens MainControlPanel.
        assertNull(started(main));
        main.findViewById(R.id.main_icon).performClick();
        assertEquals(MainControlPanel.class.getName(), started(main));
    }

    private static void idleFor(long ms) {
        // Moves the main looper's clock forward, running tasks posted with delays up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean adShown(Main main) {
        // The ad counts as shown once its container holds a child view.
        return ((ViewGroup) main.findViewById(R.id.main_native_ad_button)).getChildCount() > 0;
    }

    /** A finger's tap in the middle of the view: it reaches whatever lies on top there. */
    private static void tap(View view) {
        int[] at = new int[2];
        // The window location is the top-left corner; adding half the width and height gives the
        // centre, and dispatching from the root delivers the touch to whatever view lies on top
        // there, unlike performClick.
        view.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
    }

    @Test
    public void onboardingStepsThroughThreePages_thenSlidesAwayAndShowsTheAd() throws Exception {
        Main main = start(new Intent(), "onboarding_enabled", true).get();
        View pages = main.findViewById(R.id.onboardingSlidesContainer);
        TextView title = main.findViewById(R.id.onboardingTitle);
        TextView next = main.findViewById(R.id.onboardingNextTv);
        // Each row gives a page's title and its button label; only the third page reads
        // get-started.
        int[][] shown = {{R.string.onboarding_page_1_title, R.string.next}, {R.string.onboarding_page_2_title, R.string.next},
                {R.string.onboarding_page_3_title, R.string.onboarding_get_started}};
        for (int[] page : shown) {
            // A second lets each page's transition finish before its text is checked.
            idleFor(1000);
            assertTrue(pages.getVisibility() == View.VISIBLE);
            assertEquals(main.getString(page[0]), title.getText().toString());
            assertEquals(main.getString(page[1]), next.getText().toString());
            // No ad shows while onboarding covers the screen.
            assertFalse(adShown(main));
            tap(next);
        }
        idleFor(1000);
        assertEquals(View.GONE, pages.getVisibility());
        // A second after the last tap the pages are gone and the ad appears.
        assertTrue(adShown(main));
    }

    @Test
    public void languageScreenOpensFirst_itsChoiceShowsOnReturn() throws Exception {
        ActivityController<Main> controller = start(new Intent(), "language_screen_enabled", true);
        Main main = controller.get();
        // With the flag set, Main starts LanguageActivity for a result before anything else.
        ShadowActivity.IntentForResult language = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LanguageActivity.class.getName(), language.intent.getComponent().getClassName());
        // Main is paused and stopped as it would be while the language screen is in front.
        controller.pause().stop();
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class, language.intent).setup().get();
        ListView list = screen.findViewById(R.id.language_list);
        // Picks the list item at position 3; the German labels asserted below are what this choice
        // is expected to produce.
        list.performItemClick(list.getChildAt(3), 3, 3);
        assertTrue(screen.isFinishing());
        // Hands the language screen's result code back to Main.
        shadowOf(main).receiveResult(language.intent, shadowOf(screen).getResultCode(), null);
        controller.restart().resume();
        assertEquals("Hintergründe anwenden", ((TextView) main.findViewById(R.id.set_wallpaper)).getText().toString());
        assertEquals("Tastatur-Designs", ((TextView) main.findViewById(R.id.set_keyboard_theme)).getText().toString());
        assertTrue(adShown(main));
        // after another start a new ad shows as often as before it
        long shown = adsShownOnRefresh(main);
        controller.pause().stop().restart().resume();
        // An equal count means another stop and restart adds no extra display per refresh.
        assertEquals(shown, adsShownOnRefresh(main));
    }

    /** How often the home screens (this test's and those left by others) show the native that loads next. */
    private static long adsShownOnRefresh(Main main) {
        // Clearing first leaves only the displays caused by this refresh; every Main instance
        // still listening adds its own log line.
        ShadowLog.clear();
        ads.AdManager.getInstance(main).getNativeAds().refresh();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Main").stream().filter(log -> log.msg.equals("displayAdmobNative")).count();
    }
}
