/*
 * Robolectric tests of the reward confirmation popup. The first test opens the popup the way a
 * user does, through the daily-reward dialog's open button, and checks four things: the chest
 * image, the app name, the analytics events, and that confirming claims the reward and restarts
 * Main with a reward flag. The second test checks that only the close button dismisses the popup
 * and that closing leaves the reward unclaimed. State comes from the daily_reward preferences
 * file, the FirebaseAnalytics log tag and the application's queue of started activities.
 */
package com.privolor.livewallpaper.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import java.util.concurrent.TimeUnit;

import de.RewardDialogs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import rewards.RewardChecker;

@RunWith(RobolectricTestRunner.class)
public class RewardPopupConfirmationDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The daily-reward dialog's open button, as Main's daily-reward button shows it. */
    private RewardPopupConfirmationDialog openFromTheDailyRewardDialog() {
        // A bare FragmentActivity hosts the daily-reward dialog; idling the main looper lets the
        // dialog's fragment transaction run, so the tag lookup below finds it.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RewardDialogs.showRewardDialog(host.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        ((RewardDialogs.DailyRewardDialog) host.getSupportFragmentManager().findFragmentByTag("DailyRewardDialog"))
                .requireView().findViewById(R.id.daily_reward_open).performClick();
        // The click only queues an intent on the application shadow; building the popup from that
        // same intent gives it whatever extras the dialog put there.
        Intent popup = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(RewardPopupConfirmationDialog.class, popup).setup().get();
    }

    /**
     * Joins every message logged under the FirebaseAnalytics tag since the last ShadowLog.clear,
     * one per line, so a test can search it for key=value pairs such as day=4.
     */
    private static String events() {
        StringBuilder events = new StringBuilder();
        ShadowLog.getLogsForTag("FirebaseAnalytics").forEach(log -> events.append(log.msg).append('\n'));
        return events.toString();
    }

    @Test
    public void confirmOpensTheChestAndRestartsMainWithTheRewardAlone() {
        // Days since the epoch; a claimed_day of today - 1 with a streak of 3 makes yesterday the
        // last claim, so the popup is expected to report day=4.
        long today = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
        app.getSharedPreferences("daily_reward", 0).edit().putLong("claimed_day", today - 1).putInt("streak", 3).commit();
        RewardPopupConfirmationDialog popup = openFromTheDailyRewardDialog();
        assertEquals(R.drawable.img_chestclosed, shadowOf(((ImageView) popup.findViewById(R.id.confirm_reward_image)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.app_name), ((TextView) popup.findViewById(R.id.confirm_reward_app_name)).getText().toString());
        assertTrue(events().contains("action=show_popup") && events().contains("day=4"));

        popup.findViewById(R.id.btnPositive).performClick();
        assertTrue(events().contains("action=click_ok_popup"));
        // Confirming stores the claim, so the checker finds no reward left for today.
        assertFalse(RewardChecker.isRewardAvailable(app));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the restart intent fails this.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags());
        assertTrue(main.getBooleanExtra("extra_reward_action", false));
        assertTrue(popup.isFinishing());

        // the streak goes on with the day opened; the image confirms as well; a broken streak starts at day 1
        ShadowLog.clear();
        // This runs after the confirm above stored its claim, and the popup again reports day=4.
        popup = openFromTheDailyRewardDialog();
        assertTrue(events().contains("day=4"));
        popup.findViewById(R.id.confirm_reward_image).performClick();
        assertTrue(popup.isFinishing());
        // A claimed_day two days back leaves a missed day, so the streak resets and the popup
        // reports day=1.
        app.getSharedPreferences("daily_reward", 0).edit().putLong("claimed_day", today - 2).commit();
        ShadowLog.clear();
        openFromTheDailyRewardDialog();
        assertTrue(events().contains("day=1"));
    }

    @Test
    public void closeFinishesATapOutsideDoesNot() {
        // Built without an intent, so the popup has no extras from the daily-reward dialog.
        RewardPopupConfirmationDialog popup = Robolectric.buildActivity(RewardPopupConfirmationDialog.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (-200, -200) lies outside the window, and the popup must not finish for
        // it.
        popup.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, -200, -200, 0));
        assertFalse(popup.isFinishing());

        popup.findViewById(R.id.confirm_reward_btn_close).performClick();
        assertTrue(popup.isFinishing());
        // Null shows that closing started no activity, unlike confirming, which restarts Main.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Robolectric resets preferences between tests and this test stores no claim, so the
        // reward is still there.
        assertTrue(RewardChecker.isRewardAvailable(app));
    }
}
