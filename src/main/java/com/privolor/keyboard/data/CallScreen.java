package com.privolor.keyboard.data;

import java.util.List;

/**
 * A call screen as the call-screens API sends it: its short name, the URL of its preview image and
 * the URLs of the files it is made of.
 */
public class CallScreen {
    private String shortname;
    private String preview;
    private List<String> resources;

    public String getShortname() {
        return shortname;
    }

    public String getPreview() {
        return preview;
    }

    public List<String> getResources() {
        return resources;
    }
}
