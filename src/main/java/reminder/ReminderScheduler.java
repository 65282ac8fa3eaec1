package reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.privolor.keyboard.theme.receiver.DailyReceiver;

/**
 * A one-off reminder: an alarm the given time from now whose broadcast posts the daily reminder.
 * It is due until it has been scheduled once (kept by name in the "reminders" preferences).
 */
public class ReminderScheduler {
    private final Context context;
    private final String name;
    private final long delayMs;

    public ReminderScheduler(Context context, String name, long delayMs) {
        this.context = context.getApplicationContext();
        this.name = name;
        this.delayMs = delayMs;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("reminders", Context.MODE_PRIVATE);
    }

    public boolean isDue() {
        return !prefs().getBoolean(name, false);
    }

    public void schedule() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMs,
                PendingIntent.getBroadcast(context, name.hashCode(), new Intent(context, DailyReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        prefs().edit().putBoolean(name, true).apply();
    }
}
