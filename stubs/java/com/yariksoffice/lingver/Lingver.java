package com.yariksoffice.lingver;

import android.content.Context;

import java.util.Locale;

/**
 * Stand-in for Lingver, the in-app language library (not served here): it holds the app's chosen
 * locale, the device's own until one is chosen.
 */
public class Lingver {
    private static final Lingver INSTANCE = new Lingver();

    private Locale locale = Locale.getDefault();

    public static Lingver getInstance() {
        return INSTANCE;
    }

    /** Chooses the app's language (an ISO 639 code) for the screens made from now on. */
    public void setLocale(Context context, String language) {
        locale = new Locale(language);
    }

    public Locale getLocale() {
        return locale;
    }
}
