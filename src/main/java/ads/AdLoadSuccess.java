package ads;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A native ad load that delivered its ad.
 */
public class AdLoadSuccess extends AdLoadResult {
    public final NativeAd nativeAd;

    public AdLoadSuccess(NativeAd nativeAd) {
        super(State.SUCCESS);
        this.nativeAd = nativeAd;
    }
}
