package com.privolor.keyboard.theme.supercolor.videocarousel;

/**
 * How a carousel item's preview load ended.
 */
public enum ResourceLoadedState {
    Loaded,
    Error
}
