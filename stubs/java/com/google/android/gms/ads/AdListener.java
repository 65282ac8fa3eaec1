package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad listener (not served here): the callbacks an ad load reports.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
