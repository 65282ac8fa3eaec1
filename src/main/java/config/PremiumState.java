package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Whether the premium-app button opens the app's detail sheet instead of its store page (Remote
 * Config "premium_show_detail_dialog").
 */
public class PremiumState {
    public final boolean showDetailDialog;

    private PremiumState(boolean showDetailDialog) {
        this.showDetailDialog = showDetailDialog;
    }

    /** Read afresh from Remote Config each time. */
    public static PremiumState get() {
        return new PremiumState(FirebaseRemoteConfig.getInstance().getBoolean("premium_show_detail_dialog"));
    }
}
