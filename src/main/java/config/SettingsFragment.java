/*
 * Shows the settings screen and logs a screen-shown analytics event each time its view is created;
 * tapping the my-data row asks the hosting SettingsActivity to display a MyDataFragment.
 */
package config;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.settings.SettingsActivity;

import mydata.MyDataFragment;

import util.CrashReporter;

public class SettingsFragment extends Fragment {
    /**
     * Failures are logged and passed to CrashReporter rather than thrown, so an analytics error
     * never reaches the view setup.
     */
    private void sendFirebaseEvent(String event, String action) {
        try {
            Bundle params = new Bundle();
            params.putString("action", action);
            FirebaseAnalytics.getInstance(this.getContext()).logEvent(event, params);
        } catch (Exception e) {
            Log.e("SettingsFragment", "sendFirebaseEvent", e);
            CrashReporter.logException(e);
        }

    }

    /**
     * The host must be a SettingsActivity, or the cast throws ClassCastException; the clicked view
     * is not used.
     */
    private void openMyData(View view) {
        ((SettingsActivity) this.getActivity()).showFragment(new MyDataFragment(), "MyDataFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.my_data).setOnClickListener((v) -> openMyData(v));
        // Runs on every onViewCreated, so a recreated view logs the event again.
        this.sendFirebaseEvent("screen_settings", "show");
    }
}
