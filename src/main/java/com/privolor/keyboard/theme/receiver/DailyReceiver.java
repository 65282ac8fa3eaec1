package com.privolor.keyboard.theme.receiver;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import reminder.AppVisibilityTracker;
import tracking.TrackingHelper;

/**
 * The daily reminder: an alarm once a day whose broadcast posts a notification for the first step
 * the user has not done (set the wallpaper, then set the keyboard); its tap opens the home screen on
 * that step. Nothing is posted while the app is on screen or when both steps are done.
 */
public class DailyReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "reminders";
    private static final int NOTIFICATION_ID = 4242;

    /** Sets the daily alarm, replacing the one set before. */
    public static void schedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                PendingIntent.getBroadcast(context, 0, new Intent(context, DailyReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AppVisibilityTracker.isVisible()) {
            return;
        }
        String action;
        int text;
        if (!TrackingHelper.isSetWallpaperClicked(context)) {
            action = "action_open_set_wallpaper_screen";
            text = R.string.reminder_set_wallpaper;
        } else if (!TrackingHelper.isSetKeyboardClicked(context)) {
            action = "action_open_set_keyboard_screen";
            text = R.string.reminder_set_keyboard;
        } else {
            return;
        }
        Intent open = new Intent(context, Main.class)
                .putExtra("extra_local_notification_action", action)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.reminder_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_default)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(text))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
