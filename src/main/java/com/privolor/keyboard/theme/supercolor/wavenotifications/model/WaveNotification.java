package com.privolor.keyboard.theme.supercolor.wavenotifications.model;

import java.io.Serializable;

/**
 * A notification the Wave servers push, carried in the intent that opens the app.
 */
public class WaveNotification implements Serializable {
    /** "app_screen": open one of the app's screens; anything else shows the notification's dialog. */
    public String actionType;
    /** The screen an "app_screen" notification opens, e.g. "more_themes". */
    public String screen;
    /** What the notification's dialog shows. */
    public String title;
    public String message;
}
