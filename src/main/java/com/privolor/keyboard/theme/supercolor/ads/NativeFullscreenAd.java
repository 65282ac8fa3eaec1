package com.privolor.keyboard.theme.supercolor.ads;

import android.util.Log;

/**
 * The full-screen native ad the start and the home screen's buttons may show in place of an
 * interstitial. The app configures no ad unit for it, so none loads: it is never loaded and shows
 * nothing.
 */
public class NativeFullscreenAd {
    public static final NativeFullscreenAd instance = new NativeFullscreenAd();

    public boolean isLoaded() {
        return false;
    }

    /** Shows the ad when one is loaded; false when nothing was shown. */
    public boolean show() {
        Log.d("NativeFullscreenAd", "show - no ad loaded");
        return false;
    }
}
