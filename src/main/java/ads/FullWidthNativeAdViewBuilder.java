/*
 * Reuses the base builder's inflation and binding, then sizes the view to its parent's full width
 * and to its content's height.
 */
package ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Builds a native ad's view that spans the whole width of its container.
 */
public class FullWidthNativeAdViewBuilder extends NativeAdViewBuilder {
    public FullWidthNativeAdViewBuilder(Context context) {
        super(context);
    }

    @Override
    public NativeAdView build(NativeAd nativeAd, int layoutRes, boolean styleCallToAction) {
        NativeAdView adView = super.build(nativeAd, layoutRes, styleCallToAction);
        // The base inflates without a parent, which leaves no layout params, so they are set here.
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return adView;
    }
}
