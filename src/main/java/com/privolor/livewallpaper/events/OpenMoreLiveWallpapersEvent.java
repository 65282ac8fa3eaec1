package com.privolor.livewallpaper.events;

/**
 * Asks the wallpaper screen for more live wallpapers than this app holds (the live wallpaper app).
 */
public class OpenMoreLiveWallpapersEvent {
}
