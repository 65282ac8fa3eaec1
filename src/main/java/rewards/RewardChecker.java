package rewards;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.data.ConfigResponse;

import java.util.concurrent.TimeUnit;

/**
 * The daily reward: one a day, available until the day's reward is claimed, and the streak of days
 * in a row it was claimed (the claimed day and the streak are kept in the "daily_reward"
 * preferences).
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

    /** Marks today's reward as claimed, the streak's current day. */
    public static void claim(Context context) {
        prefs(context).edit().putInt("streak", getCurrentDay(context)).putLong("claimed_day", today()).apply();
    }

    /**
     * The streak's day today's reward belongs to: the day after the streak when yesterday's was
     * claimed, the streak when today's was, else day 1.
     */
    public static int getCurrentDay(Context context) {
        long claimedDay = prefs(context).getLong("claimed_day", -1);
        int streak = prefs(context).getInt("streak", 0);
        if (claimedDay == today()) {
            return streak;
        }
        return claimedDay == today() - 1 ? streak + 1 : 1;
    }

    /** The reward the chest holds: the live wallpaper the stored config pairs with this app. */
    public static RewardInfo getRewardInfo(Context context) {
        ConfigResponse config = ConfigResponse.load(context);
        return new RewardInfo(config.hasPairedLW() ? config.getPairedWallpaper().preview : null);
    }

    public static class RewardInfo {
        /** URL of the reward's image; null without a paired live wallpaper. */
        public final String icon;

        RewardInfo(String icon) {
            this.icon = icon;
        }
    }
}
