/*
 * Scales dp by the display density: 8 dp at density 2.0 gives 16 px.
 */
package util;

import android.content.Context;

public abstract class DisplayUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
