package com.privolor.livewallpaper.data;

/**
 * A live wallpaper as the live wallpaper API lists it.
 */
public class LiveWallpaper {
    /** What the user made a custom wallpaper from. */
    public enum CustomType {
        PHOTO,
        VIDEO
    }

    public String shortName;
    public String packageName;
    public String name;
    /** URL of its preview image. */
    public String preview;
    /** How it is drawn: "unity", "camera", "libgdx3d" or "video". */
    public String type;
    /** Null unless the user made it. */
    public CustomType customType;

    public boolean isTypeUnity() {
        return "unity".equals(type);
    }

    public boolean isTypeCamera() {
        return "camera".equals(type);
    }

    public boolean isTypeLibGdx3D() {
        return "libgdx3d".equals(type);
    }

    public boolean isCustom() {
        return customType != null;
    }

    public CustomType getCustomType() {
        return customType;
    }
}
