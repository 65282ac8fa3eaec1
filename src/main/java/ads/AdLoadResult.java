package ads;

import android.util.Log;

/**
 * Where a native ad load stands, as the screens that show ads see it: loading, loaded
 * (AdLoadSuccess, which holds the ad) or failed.
 */
public class AdLoadResult {
    public enum State {
        LOADING,
        SUCCESS,
        ERROR
    }

    private final State state;

    protected AdLoadResult(State state) {
        this.state = state;
    }

    public static AdLoadResult loading() {
        return new AdLoadResult(State.LOADING);
    }

    public static AdLoadResult error() {
        return new AdLoadResult(State.ERROR);
    }

    public boolean isSuccess() {
        return state == State.SUCCESS;
    }

    public boolean isError() {
        return state == State.ERROR;
    }

    /** A screen passes over a result it does not show. */
    public void skip() {
        Log.d("AdLoadResult", "skipped: " + state);
    }
}
