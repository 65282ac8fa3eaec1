package api;

import com.google.gson.Gson;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.HashMap;

import http.HttpRequest;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The themes API: wallpaper records fetched over https.
 */
public class WallpaperApi {
    private static final WallpaperApi INSTANCE = new WallpaperApi();

    public static WallpaperApi getInstance() {
        return INSTANCE;
    }

    public Request request(String url) {
        return new Request(url);
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        /** The wallpaper record at the URL, fetched on the io scheduler when subscribed. */
        public Observable<AppAttrib> build() {
            return Observable.fromCallable(() -> new Gson().fromJson(new HttpRequest(url, new HashMap()).execute().getBody(), AppAttrib.class))
                    .subscribeOn(Schedulers.io());
        }
    }
}
