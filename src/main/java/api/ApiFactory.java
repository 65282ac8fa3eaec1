package api;

import com.google.gson.Gson;
import com.privolor.keyboard.data.GeoLocationResponse;

import java.util.HashMap;
import java.util.Map;

import config.ServerUrls;
import http.HttpRequest;
import io.reactivex.Observable;

/**
 * Makes the clients of the app's web APIs.
 */
public abstract class ApiFactory {
    /** The geolocation API. */
    public interface GeoApi {
        /** Where the device is, fetched with the API key when subscribed. */
        Observable<GeoLocationResponse> getLocation(String key);
    }

    public static <T> T create(Class<T> api) {
        if (api == GeoApi.class) {
            return api.cast((GeoApi) ApiFactory::getLocation);
        }
        throw new IllegalArgumentException("No client for " + api.getName());
    }

    private static Observable<GeoLocationResponse> getLocation(String key) {
        return Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("key", key);
            String body = new HttpRequest(ServerUrls.getApiUrl() + "geolocation", params).execute().getBody();
            return new Gson().fromJson(body, GeoLocationResponse.class);
        });
    }
}
