package rewards;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * The daily reward: one a day, available until the day's reward is claimed (the claimed day is kept
 * in the "daily_reward" preferences).
 */
public abstract class RewardChecker {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("daily_reward", Context.MODE_PRIVATE);
    }

    private static long today() {
        return TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
    }

    public static boolean isRewardAvailable(Context context) {
        return prefs(context).getLong("claimed_day", -1) < today();
    }

    /** Marks today's reward as claimed. */
    public static void claim(Context context) {
        prefs(context).edit().putLong("claimed_day", today()).apply();
    }
}
