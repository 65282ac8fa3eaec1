/*
 * Robolectric tests that drive Main through each way it can be launched: a direct or deferred deep
 * link, notification extras, local notification actions, reminders, the timed rating notification,
 * the CCPA geolocation lookup and the Crashlytics user id taken from Remote Config. Each test
 * builds on MainTest's setup with no active network. StubServer supplies the geolocation and
 * deferred-link answers, and tearDown resets them together with the RxJava plugins. The checks
 * read shared preferences, ShadowLog messages, started intents, fragments found by tag, scheduled
 * alarms and posted notifications.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.morethemes.MoreThemesActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;
import com.privolor.keyboard.theme.supercolor.wavenotifications.model.WaveNotification;

import java.util.Collections;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.PublishSubject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;
import tracking.TrackingHelper;
import util.ConsentHelper;
import util.RemoteApi;

/** The home screen's other entries: deep links, notifications and reminders, the rating notification, CCPA, the dev team. */
@RunWith(RobolectricTestRunner.class)
public class MainEntriesTest {
    /** Facebook's Graph API path for the deferred app link of the app's id. */
    private static final String DEFERRED = "graph.facebook.com/v16.0/1234567890/activities";
    /**
     * Application context from RuntimeEnvironment, set in setUp, used for preferences, system
     * services and TrackingHelper reads.
     */
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the host's part as in MainTest, then offline: the start waits for no ads
        new MainTest().setUp();
        context = RuntimeEnvironment.getApplication();
        // With no active network info, the connectivity manager reports offline; the deferred-link
        // and geolocation requests below still get StubServer's answers, as the tests expect.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @After
    public void tearDown() {
        // Puts back empty 200 answers so a body stubbed by one test does not reach the next; with
        // these, the CCPA lookup ends as required and the deferred link is skipped as empty.
        StubServer.answer("api.themeapp.example/geolocation", 200, null);
        StubServer.answer(DEFERRED, 200, null);
        // Drops the io scheduler handler set by the Crashlytics test.
        RxJavaPlugins.reset();
    }

    /** Started as the launcher or a notification would start it. */
    private static Main start(Intent intent) {
        // setup() runs create through visible; idling the main looper then runs posted tasks, so
        // dialogs, fragments and started activities exist when the caller checks them.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private Intent launch() {
        return new Intent(context, Main.class);
    }

    private long logs(String tag, String text) {
        // Counts messages under the tag that contain the text; ShadowLog keeps entries across
        // starts within a test, so counts add up over several launches.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.contains(text)).count();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void deepLinkIsStoredAndParsed_colorCounterAndTestEventFollowTheRules() throws Exception {
        // The referrerfbad value decodes to "ad 1&x"; it is expected back form-encoded as
        // "ad+1%26x", with the space as + and the ampersand as %26.
        Intent link = launch().setData(Uri.parse("https://fb.example/app?keyboardapp=com.example.kb&firstbutton=kb"
                + "&mainfeature=lw&color=red&referrerfbad=ad%201%26x"));
        // Only create runs here, so the private subject can be subscribed before the later
        // lifecycle steps; a PublishSubject does not replay, and a value emitted before test()
        // would be missed.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, link).create();
        java.lang.reflect.Field field = Main.class.getDeclaredField("deepLinkSubject");
        field.setAccessible(true);
        TestObserver<Object> parsed = ((PublishSubject<Object>) field.get(controller.get())).test();
        Main main = controller.start().postCreate(null).resume().visible().get();
        assertEquals("com.example.kb", TrackingHelper.getKeyboardAppPackage(main));
        assertEquals("kb", TrackingHelper.getAdType(main));
        assertTrue(TrackingHelper.isMainFeatureLw(main));
        assertEquals("red", TrackingHelper.getColor(main));
        // Worked example of the re-encoding: space becomes +, while the encoded %26 stays %26.
        assertEquals("ad+1%26x", main.referrerFbAd);
        assertEquals("red", ((java.util.Map<String, String>) parsed.values().get(0)).get("color"));
        // Main is expected to set its intent to null after reading the link, so the link is not
        // processed a second time.
        assertNull(main.getIntent());
        assertEquals(1, logs("FirebaseAnalytics", "test_deeplink"));

        // each later start counts the colour; the test event only while the count is at most 3
        for (int i = 0; i < 3; i++) {
            start(launch());
        }
        // Four starts with red stored: the test event appears three times in total, not four.
        assertEquals(3, logs("FirebaseAnalytics", "test_deeplink"));
        // "nocolor" is no colour: neither counted nor an event, and a start without a link changes nothing
        start(launch().setData(Uri.parse("https://fb.example/app?color=nocolor")));
        start(launch());
        assertEquals("nocolor", TrackingHelper.getColor(context));
        // The count reaches 5 while the event stays at 3, so the count keeps growing past the
        // limit and only the event stops.
        assertEquals(5, context.getSharedPreferences("tracking", 0).getInt("color_deeplink_count", 0));
        assertEquals(3, logs("FirebaseAnalytics", "test_deeplink"));
        // the deferred link's answer (here none: Facebook's server is not reached) is skipped
        MainTest.idleUntil(() -> logs("Main", "processDeepLink - Empty data. Skipping.") > 0);
    }

    @Test
    public void deferredDeepLinkFromFacebookIsStoredToo() throws Exception {
        // applink_args is itself a JSON string; its method_args.target_url carries the same query
        // keys as a direct link.
        String args = "{\"version\": \"2\", \"bridge_args\": {\"method\": \"applink\"},"
                + " \"method_args\": {\"target_url\": \"https://fb.example/app?keyboardapp=com.example.deferred&color=blue\"}}";
        StubServer.answer(DEFERRED, 200, new org.json.JSONObject().put("applink_args", args).toString());
        start(launch());
        // The deferred answer is handled asynchronously, so the test idles until the stored
        // package changes.
        MainTest.idleUntil(() -> "com.example.deferred".equals(TrackingHelper.getKeyboardAppPackage(context)));
        assertEquals("blue", TrackingHelper.getColor(context));
    }

    private static WaveNotification notification(String actionType, String screen) {
        // actionType selects a dialog or a screen; screen names the target when actionType is
        // "app_screen".
        WaveNotification notification = new WaveNotification();
        notification.actionType = actionType;
        notification.screen = screen;
        notification.title = "New themes";
        notification.message = "Fresh themes are in";
        return notification;
    }

    @Test
    public void notificationLaunchesShowTheDialogOrOpenTheirScreen() {
        Main main = start(launch().putExtra("extra_notification_data", notification("dialog", null)));
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog");
        assertTrue(dialog.getDialog().isShowing());
        TextView message = dialog.getDialog().findViewById(android.R.id.message);
        assertEquals("Fresh themes are in", message.getText().toString());
        // The dialog action starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        main = start(launch().putExtra("extra_notification_data", notification("app_screen", "more_themes")));
        assertEquals(MoreThemesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The screen action opens its activity and shows no dialog.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("WaveNotificationDialog"));

        main = start(launch().putExtra("extra_open_call_screen_themes", true));
        assertEquals(CallscreensCarouselActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The call-screen extra is removed once handled, so reading the same intent again would
        // not reopen the carousel.
        assertFalse(main.getIntent().hasExtra("extra_open_call_screen_themes"));
    }

    @Test
    public void localNotificationActionsOpenTheirStep() {
        // Each row pairs an action with a class name or a fragment tag; the loop tells them apart
        // by the dot, which only the class names contain.
        String[][] opens = {
                {"action_open_set_wallpaper_screen", WallpaperActivity.class.getName()},
                {"action_open_set_keyboard_screen", CustomizationActivity.class.getName()},
                {"action_open_remind_lw_exit_popup", "ForgotApplyWallpaperBSD"},
                {"action_open_remind_kb_exit_popup", "ForgotApplyKeyboardBSD"}};
        for (String[] action : opens) {
            Main main = start(launch().putExtra("extra_local_notification_action", action[0]));
            Intent started = shadowOf(main).getNextStartedActivity();
            if (action[1].contains(".")) {
                assertEquals(action[1], started.getComponent().getClassName());
            } else {
                assertNull(started);
                assertNotNull(main.getSupportFragmentManager().findFragmentByTag(action[1]));
            }
        }
    }

    @Test
    public void startSetsTheDailyAndTheOneOffReminder_andAsksForTheNotificationPermission() {
        // With the notification permission denied, the start is expected to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Main main = start(launch());
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Two alarms, and the largest repeat interval among them is one day.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).getScheduledAlarms().stream()
                .mapToLong(alarm -> alarm.interval).max().getAsLong());
        // a later start replaces the daily alarm; the one-off one is not due again
        start(launch());
        // Still two after a second start: the daily alarm is replaced rather than added.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void ratingNotificationTenMinutesAfterStart_onlyWithTheWaveKeyboard_once() {
        long before = System.currentTimeMillis();
        Main main = start(launch());
        // the permission is granted here: not asked for
        assertNull(shadowOf(main).getLastRequestedPermission());
        // 600000 ms is ten minutes; the bounds bracket the moment the task was scheduled, from
        // before the start to after it.
        long at = main.timerTask.scheduledExecutionTime();
        assertTrue(at >= before + 600000L && at <= System.currentTimeMillis() + 600000L);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        main.timerTask.run();
        // Without the com.privolor.keyboard package installed, running the task posts nothing.
        assertEquals(0, shadowOf(manager).size());

        PackageInfo wave = new PackageInfo();
        wave.packageName = "com.privolor.keyboard";
        shadowOf(context.getPackageManager()).installPackage(wave);
        main.timerTask.run();
        // Once the package is installed, the task posts id 12345 with the rating title.
        Notification posted = shadowOf(manager).getNotification(12345);
        assertEquals(main.getString(R.string.noti_rate_title), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        manager.cancelAll();
        main.timerTask.run();
        // After cancelAll, a third run posts nothing, so the rating notification is posted only
        // once.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void ccpaLookupStoresRequiredOrNot_aFailedLookupLeavesItUnchecked() throws Exception {
        // The "consent" preferences hold the ccpa_checked and ccpa_required flags.
        android.content.SharedPreferences consent = context.getSharedPreferences("consent", 0);
        start(launch());
        MainTest.idleUntil(() -> ConsentHelper.isCcpaChecked(context));
        // With tearDown's empty 200 answer, the lookup marks the check done and CCPA as required.
        assertTrue(consent.getBoolean("ccpa_required", false));

        consent.edit().remove("ccpa_checked").remove("ccpa_required").apply();
        // A Texas answer is expected to store ccpa_required as false.
        StubServer.answer("api.themeapp.example/geolocation", 200, "{\"countryCode\": \"US\", \"regionName\": \"Texas\"}");
        start(launch());
        MainTest.idleUntil(() -> ConsentHelper.isCcpaChecked(context));
        assertFalse(consent.getBoolean("ccpa_required", false));

        consent.edit().remove("ccpa_checked").remove("ccpa_required").apply();
        // A 500 answer logs ccpa_error once and leaves ccpa_checked unset, so a later start looks
        // up again.
        StubServer.answer("api.themeapp.example/geolocation", 500, "down");
        start(launch());
        MainTest.idleUntil(() -> logs("FirebaseAnalytics", "ccpa_error") == 1);
        assertFalse(ConsentHelper.isCcpaChecked(context));
    }

    @Test
    public void crashlyticsGetsTheUserIdOnlyWhenRemoteConfigListsIt() {
        // the io hops wait for the test, so that Remote Config's list can be set after the start set its defaults
        TestScheduler io = new TestScheduler();
        // Every io scheduler request returns this TestScheduler, so io work runs only at
        // triggerActions.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        start(launch());
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        // With Main's own Remote Config defaults, no user id is logged.
        assertEquals(0, logs("FirebaseCrashlytics", "user id"));

        start(launch());
        // Set between the start and triggerActions, this list is what the pending io work reads;
        // it includes the current user id.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("dev_team_user_ids",
                "[\"someone\", \"" + RemoteApi.getUserId() + "\"]"));
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one log line carries this user's id.
        assertEquals(1, logs("FirebaseCrashlytics", "user id " + RemoteApi.getUserId()));
    }
}
