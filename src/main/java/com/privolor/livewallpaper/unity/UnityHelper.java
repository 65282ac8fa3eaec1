package com.privolor.livewallpaper.unity;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public abstract class UnityHelper {
    /**
     * One player shared by the whole process and built lazily. player() returns null until
     * initUnityPlayer runs.
     */
    private static UnityPlayer unityPlayer;

    public static void initUnityPlayer(Context context) {
        // Uses the application context so the shared player holds no Activity.
        context = context.getApplicationContext();
        unityPlayer = new UnityPlayer(context);
    }

    public static UnityPlayer player() {
        return unityPlayer;
    }

    /** Destroys the shared player, if one was built; the next initUnityPlayer builds a new one. */
    public static void destroy() {
        if (unityPlayer != null) {
            unityPlayer.destroy();
            unityPlayer = null;
        }
    }

}
