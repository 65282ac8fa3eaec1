package ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

/**
 * Builds a native ad's view: inflates the given ad layout (a NativeAdView holding headline, body
 * and call_to_action) and binds the ad's texts into it.
 */
public class NativeAdViewBuilder {
    protected final Context context;

    public NativeAdViewBuilder(Context context) {
        this.context = context;
    }

    public NativeAdView build(NativeAd nativeAd, int layoutRes) {
        return build(nativeAd, layoutRes, false);
    }

    /** With styleCallToAction the call to action takes the configured button style. */
    public NativeAdView build(NativeAd nativeAd, int layoutRes, boolean styleCallToAction) {
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(layoutRes, null);
        ((TextView) adView.findViewById(R.id.headline)).setText(nativeAd.getHeadline());
        ((TextView) adView.findViewById(R.id.body)).setText(nativeAd.getBody());
        TextView callToAction = adView.findViewById(R.id.call_to_action);
        callToAction.setText(nativeAd.getCallToAction());
        if (styleCallToAction) {
            AdViewUtils.styleCallToAction(callToAction);
        }
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
        return adView;
    }
}
