package ads;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;

public abstract class AdViewUtils {
    /**
     * Gives an ad's call-to-action button the configured button style (text and background
     * colour); the layout's own look stays for a style it does not know.
     */
    public static void styleCallToAction(View view) {
        TextView button = (TextView) view;
        switch (AdConfigHelper.getDownloadButtonStyle()) {
            case WHITE:
                setColors(button, R.color.black_565656, R.color.white);
                break;
            case TRANSPARENT:
                setColors(button, R.color.black_565656, R.color.white_FAFAFA);
                break;
            case BLUE:
                setColors(button, R.color.white, R.color.cta_blue);
                break;
            default:
                break;
        }
    }

    private static void setColors(TextView button, int textColor, int backgroundColor) {
        button.setTextColor(ContextCompat.getColor(button.getContext(), textColor));
        button.setBackgroundColor(ContextCompat.getColor(button.getContext(), backgroundColor));
    }
}
