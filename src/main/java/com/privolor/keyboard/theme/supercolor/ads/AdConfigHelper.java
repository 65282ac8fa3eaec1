package com.privolor.keyboard.theme.supercolor.ads;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * The ad settings from Remote Config (res/xml/remote_config_defaults.xml holds their defaults).
 */
public abstract class AdConfigHelper {
    public enum NativeAdVariation {
        ROUNDED_CORNERS,
        FULL_WIDTH
    }

    public enum DownloadButtonStyle {
        /** The layout's own look. */
        DEFAULT,
        WHITE,
        TRANSPARENT,
        BLUE
    }

    /** How long a native ad shows before it may be refreshed. */
    public static long getNativeAdCountdownMillis() {
        return remoteConfig().getLong("native_ad_countdown_millis");
    }

    /** How often a native ad must have been shown for the countdown's end to refresh it. */
    public static int getMinNativeAdsForRefresh() {
        return (int) remoteConfig().getLong("native_ad_min_shows_for_refresh");
    }

    /** How long a carousel ad shows before the preroll may be enabled. */
    public static long getPrerollDelay() {
        return remoteConfig().getLong("preroll_delay_millis");
    }

    /** How many native ads must have been shown for the preroll to be enabled. */
    public static int getPrerollThreshold() {
        return (int) remoteConfig().getLong("preroll_threshold");
    }

    /** How many interstitials the home screen's buttons may lead to before they open screens without one. */
    public static int getInterstitialFrequencyCap() {
        return (int) remoteConfig().getLong("interstitial_frequency_cap");
    }

    public static boolean isNativeAdDisabled() {
        return remoteConfig().getBoolean("native_ad_disabled");
    }

    /** An unknown value gives ROUNDED_CORNERS. */
    public static NativeAdVariation getNativeAdVariation() {
        String value = remoteConfig().getString("native_ad_variation");
        return value.equals(NativeAdVariation.FULL_WIDTH.name()) ? NativeAdVariation.FULL_WIDTH : NativeAdVariation.ROUNDED_CORNERS;
    }

    /** An unknown value gives DEFAULT. */
    public static DownloadButtonStyle getDownloadButtonStyle() {
        String value = remoteConfig().getString("download_button_style");
        for (DownloadButtonStyle style : DownloadButtonStyle.values()) {
            if (style.name().equals(value)) {
                return style;
            }
        }
        return DownloadButtonStyle.DEFAULT;
    }

    private static FirebaseRemoteConfig remoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }
}
