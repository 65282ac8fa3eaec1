package com.privolor.livewallpaper.data;

/**
 * A live wallpaper's record as the themes API sends it.
 */
public class AppAttrib {
    /** URL of the wallpaper's Unity asset bundle. */
    public String resource;
}
