package vd;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The wallpaper screen's settings from Remote Config.
 */
public class RemoteConfig {
    /** Whether a wallpaper set asks the user to open the day's reward now ("reward_ask_enabled"). */
    public final boolean rewardAskEnabled;
    /** Whether the wallpaper detail shows no ad ("detail_ad_disabled"). */
    public final boolean detailAdDisabled;
    /** Whether wallpapers open on their effects preview screen ("vfx_screen_enabled"). */
    public final boolean vfxScreenEnabled;

    private RemoteConfig(FirebaseRemoteConfig remoteConfig) {
        rewardAskEnabled = remoteConfig.getBoolean("reward_ask_enabled");
        detailAdDisabled = remoteConfig.getBoolean("detail_ad_disabled");
        vfxScreenEnabled = remoteConfig.getBoolean("vfx_screen_enabled");
    }

    /** Read afresh from Remote Config each time. */
    public static RemoteConfig getInstance() {
        return new RemoteConfig(FirebaseRemoteConfig.getInstance());
    }
}
