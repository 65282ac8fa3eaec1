package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Which variant of the current split test this user is in (Remote Config "split_variant").
 */
public class SplitVariantState {
    public final String variant;

    private SplitVariantState(String variant) {
        this.variant = variant;
    }

    /** Read afresh from Remote Config each time. */
    public static SplitVariantState get() {
        return new SplitVariantState(FirebaseRemoteConfig.getInstance().getString("split_variant"));
    }
}
