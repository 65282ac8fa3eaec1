package com.yariksoffice.lingver;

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

    public Locale getLocale() {
        return locale;
    }
}
