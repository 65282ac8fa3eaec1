/*
 * Bottom sheet that offers the premium app. The get button opens it through Main, logs a
 * buttonClick analytics event labelled free_premium_keyboard and closes the sheet; the close
 * button only closes it.
 */
package premium;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.Main;

/**
 * The premium app the home screen offers for free, shown before its store page: get it opens the
 * store page, close dismisses.
 */
public class PremiumAppDetailBSD extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsd_premium_app_detail, container, false);
        view.findViewById(R.id.premium_app_get).setOnClickListener(this::onGetClick);
        view.findViewById(R.id.premium_app_close).setOnClickListener(v -> dismiss());
        return view;
    }

    private void onGetClick(View v) {
        // The store is opened before the event is logged, and the sheet is dismissed last, so
        // requireContext still returns a context for both calls.
        Main.openPremiumApp(requireContext());
        Bundle bundle = new Bundle();
        bundle.putString("label", "free_premium_keyboard");
        FirebaseAnalytics.getInstance(requireContext()).logEvent("buttonClick", bundle);
        dismiss();
    }
}
