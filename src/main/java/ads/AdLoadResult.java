package ads;

import android.util.Log;

/**
 * How a native ad load ended, as the screens that show ads see it: loaded (AdLoadSuccess, which
 * holds the ad) or failed.
 */
public class AdLoadResult {
    public enum State {
        SUCCESS,
        ERROR
    }

    private final State state;

    protected AdLoadResult(State state) {
        this.state = state;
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

    /** No ad: still loading or failed. */
    public boolean isEmpty() {
        return state != State.SUCCESS;
    }

    /** The ad came from AdMob, the only network the app uses: any delivered ad. */
    public boolean isAdmob() {
        return state == State.SUCCESS;
    }

    /** A screen passes over a result it does not show. */
    public void skip() {
        Log.d("AdLoadResult", "skipped: " + state);
    }
}
