package interstitial;

/**
 * Whether an interstitial was shown for the screen being opened: the home screen resets it before
 * it opens a screen, so that screen may show one interstitial.
 */
public class InterstitialManager {
    private static final InterstitialManager INSTANCE = new InterstitialManager();

    private boolean shown;

    public static InterstitialManager get() {
        return INSTANCE;
    }

    public void reset() {
        shown = false;
    }

    public boolean isShown() {
        return shown;
    }

    public void markShown() {
        shown = true;
    }
}
