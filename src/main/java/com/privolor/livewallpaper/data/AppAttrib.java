package com.privolor.livewallpaper.data;

/**
 * A live wallpaper's (or another paired app's) record, as the themes API and the config send it.
 */
public class AppAttrib {
    public String shortname;
    /** Shown in lists, with the preview image at this URL. */
    public String name;
    public String preview;
    public String video_url;
    /** URL of the wallpaper's Unity asset bundle. */
    public String resource;

    public String getVideoUrl() {
        return video_url;
    }
}
