/*
 * Checks that the overlay-permission hint plays its switch animation as soon as it opens, and that
 * either the close or the next button finishes it.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawOverAppsHintDialogTest {

    @Test
    public void showsTheSwitchTurningOnAndCloseOrNextFinishesIt() {
        // Builds a fresh activity for each button, because the first click finishes the one
        // before.
        for (int button : new int[]{R.id.caller_request_permission_close, R.id.caller_request_permission_next}) {
            DrawOverAppsHintDialog hint = Robolectric.buildActivity(DrawOverAppsHintDialog.class).setup().get();
            // The switch's background must be an AnimationDrawable that is already running after
            // setup.
            assertTrue(((AnimationDrawable) hint.findViewById(R.id.caller_request_permission_switch).getBackground()).isRunning());

            hint.findViewById(button).performClick();
            assertTrue(hint.isFinishing());
        }
    }
}
