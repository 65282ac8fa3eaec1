package tracking;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import appdata.AppConfig;

/**
 * The app's tracked state and settings, kept in the "tracking" preferences.
 */
public abstract class TrackingHelper {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("tracking", Context.MODE_PRIVATE);
    }

    /** Folder of the live wallpaper bundle shown in the preview. */
    public static String previewPath(Context context) {
        return prefs(context).getString("preview_path", "");
    }

    public static String previewShortname(Context context) {
        return prefs(context).getString("preview_shortname", "");
    }

    /** Folder of the bundle of the live wallpaper applied on the home screen. */
    public static String wallpaperPath(Context context) {
        return prefs(context).getString("wallpaper_path", "");
    }

    public static String wallpaperShortname(Context context) {
        return prefs(context).getString("wallpaper_shortname", "");
    }

    public static boolean is3DEnabled(Context context) {
        return prefs(context).getBoolean("3d_enabled", true);
    }

    public static boolean isTouchVfxEnabled(Context context) {
        return prefs(context).getBoolean("touch_vfx_enabled", false);
    }

    public static boolean isBackgroundVfxEnabled(Context context) {
        return prefs(context).getBoolean("background_vfx_enabled", false);
    }

    /** The live wallpaper shown in the preview: its bundle's folder and short name. */
    public static void setPreviewWallpaper(Context context, String path, String shortname) {
        prefs(context).edit().putString("preview_path", path).putString("preview_shortname", shortname).apply();
    }

    /** The live wallpaper applied on the home screen: its bundle's folder and short name. */
    public static void setAppliedWallpaper(Context context, String path, String shortname) {
        prefs(context).edit().putString("wallpaper_path", path).putString("wallpaper_shortname", shortname).apply();
    }

    /** The Remote Config split (user property "custom_split_name") is assigned on the first session. */
    public static void setSplitGroupAssigned(Context context, boolean assigned) {
        prefs(context).edit().putBoolean("split_group_assigned", assigned).apply();
    }

    public static void setSplitUserPropertySent(Context context, boolean sent) {
        prefs(context).edit().putBoolean("split_user_property_sent", sent).apply();
    }

    /** The keyboard app the deep link named ("keyboardapp"); its store page is offered for download. */
    public static void setKeyboardApp(Context context, String keyboardApp) {
        prefs(context).edit().putString("keyboard_app", keyboardApp).apply();
    }

    public static String getKeyboardAppPackage(Context context) {
        return prefs(context).getString("keyboard_app", "");
    }

    /** The deep link's first button ("firstbutton"): whether the ad was for the keyboard or the live wallpaper. */
    public static void setAdType(Context context, String adType) {
        prefs(context).edit().putString("ad_type", adType).apply();
    }

    public static String getAdType(Context context) {
        return prefs(context).getString("ad_type", "");
    }

    /** The deep link's main feature ("mainfeature"), e.g. "lw" for the live wallpaper. */
    public static void setMainFeature(Context context, String mainFeature) {
        prefs(context).edit().putString("main_feature", mainFeature).apply();
    }

    public static String getMainFeature(Context context) {
        return prefs(context).getString("main_feature", "");
    }

    public static boolean isMainFeatureLw(Context context) {
        return "lw".equals(getMainFeature(context));
    }

    /** The deep link's color ("color"); "nocolor" stands for none. */
    public static void setColor(Context context, String color) {
        prefs(context).edit().putString("color", color).apply();
    }

    public static String getColor(Context context) {
        return prefs(context).getString("color", "");
    }

    /** Counts the deep links that carried a color; returns the new count. */
    public static int incrementColorDeeplinkCount(Context context) {
        int count = prefs(context).getInt("color_deeplink_count", 0) + 1;
        prefs(context).edit().putInt("color_deeplink_count", count).apply();
        return count;
    }

    /** This theme app's identity and set-up. */
    public static AppConfig getAppConfig(Context context) {
        return AppConfig.getInstance();
    }

    /** The short name of the live wallpaper the stored config pairs with this app; empty without one. */
    public static String getPairedLwShortname(Context context) {
        ConfigResponse config = ConfigResponse.load(context);
        return config.hasPairedLW() && config.getPairedWallpaper().shortname != null ? config.getPairedWallpaper().shortname : "";
    }

    /** The steps of applying the theme and the wallpaper the user has taken (set when Main opens their screens). */
    public static boolean isSetKeyboardClicked(Context context) {
        return prefs(context).getBoolean("set_keyboard_clicked", false);
    }

    public static void markSetKeyboardClicked(Context context) {
        prefs(context).edit().putBoolean("set_keyboard_clicked", true).apply();
    }

    public static boolean isGetKeyboardClicked(Context context) {
        return prefs(context).getBoolean("get_keyboard_clicked", false);
    }

    /** The user went to the store to get the keyboard. */
    public static void markDownloadClicked(Context context) {
        prefs(context).edit().putBoolean("get_keyboard_clicked", true).apply();
    }

    public static boolean isSetWallpaperClicked(Context context) {
        return prefs(context).getBoolean("set_wallpaper_clicked", false);
    }

    public static void markSetWallpaperClicked(Context context) {
        prefs(context).edit().putBoolean("set_wallpaper_clicked", true).apply();
    }

    public static boolean isApplyWallpaperClicked(Context context) {
        return prefs(context).getBoolean("apply_wallpaper_clicked", false);
    }

    public static void markWallpaperApplied(Context context) {
        prefs(context).edit().putBoolean("apply_wallpaper_clicked", true).apply();
    }

    public static boolean isApplyWallpaperPreviewClicked(Context context) {
        return prefs(context).getBoolean("apply_wallpaper_preview_clicked", false);
    }

    public static void setApplyWallpaperPreviewClicked(Context context, boolean clicked) {
        prefs(context).edit().putBoolean("apply_wallpaper_preview_clicked", clicked).apply();
    }

    /** Clicks and views counted since the app was opened. */
    public static void setKeyboardClickCount(Context context, int count) {
        prefs(context).edit().putInt("keyboard_click_count", count).apply();
    }

    public static void setWallpaperClickCount(Context context, int count) {
        prefs(context).edit().putInt("wallpaper_click_count", count).apply();
    }

    public static void setThemeClickCount(Context context, int count) {
        prefs(context).edit().putInt("theme_click_count", count).apply();
    }

    public static void setDetailViewCount(Context context, int count) {
        prefs(context).edit().putInt("detail_view_count", count).apply();
    }

    public static void setAdClickCount(Context context, int count) {
        prefs(context).edit().putInt("ad_click_count", count).apply();
    }

    /** The screen the user is on (e.g. "home") and the item it details, if any. */
    public static void setCurrentScreen(Context context, String screen) {
        prefs(context).edit().putString("current_screen", screen).apply();
    }

    public static void setCurrentDetail(Context context, String detail) {
        prefs(context).edit().putString("current_detail", detail).apply();
    }

    /** How many interstitials the user has seen. */
    public static int getInterstitialCount(Context context) {
        return prefs(context).getInt("interstitial_count", 0);
    }

    public static boolean isHomeNativeHidden(Context context) {
        return prefs(context).getBoolean("home_native_hidden", false);
    }

    /** The label of the home screen's premium app button. */
    public static String getBestThemeText(Context context) {
        return prefs(context).getString("best_theme_text", context.getString(R.string.best_app_text));
    }

    public static void setHomeScreenShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("home_screen_shown", shown).apply();
    }

    /** The in-app review is asked for once: requested is true once its flow has run. */
    public static void setReviewFlowDone(Context context, boolean done) {
        prefs(context).edit().putBoolean("review_flow_done", done).apply();
    }

    public static boolean isReviewRequested(Context context) {
        return prefs(context).getBoolean("review_flow_done", false);
    }

    /** The dialog asking to open the reward now has been shown. */
    public static boolean isRewardAskShown(Context context) {
        return prefs(context).getBoolean("reward_ask_shown", false);
    }

    public static void setRewardAskShown(Context context, boolean shown) {
        prefs(context).edit().putBoolean("reward_ask_shown", shown).apply();
    }

    /** URL of the preview last shown; empty before. */
    public static String getSavedPreviewUrl(Context context) {
        return prefs(context).getString("preview_url", "");
    }

    /** The app section the user is in (e.g. "cs", call screens). */
    public static void setSection(Context context, String section) {
        prefs(context).edit().putString("section", section).apply();
    }

    public static void setSubsection(Context context, String subsection) {
        prefs(context).edit().putString("subsection", subsection).apply();
    }

    /** Nothing in the app sells ad-free use, so this reads false unless set. */
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ad_free", false);
    }
}
