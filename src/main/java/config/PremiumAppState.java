package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the home screen's third slot offers the daily reward instead of more themes (Remote
 * Config "premium_app_daily_reward").
 */
public class PremiumAppState {
    public final boolean dailyRewardEnabled;

    private PremiumAppState(boolean dailyRewardEnabled) {
        this.dailyRewardEnabled = dailyRewardEnabled;
    }

    /** Read afresh from Remote Config each time. */
    public static PremiumAppState get() {
        return new PremiumAppState(FirebaseRemoteConfig.getInstance().getBoolean("premium_app_daily_reward"));
    }
}
