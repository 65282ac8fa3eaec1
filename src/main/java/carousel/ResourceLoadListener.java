package carousel;

import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;

/**
 * Told how the preview of the carousel item at a position loaded.
 */
public interface ResourceLoadListener {
    void onResourceLoaded(int position, ResourceLoadedState state);
}
