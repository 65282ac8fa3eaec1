package com.privolor.livewallpaper.events;

/**
 * Posted on the event bus when a download dialog closes, naming the package it was about.
 */
public class DialogDissmisedEvent {
    public final String packageName;

    public DialogDissmisedEvent(String packageName) {
        this.packageName = packageName;
    }
}
