package com.google.android.gms.ads.nativead;

import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' native ad (not served here): the texts of one ad.
 */
public class NativeAd {
    private final String headline;
    private final String body;
    private final String callToAction;

    public NativeAd(String headline, String body, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public String getCallToAction() {
        return callToAction;
    }

    /**
     * Only logs; the SDK's NativeAd releases the ad's resources here.
     */
    public void destroy() {
        Log.i("MobileAds", "native ad destroyed: " + headline);
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
