package com.privolor.livewallpaper.data;

/**
 * An app the config pairs with this one, as the config names it.
 */
public class AppAttrib {
    public String shortname;
    public String video_url;
}
