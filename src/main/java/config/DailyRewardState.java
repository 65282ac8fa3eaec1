package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the daily reward is offered on the home screen (Remote Config "daily_reward_enabled").
 */
public class DailyRewardState {
    public final boolean enabled;

    private DailyRewardState(boolean enabled) {
        this.enabled = enabled;
    }

    /** Read afresh from Remote Config each time. */
    public static DailyRewardState get() {
        return new DailyRewardState(FirebaseRemoteConfig.getInstance().getBoolean("daily_reward_enabled"));
    }
}
