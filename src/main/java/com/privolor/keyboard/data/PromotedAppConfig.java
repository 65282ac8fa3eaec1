package com.privolor.keyboard.data;

/**
 * An app the config promotes, with its preview image and video URLs.
 */
public class PromotedAppConfig {
    private String preview;
    private String preview_video;

    public String getPreview() {
        return preview;
    }

    public String getPreviewVideo() {
        return preview_video;
    }
}
