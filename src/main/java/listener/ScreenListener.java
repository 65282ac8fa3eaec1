package listener;

/**
 * Listens to one of the home screen's entries (keyboard, wallpaper, themes, reward).
 */
public interface ScreenListener {
}
