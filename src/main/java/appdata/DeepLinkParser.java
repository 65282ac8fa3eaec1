package appdata;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;

import java.util.HashMap;
import java.util.Map;

public abstract class DeepLinkParser {
    /** The deep link's query parameters by name; empty without a target URI. */
    public static Map<String, String> parse(AppLinkData data) {
        Map<String, String> parameters = new HashMap<>();
        Uri uri = data.getTargetUri();
        if (uri != null) {
            for (String name : uri.getQueryParameterNames()) {
                parameters.put(name, uri.getQueryParameter(name));
            }
        }
        return parameters;
    }
}
