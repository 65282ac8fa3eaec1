package com.privolor.livewallpaper.util;

/**
 * What the app's home screen is doing, for work that runs off its lifecycle (the startup thread
 * checks it before it shows anything).
 */
public class AppState {
    private static final AppState INSTANCE = new AppState();

    public volatile ActivityState activityState = ActivityState.Created;

    public static AppState get() {
        return INSTANCE;
    }

    public enum ActivityState {
        Created, Resumed, Paused, Destroyed;

        public boolean isPaused() {
            return this == Paused;
        }
    }
}
