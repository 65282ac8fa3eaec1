package layouts;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * The after-call screen's layout and whether it shows the reward for turning the after-call
 * screen on.
 */
public class CallEndLayout {
    public final int layout;
    public final boolean showsReward;

    private CallEndLayout(int layout, boolean showsReward) {
        this.layout = layout;
        this.showsReward = showsReward;
    }

    public static CallEndLayout create() {
        return new CallEndLayout(R.layout.dialog_call_end, true);
    }
}
