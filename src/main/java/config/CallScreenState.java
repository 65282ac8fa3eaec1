package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * How the call-screen settings screen is laid out and which ad network fills its native ad
 * (Remote Config "callscreen_native_ad": admob, fan or another network's name).
 */
public class CallScreenState {
    public final int layoutId = R.layout.activity_call_screen_animations_settings;
    public final int nativeAdLayout = R.layout.admob_native_callscreen_settings;
    public final boolean adMobNative;
    public final boolean fanNative;
    public final boolean otherNative;

    private CallScreenState(String nativeAdNetwork) {
        adMobNative = nativeAdNetwork.equals("admob");
        fanNative = nativeAdNetwork.equals("fan");
        otherNative = !adMobNative && !fanNative && !nativeAdNetwork.isEmpty();
    }

    /** Read afresh from Remote Config each time. */
    public static CallScreenState getInstance() {
        return new CallScreenState(FirebaseRemoteConfig.getInstance().getString("callscreen_native_ad"));
    }
}
