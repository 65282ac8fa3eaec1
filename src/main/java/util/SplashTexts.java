package util;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * The light-hearted lines the splash shows while the app starts.
 */
public abstract class SplashTexts {
    public static final int[] FUNNY_TEXTS = {
            R.string.splash_funny_1,
            R.string.splash_funny_2,
            R.string.splash_funny_3,
            R.string.splash_funny_4,
    };
}
