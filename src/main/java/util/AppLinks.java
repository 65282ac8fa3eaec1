package util;

/**
 * The companion apps of the Wave family (keyboard, live wallpapers) and their store pages.
 */
public abstract class AppLinks {
    public static final String WAVE_KEYBOARD_PACKAGE = "com.privolor.keyboard";
    /** The keyboard's other edition; either one applies the theme. */
    public static final String WAVE_KEYBOARD_PACKAGE_ALT = "com.privolor.keyboard.wave";
    public static final String WAVE_LW_PACKAGE = "com.privolor.livewallpaper";
    /** A store page: the package name follows. */
    public static final String WAVE_KEYBOARD_MARKET_BASE = "market://details?id=";
    public static final String WAVE_KEYBOARD_MARKET_URL = WAVE_KEYBOARD_MARKET_BASE + WAVE_KEYBOARD_PACKAGE;
    public static final String WAVE_LW_MARKET_URL = WAVE_KEYBOARD_MARKET_BASE + WAVE_LW_PACKAGE;
}
