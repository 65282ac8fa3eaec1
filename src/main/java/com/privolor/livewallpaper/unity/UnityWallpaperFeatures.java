package com.privolor.livewallpaper.unity;

/**
 * The wallpaper's feature switches that a screen showing the Unity player can turn on and off.
 */
public interface UnityWallpaperFeatures {
    void set3DModeEnabled(boolean enabled);

    void setTouchVfxEnabled(boolean enabled);

    void setBackgroundVfxEnabled(boolean enabled);
}
