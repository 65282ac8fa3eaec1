/*
 * Drives DailyReceiver by scheduling its repeating alarm and then firing the scheduled
 * PendingIntent by hand. Before each firing, marking a step done in the "tracking" preferences
 * changes which reminder is posted. The test reads the posted notification's text and the Main
 * intent its tap carries, and finally expects no notification once every step is done.
 */
package com.privolor.keyboard.theme.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import reminder.AppVisibilityTracker;

/** The daily reminder: its alarm, the notification for the step not done, and what its tap opens. */
@RunWith(RobolectricTestRunner.class)
public class DailyReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The alarm goes off: its broadcast reaches the manifest's receiver. */
    private Notification alarmGoesOff() throws Exception {
        // Earlier notifications are cleared first, so get(0) is the one this firing posted and an
        // empty list means nothing was posted.
        notifications.cancelAll();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // send fires the alarm's broadcast. Idling the main looper lets the receiver run before
        // the notifications are read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).size() == 0 ? null : shadowOf(notifications).getAllNotifications().get(0);
    }

    private void done(String step) {
        // apply updates the in-memory preferences at once, so the very next firing already reads
        // the step as done.
        context.getSharedPreferences("tracking", 0).edit().putBoolean(step, true).apply();
    }

    @Test
    public void dailyAlarmPostsTheReminderForTheStepNotDone_itsTapOpensTheHomeScreenOnIt() throws Exception {
        // no screen is on screen (those earlier tests in this sandbox left started count for nothing here)
        while (AppVisibilityTracker.isVisible()) {
            AppVisibilityTracker.onStop(null);
        }
        DailyReceiver.schedule(context);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Each row holds the step to mark done first (null for none), the action the tap must
        // carry, and the reminder text. Marking set_wallpaper_clicked moves the reminder from the
        // wallpaper step to the keyboard step.
        String[][] steps = {{null, "action_open_set_wallpaper_screen", context.getString(R.string.reminder_set_wallpaper)},
                {"set_wallpaper_clicked", "action_open_set_keyboard_screen", context.getString(R.string.reminder_set_keyboard)}};
        for (String[] step : steps) {
            if (step[0] != null) {
                done(step[0]);
            }
            Notification posted = alarmGoesOff();
            assertEquals(step[2], posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
            assertEquals(Main.class.getName(), tap.getComponent().getClassName());
            assertEquals(step[1], tap.getStringExtra("extra_local_notification_action"));
        }
        // With the keyboard step also done, nothing is posted and alarmGoesOff returns null.
        done("set_keyboard_clicked");
        assertEquals(null, alarmGoesOff());
    }
}
