package com.google.android.gms.ads.initialization;

/**
 * Stand-in for Google Mobile Ads' initialisation status (not served here): the SDK's state once
 * initialised; the app reads nothing from it.
 */
public class InitializationStatus {
}
