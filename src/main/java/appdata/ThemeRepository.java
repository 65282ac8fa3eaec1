/*
 * Keeps the four lists fetched from the themes API in memory, one set per application context, so
 * screens can reuse a list instead of fetching it again. A set is created empty on first access
 * for a context, and its fields stay null until a setter stores a list. Every method locks on the
 * single instance, so reads and writes from different threads see one another.
 */
package appdata;

import android.content.Context;

import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.LiveWallpaper;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The lists fetched from the themes API, kept in memory for each application (null until stored).
 */
public class ThemeRepository {
    private static final ThemeRepository INSTANCE = new ThemeRepository();

    private static class Lists {
        List<AppAttrib> keyboards;
        List<LiveWallpaper> wallpapers;
        List<LiveWallpaper> bestLiveWallpapers;
        List<AppAttrib> moreThemes;
    }

    /**
     * A WeakHashMap key does not keep its context alive; if the application context were
     * collected, its lists would go with it.
     */
    private final Map<Context, Lists> lists = new WeakHashMap<>();

    public static ThemeRepository get() {
        return INSTANCE;
    }

    private synchronized Lists lists(Context context) {
        // Keyed by the application context, so an activity and its application share one set of
        // lists.
        Lists forContext = lists.get(context.getApplicationContext());
        if (forContext == null) {
            forContext = new Lists();
            lists.put(context.getApplicationContext(), forContext);
        }
        return forContext;
    }

    public synchronized List<AppAttrib> getKeyboards(Context context) {
        return lists(context).keyboards;
    }

    public synchronized void setKeyboards(Context context, List<AppAttrib> keyboards) {
        lists(context).keyboards = keyboards;
    }

    public synchronized List<LiveWallpaper> getWallpapers(Context context) {
        return lists(context).wallpapers;
    }

    public synchronized void setWallpapers(Context context, List<LiveWallpaper> wallpapers) {
        lists(context).wallpapers = wallpapers;
    }

    public synchronized List<LiveWallpaper> getBestLiveWallpapers(Context context) {
        return lists(context).bestLiveWallpapers;
    }

    public synchronized void setBestLiveWallpapers(Context context, List<LiveWallpaper> bestLiveWallpapers) {
        lists(context).bestLiveWallpapers = bestLiveWallpapers;
    }

    public synchronized List<AppAttrib> getMoreThemes(Context context) {
        return lists(context).moreThemes;
    }

    public synchronized void setMoreThemes(Context context, List<AppAttrib> moreThemes) {
        lists(context).moreThemes = moreThemes;
    }
}
