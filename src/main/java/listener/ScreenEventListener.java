package listener;

/**
 * Listens to the home screen's events.
 */
public interface ScreenEventListener {
}
