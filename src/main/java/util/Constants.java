package util;

/**
 * The Wave apps as the keyboard reminder and the wallpaper screen name them (AppLinks holds them).
 */
public abstract class Constants {
    /** The Wave keyboard's store page. */
    public static final String PLAY_STORE_URL = AppLinks.WAVE_KEYBOARD_MARKET_URL;
    public static final String LIVE_WALLPAPER_PACKAGE = AppLinks.WAVE_LW_PACKAGE;
}
