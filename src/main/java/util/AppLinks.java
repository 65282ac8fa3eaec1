package util;

/**
 * The companion apps of the Wave family.
 */
public abstract class AppLinks {
    public static final String WAVE_LW_PACKAGE = "com.privolor.livewallpaper";
}
