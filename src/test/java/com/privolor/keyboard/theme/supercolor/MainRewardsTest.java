package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ads.AdManager;
import interstitial.InterstitialManager;
import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import reminder.AppVisibilityTracker;
import rewards.RewardChecker;

/** The home screen's daily reward: its button and badge, the hint sweep, and the launch from a reward. */
@RunWith(RobolectricTestRunner.class)
public class MainRewardsTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // the host's part as in MainTest and, as in a new process, no interstitial ready that would open first
        // and the view models made for this test's application (the factory keeps the first test's)
        new MainTest().setUp();
        context = RuntimeEnvironment.getApplication();
        clear(AdManager.class, "instance");
        clear(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance");
        InterstitialManager.get().reset();
    }

    private static void clear(Class<?> owner, String singleton) throws Exception {
        Field field = owner.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Remote Config's two reward switches, read afresh by the screen. */
    private static void config(boolean dailyReward, boolean premiumDailyReward) {
        Map<String, Object> values = new HashMap<>();
        values.put("daily_reward_enabled", dailyReward);
        values.put("premium_app_daily_reward", premiumDailyReward);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    /** The reward button's hint sweep; null until it first runs. */
    private static Animator sweep(Main main) throws Exception {
        Field sweep = Main.class.getDeclaredField("rewardHintAnimator");
        sweep.setAccessible(true);
        return (Animator) sweep.get(main);
    }

    private static int visibility(Main main, int id) {
        return main.findViewById(id).getVisibility();
    }

    @Test
    public void badgeFollowsTheReward_hintSweepsInDailyRewardModeUntilTheRewardIsClaimed() throws Exception {
        // frames come as the clock moves, so that the endless sweep does not keep the looper busy
        ShadowChoreographer.setPaused(true);
        // offline the home screen shows at once
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        MainTest.idleUntil(() -> ShadowLog.getLogsForTag("Main").stream().anyMatch(item -> item.msg.startsWith("haslive")));
        // the defaults: the reward on, not in the premium slot: the group shows, its badge while a reward is there
        assertEquals(View.VISIBLE, visibility(main, R.id.main_reward_group));
        assertEquals(View.VISIBLE, visibility(main, R.id.main_reward_badge));
        assertEquals(View.GONE, visibility(main, R.id.main_btn_daily_reward));
        RewardChecker.claim(context);
        controller.pause().resume();
        assertEquals(View.GONE, visibility(main, R.id.main_reward_badge));

        // daily-reward mode: the sweep runs only with a reward and both set steps clicked
        context.getSharedPreferences("daily_reward", 0).edit().clear().commit();
        config(true, true);
        controller.pause().resume();
        View highlight = main.findViewById(R.id.main_btn_daily_reward_highlight);
        assertEquals(null, sweep(main));
        context.getSharedPreferences("tracking", 0).edit().putBoolean("set_keyboard_clicked", true)
                .putBoolean("set_wallpaper_clicked", true).commit();
        controller.pause().resume();
        assertEquals(View.GONE, visibility(main, R.id.main_reward_badge));
        assertEquals(R.drawable.overlay_hint, shadowOf(((android.widget.ImageView) highlight).getDrawable()).getCreatedFromResId());
        assertTrue(sweep(main).isStarted());
        RewardChecker.claim(context);
        controller.pause().resume();
        assertFalse(sweep(main).isStarted());
        assertEquals(-1000f, highlight.getTranslationX(), 0f);
    }

    @Test
    public void rewardLaunchOpensTheWallpaperScreenWithTheReward_consumesAndTracksIt() throws Exception {
        Intent launch = new Intent(context, Main.class).putExtra("extra_reward_action", true);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, launch).setup();
        Main main = controller.get();
        MainTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("extra_reward_action", false));
        assertFalse(RewardChecker.isRewardAvailable(context));
        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .filter(item -> item.msg.contains("reward_popup_open")).count());

        // back on the home screen it shows once, without the reward again; the button follows the premium slot
        config(true, true);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, visibility(main, R.id.main_btn_daily_reward));
        assertEquals(View.GONE, visibility(main, R.id.main_reward_group));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** The home screen offline (it shows at once), with the rewards and the back-press flow on; then the device is online. */
    private ActivityController<Main> home(Intent intent, NetworkInfo network) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ShadowLog.clear();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
        MainTest.idleUntil(() -> ShadowLog.getLogsForTag("Main").stream().anyMatch(item -> item.msg.startsWith("haslive")));
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Map.of("daily_reward_enabled", true,
                "premium_app_daily_reward", true, "back_press_flow_enabled", true));
        controller.pause().resume();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return controller;
    }

    private String backSheet(Main main) {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboardBSD");
        sheet.dismiss();
        return sheet.requireArguments().getSerializable("next_screen") + " " + sheet.requireArguments().getString("event_param_case");
    }

    @Test
    public void stepsTakenInTheAppMoveTheReminderAndTheBackSheetsToTheKeyboard_bothTakenTheHintSweeps() throws Exception {
        ShadowChoreographer.setPaused(true);
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        long day = TimeUnit.DAYS.toMillis(1), started = System.currentTimeMillis();
        ActivityController<Main> controller = home(new Intent(), network);
        Main main = controller.get();
        main.findViewById(R.id.set_wallpaper).performClick();
        MainTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<WallpaperActivity> wallpapers = Robolectric.buildActivity(WallpaperActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().visible();
        RecyclerView list = wallpapers.get().findViewById(R.id.wallpaper_list);
        MainTest.idleUntil(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("KEYBOARD_DETAIL 6", backSheet(main));

        // the user leaves the app; the one-off reminder, a day later, posts the keyboard step
        wallpapers.pause().stop();
        controller.pause().stop();
        while (AppVisibilityTracker.isVisible()) {
            AppVisibilityTracker.onStop(null);
        }
        ShadowAlarmManager.ScheduledAlarm reminder = shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()
                .stream().filter(alarm -> alarm.interval == 0).findFirst().get();
        assertTrue(reminder.triggerAtTime >= started + day && reminder.triggerAtTime <= System.currentTimeMillis() + day);
        reminder.operation.send();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification posted = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.reminder_set_keyboard), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // its tap opens the keyboard setup; back on the home screen: the keyboard's download sheet, and the sweep
        Main tapped = home(shadowOf(posted.contentIntent).getSavedIntent(), network).get();
        assertEquals(CustomizationActivity.class.getName(), shadowOf(tapped).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sweep(tapped).isStarted());
        assertEquals("KEYBOARD_DOWNLOAD 7", backSheet(tapped));
    }
}
