package interstitial;

import com.privolor.keyboard.theme.supercolor.Main;

import listener.ScreenListener;

/**
 * A listener of one of the home screen's entries, bound to that screen.
 */
public class MainScreenListener implements ScreenListener {
    private final Main main;

    public MainScreenListener(Main main) {
        this.main = main;
    }
}
