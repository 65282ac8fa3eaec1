package interstitial;

import com.privolor.keyboard.theme.supercolor.Main;

import listener.ScreenEventListener;

/**
 * The listener of the home screen's events, bound to that screen.
 */
public class MainScreenEventListener implements ScreenEventListener {
    private final Main main;

    public MainScreenEventListener(Main main) {
        this.main = main;
    }
}
