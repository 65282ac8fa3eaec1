package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' native ad view (not served here): the layout's root that holds
 * one ad's views; showing an ad and a click on its call to action are log lines (tag "MobileAds").
 */
public class NativeAdView extends FrameLayout {
    private View callToActionView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd nativeAd) {
        Log.i("MobileAds", "native ad shown: " + nativeAd.getHeadline());
        if (callToActionView != null) {
            callToActionView.setOnClickListener(view -> Log.i("MobileAds", "native ad clicked: " + nativeAd.getHeadline()));
        }
    }
}
