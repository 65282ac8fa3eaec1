/*
 * Publishes one dynamic launcher shortcut. Its intent opens Main with a boolean extra that asks
 * for the call-screen themes. setup builds the intent, wraps it in a shortcut and registers it.
 */
package shortcut;

import android.content.Context;
import android.content.Intent;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

import java.util.Collections;

/**
 * The app's launcher shortcut: the call-screen themes, opened through the home screen.
 */
public abstract class ShortcutHelper {
    public static void setup(Context context) {
        // An action is set because launcher shortcut intents are rejected without one.
        Intent intent = new Intent(context, Main.class)
                .setAction(Intent.ACTION_VIEW)
                .putExtra("extra_open_call_screen_themes", true);
        // The id is fixed, so repeated calls update the same shortcut rather than adding another.
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "call_screen_themes")
                .setShortLabel(context.getString(R.string.call_screen_animations))
                .setIcon(IconCompat.createWithResource(context, R.drawable.icon))
                .setIntent(intent)
                .build();
        ShortcutManagerCompat.addDynamicShortcuts(context, Collections.singletonList(shortcut));
    }
}
