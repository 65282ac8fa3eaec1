package je;

import android.content.Context;

import rewards.RewardChecker;

/**
 * Whether the user may be asked to open a reward now: only while the day's reward is unclaimed.
 */
public abstract class RewardEligibility {
    public static boolean isEligible(Context context) {
        return RewardChecker.isRewardAvailable(context);
    }
}
