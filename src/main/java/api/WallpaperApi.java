package api;

import com.google.gson.Gson;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.LiveWallpaper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import config.ServerUrls;
import http.HttpRequest;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * The themes API: wallpaper records and the lists of keyboards, live wallpapers and themes, fetched
 * over https.
 */
public class WallpaperApi {
    private static final WallpaperApi INSTANCE = new WallpaperApi();

    public static WallpaperApi get() {
        return INSTANCE;
    }

    public Request request(String url) {
        return new Request(url);
    }

    /** One page (from 0) of the keyboard themes offered in the country; fetched when subscribed. */
    public Observable<List<AppAttrib>> getKeyboards(String country, int page) {
        return list(ServerUrls.getApiUrl() + "keyboards", country, page, null, AppAttrib[].class);
    }

    /** One page (from 0) of the live wallpapers offered in the country, of the category (null: all). */
    public Observable<List<LiveWallpaper>> getWallpapers(String country, int page, String category) {
        return list(ServerUrls.getApiLiveWallpaperUrl() + "wallpapers", country, page, category, LiveWallpaper[].class);
    }

    /** The best live wallpapers offered in the country, of the category (null: all). */
    public Observable<List<LiveWallpaper>> getBestLiveWallpapers(String country, String category) {
        return list(ServerUrls.getApiLiveWallpaperUrl() + "best", country, 0, category, LiveWallpaper[].class);
    }

    /** One page (from 0) of the other theme apps offered in the country. */
    public Observable<List<AppAttrib>> getMoreThemes(String country, int page) {
        return list(ServerUrls.getApiUrl() + "themes", country, page, null, AppAttrib[].class);
    }

    private static <T> Observable<List<T>> list(String url, String country, int page, String category, Class<T[]> type) {
        return Observable.fromCallable(() -> {
            Map<String, String> params = new HashMap<>();
            params.put("country", country);
            params.put("page", String.valueOf(page));
            if (category != null) {
                params.put("category", category);
            }
            return Arrays.asList(new Gson().fromJson(new HttpRequest(url, params).execute().getBody(), type));
        });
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
