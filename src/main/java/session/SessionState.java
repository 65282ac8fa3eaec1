package session;

/**
 * What the app counts while its process lives.
 */
public abstract class SessionState {
    /** How often the call-screen enabled dialog was shown, from any screen. */
    public static int firstRunDialogCount;
}
