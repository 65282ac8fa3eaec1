package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the home screen's promoted button hides its ad label (Remote Config "hide_ad_logo").
 */
public class AdSlotState {
    public final boolean hideAdLogo;

    private AdSlotState(boolean hideAdLogo) {
        this.hideAdLogo = hideAdLogo;
    }

    /** Read afresh from Remote Config each time. */
    public static AdSlotState get() {
        return new AdSlotState(FirebaseRemoteConfig.getInstance().getBoolean("hide_ad_logo"));
    }
}
