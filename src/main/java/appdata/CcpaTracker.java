package appdata;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Reports the steps of the CCPA (California privacy) check, and the reward popup's opening, to
 * analytics.
 */
public class CcpaTracker {
    private final Context context;

    public CcpaTracker(Context context) {
        this.context = context;
    }

    /** The event is the step, e.g. "ccpa_started". */
    public void track(String event) {
        FirebaseAnalytics.getInstance(context).logEvent(event, new Bundle());
    }

    public void trackRewardPopup() {
        track("reward_popup_open");
    }
}
