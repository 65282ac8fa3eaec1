package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request (not served here): a request with nothing set.
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
