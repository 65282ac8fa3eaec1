package utils;

public abstract class AppConstants {
    /** The call-screen app the settings screen offers. */
    public static final String CSA_APP_PACKAGE = "com.privolor.callscreen";
    /** Call screens are named like themes: this prefix and their short name. */
    public static final String CALLER_THEME_PACKAGE_PREFIX = "com.privolor.callertheme.";
}
