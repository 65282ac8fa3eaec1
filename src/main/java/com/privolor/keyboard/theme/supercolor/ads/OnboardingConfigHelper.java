package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import session.SessionHelper;

/**
 * The start's settings from Remote Config: the language screen and the onboarding pages (each shown
 * once, when turned on), and how long the splash waits for ads.
 */
public abstract class OnboardingConfigHelper {
    /** When the splash stops waiting for ads before its time is up. */
    public enum WaitForAdsBreakType {
        /** Once an interstitial is ready while no native is buffered. */
        INTERST_WHILE_NO_NATIVE,
        /** Once an interstitial is ready, or no native is buffered. */
        INTERST_OR_WATERFALL_OR_NOFILL
    }

    public static boolean isLanguageEnabled(Context context) {
        return remoteConfig().getBoolean("language_screen_enabled") && !SessionHelper.isLanguageScreenShown(context);
    }

    public static boolean isOnboardingEnabled(Context context) {
        return remoteConfig().getBoolean("onboarding_enabled") && !SessionHelper.isOnboardingShown(context);
    }

    public static long getWaitForAdsMillis() {
        return remoteConfig().getLong("wait_for_ads_millis");
    }

    /** An unknown value gives INTERST_WHILE_NO_NATIVE. */
    public static WaitForAdsBreakType getWaitForAdsBreakType() {
        String value = remoteConfig().getString("wait_for_ads_break_type");
        return value.equals(WaitForAdsBreakType.INTERST_OR_WATERFALL_OR_NOFILL.name())
                ? WaitForAdsBreakType.INTERST_OR_WATERFALL_OR_NOFILL : WaitForAdsBreakType.INTERST_WHILE_NO_NATIVE;
    }

    private static FirebaseRemoteConfig remoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }
}
