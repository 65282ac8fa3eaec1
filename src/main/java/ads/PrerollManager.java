package ads;

import android.util.Log;

/**
 * The preroll: an ad shown before content once enough native ads have been seen. Counts the
 * native ads shown since it was last enabled.
 */
public class PrerollManager {
    private int counter;

    /** Native ads shown since the preroll was last enabled. */
    public int getCounter() {
        return counter;
    }

    public void enablePreroll() {
        counter = 0;
        Log.i("PrerollManager", "preroll enabled");
    }

    void onNativeAdShown() {
        counter++;
    }
}
