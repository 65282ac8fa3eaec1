/*
 * Tests Main's static calls that other screens use to open store pages, theme apps, the paired
 * live wallpaper and the Wave keyboard. It also tests the back-press flow and the reminder bottom
 * sheets Main shows. No real app receives an intent: handle and install register fake activities
 * in Robolectric's package manager, so an intent either resolves and is recorded as started or is
 * not. Each test starts with the stub server, overlay and notification grants and an https
 * handler. Remote-config defaults that a test replaces are put back to the app's XML afterwards.
 */
package com.privolor.keyboard.theme.supercolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProviders;

import com.facebook.internal.FacebookInitProvider;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardBSD;
import com.privolor.keyboard.theme.supercolor.customization.ForgotApplyKeyboardBSD.NextScreen;
import com.squareup.picasso.PicassoProvider;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import stubserver.StubServer;

/** Main's public calls other screens use, back on the home screen, and the reminder sheets it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainCallsTest {
    /**
     * This app's package. It is the utm_source in store referrers and the prefix of the provider
     * authorities.
     */
    private static final String PKG = "com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard";
    /**
     * The keyboard app's store link with this app as source. Tests append the rest of the
     * URL-encoded referrer.
     */
    private static final String KB_STORE = "market://details?id=com.privolor.keyboard&referrer=utm_source%3D" + PKG;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(FacebookInitProvider.class, PKG + ".FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, PKG + ".com.squareup.picasso");
        StubServer.start();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // An https handler is always present. A market handler is added only in the tests that
        // need one.
        handle("https");
    }

    @After
    public void tearDown() {
        // Tests replace the defaults with single flags, so the XML defaults are restored for the
        // next test.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    /** Registers an app that opens links of the scheme (a store app, a browser). */
    static void handle(String scheme) {
        Application app = RuntimeEnvironment.getApplication();
        // A fake package com.example.<scheme> with one exported activity. VIEW plus the DEFAULT
        // category is what an implicit VIEW intent of that scheme needs to resolve.
        ComponentName handler = new ComponentName("com.example." + scheme, "Handler");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler).exported = true;
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    /** Installs an app with a launcher activity (the Wave keyboard, a theme app). */
    public static void install(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        // With this exported MAIN/LAUNCHER activity, isWaveInstalled and the launch calls below
        // treat the package as installed.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher).exported = true;
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    private Intent started() {
        // Takes and removes the next started activity, so each call sees only starts made after
        // the previous one; null when there are none.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Offline the home screen shows at once (the splash waits for no ads). */
    private Main startHome() {
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        // The activity the home screen starts on its way up is taken off, so tests see only their
        // own starts.
        started();
        return main;
    }

    /** The home screen with a paired wallpaper in the stored config and the back-press flow on. */
    private Main startWithBackFlow() {
        // Stored before Main starts, so the config it reads names neon_lines as the paired
        // wallpaper. The back-press flag is set once Main is up.
        ConfigResponse.save(app, "{\"pairedLW\":{\"shortname\":\"neon_lines\"}}");
        Main main = startHome();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("back_press_flow_enabled", true));
        return main;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void flags(String mainFeature, boolean setWallpaper, boolean applyWallpaper, boolean setKeyboard) {
        // commit writes at once, so the next back press reads these flags. A main_feature of "lw"
        // or "" changes the event case numbers in the back-flow table.
        RuntimeEnvironment.getApplication().getSharedPreferences("tracking", 0).edit().putString("main_feature", mainFeature)
                .putBoolean("set_wallpaper_clicked", setWallpaper).putBoolean("apply_wallpaper_clicked", applyWallpaper)
                .putBoolean("set_keyboard_clicked", setKeyboard).commit();
    }

    private static DialogFragment sheet(Main main, String tag) {
        // Null once the sheet with that tag has been dismissed.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String video(DialogFragment sheet) {
        // The sheet's video plays in a child fragment tagged ExoPlayerFragment, whose arguments
        // hold the URL.
        return sheet.getChildFragmentManager().findFragmentByTag("ExoPlayerFragment").requireArguments().getString("arg_video_url");
    }

    @Test
    public void storeAndAppCalls() {
        CustomizationActivity host = Robolectric.buildActivity(CustomizationActivity.class).setup().get();
        // With no market handler, openURL starts nothing and doesn't throw. After
        // handle("market"), the same link is started unchanged.
        Main.openURL(app, "market://details?id=x");
        assertNull(started());
        handle("market");
        Main.openURL(app, "market://details?id=x");
        assertEquals("market://details?id=x", started().getDataString());

        // The referrer is URL-encoded once and its inner values twice, so each "+" in
        // "download+wave+keyboard" shows as %252B.
        Main.openWaveKeyboardDownload(app);
        assertEquals(KB_STORE + "%26utm_medium%3Dkbt_dialog%26utm_term%3Ddownload%252Bwave%252Bkeyboard%26shortName%3Droboticsteampunkanimatedkeyboard",
                started().getDataString());

        // A bare short name becomes the theme's package and, since it isn't installed, opens its
        // store page with medium kbt_carousel_nonpaired. After install, the full package name
        // launches the app itself.
        Main.openThemeApp(host, "neonglowkeyboard");
        assertEquals("market://details?id=com.privolor.keyboard.theme.neonglowkeyboard&referrer=utm_source%3D" + PKG
                + "%26utm_medium%3Dkbt_carousel_nonpaired", started().getDataString());
        install("com.privolor.keyboard.theme.neonglowkeyboard");
        Main.openThemeApp(host, "com.privolor.keyboard.theme.neonglowkeyboard");
        assertEquals("com.privolor.keyboard.theme.neonglowkeyboard", started().getComponent().getPackageName());

        // Without the live wallpaper app this goes to its store page. With the app installed and a
        // paired wallpaper stored, it opens the app's detail screen for neon_lines.
        Main.openPairedLiveWallpaper(app);
        assertTrue(started().getDataString().startsWith("market://details?id=com.privolor.livewallpaper&referrer="));
        ConfigResponse.save(app, "{\"pairedLW\":{\"shortname\":\"neon_lines\"}}");
        install("com.privolor.livewallpaper");
        Main.openPairedLiveWallpaper(app);
        Intent lw = started();
        assertEquals("detail", lw.getStringExtra("appScreen"));
        assertEquals("neon_lines", lw.getStringExtra("shortName"));

        assertFalse(Main.isWaveInstalled(app));
        // Wave isn't installed, so nothing starts. Once it is, the launch intent carries no
        // theme_name.
        Main.jumpToWaveKeyboard(app, "remote");
        assertNull(started());
        install("com.privolor.keyboard.wave");
        assertTrue(Main.isWaveInstalled(app));
        Main.jumpToWaveKeyboard(app, "remote");
        Intent wave = started();
        assertEquals("com.privolor.keyboard.wave", wave.getComponent().getPackageName());
        assertFalse(wave.hasExtra("theme_name"));
    }

    @Test
    public void openThemeAppFallsBackToTheHttpsStore() {
        // checkActivities(true) makes an unresolvable start throw. With no market handler, the
        // only start recorded is the https store fallback.
        shadowOf(app).checkActivities(true);
        Main.openThemeApp(Robolectric.buildActivity(CustomizationActivity.class).setup().get(), "neonglowkeyboard");
        assertEquals("https://play.google.com/store/apps/details?id=com.privolor.keyboard.theme.neonglowkeyboard", started().getDataString());
    }

    @Test
    public void applyWaveThemeOpensWaveWithTheTheme_elseTheInstallSheet() {
        CustomizationActivity host = Robolectric.buildActivity(CustomizationActivity.class).setup().get();
        // Without the keyboard app, the install sheet is shown on the host with the theme's short
        // name. Once com.privolor.keyboard is installed, the four-argument call starts an intent
        // whose theme_name ends in that short name.
        Main.applyWaveTheme(host, "neonglowkeyboard", "carousel");
        idle();
        DialogFragment sheet = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("ForgotApplyKeyboardBSD");
        assertEquals("neonglowkeyboard", sheet.requireArguments().getString("arg_shortname"));
        install("com.privolor.keyboard");
        Main.applyWaveTheme(host, "neonglowkeyboard", "carousel", true);
        assertTrue(started().getStringExtra("theme_name").endsWith(".neonglowkeyboard"));
    }

    @Test
    public void backStepsThroughOnboarding_thenExitDialog_orExitsWithWave() {
        Main main = startHome();
        // With onboarding enabled, back on slide 3 moves to slide 2 instead of leaving.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("onboarding_enabled", true));
        main.showAppScreen();
        androidx.viewpager2.widget.ViewPager2 pager = main.findViewById(R.id.view_pager);
        pager.setCurrentItem(2, false);
        main.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        // With the slides hidden, the next back press shows the exit dialog instead.
        main.findViewById(R.id.onboardingSlidesContainer).setVisibility(View.GONE);

        handle("market");
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button opens the keyboard store with medium kbt_dialog_exit and keeps Main
        // open. The negative button on the next dialog finishes Main.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(started().getDataString().startsWith(KB_STORE + "%26utm_medium%3Dkbt_dialog_exit"));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());

        // With the keyboard app installed, back finishes Main at once, with no dialog.
        install("com.privolor.keyboard");
        Main other = startHome();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void backFlowShowsEachStepsSheetWithItsVariant_orExits() {
        Main main = startWithBackFlow();
        // Columns: main_feature, then the set-wallpaper, apply-wallpaper and set-keyboard flags,
        // then the sheet tag, its next_screen and its event case. The same flags give cases 1, 2,
        // 3, 5 with "lw" but 8, 9, 6, 7 with "".
        Object[][] steps = {
                {"lw", false, false, false, "ForgotApplyWallpaperBSD", "WALLPAPER_DETAIL", "1"},
                {"lw", true, false, false, "ForgotApplyWallpaperBSD", "WALLPAPER_APPLY", "2"},
                {"lw", true, true, false, "ForgotApplyKeyboardBSD", "KEYBOARD_DETAIL", "3"},
                {"lw", true, true, true, "ForgotApplyKeyboardBSD", "KEYBOARD_DOWNLOAD", "5"},
                {"", false, false, false, "ForgotApplyWallpaperBSD", "WALLPAPER_DETAIL", "8"},
                {"", true, false, false, "ForgotApplyWallpaperBSD", "WALLPAPER_APPLY", "9"},
                {"", true, true, false, "ForgotApplyKeyboardBSD", "KEYBOARD_DETAIL", "6"},
                {"", true, true, true, "ForgotApplyKeyboardBSD", "KEYBOARD_DOWNLOAD", "7"}};
        for (Object[] step : steps) {
            flags((String) step[0], (Boolean) step[1], (Boolean) step[2], (Boolean) step[3]);
            main.onBackPressed();
            idle();
            DialogFragment sheet = sheet(main, (String) step[4]);
            assertEquals(step[5], String.valueOf(sheet.requireArguments().getSerializable("next_screen")));
            assertEquals(step[6], sheet.requireArguments().getString("event_param_case"));
            // Calling dismiss() from code doesn't finish Main, as the check after the loop shows.
            // Exiting comes from the sheet's own controls.
            assertTrue(sheet.requireArguments().getBoolean("exit_on_dismiss"));
            if (step[4].equals("ForgotApplyWallpaperBSD")) {
                assertEquals("neon_lines", sheet.requireArguments().getString("arg_shortname"));
            }
            sheet.dismiss();
            idle();
        }
        assertFalse(main.isFinishing());
        // Once get_keyboard_clicked is set, back finishes Main with no sheet.
        main.getSharedPreferences("tracking", 0).edit().putBoolean("get_keyboard_clicked", true).commit();
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // With no paired wallpaper in the config, back finishes Main even though the wallpaper
        // step isn't done.
        ConfigResponse.save(app, "{}");
        flags("lw", false, false, false);
        Main noWallpaper = startHome();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("back_press_flow_enabled", true));
        noWallpaper.onBackPressed();
        assertTrue(noWallpaper.isFinishing());
    }

    @Test
    public void keyboardSheetVideoTextsAndApply() {
        Main main = startHome();
        // The arguments are the next screen, the event case, and whether closing the sheet exits
        // the app (see the exit sheets below).
        ForgotApplyKeyboardBSD.newInstance(NextScreen.KEYBOARD_DETAIL, "3", false).show(main.getSupportFragmentManager(), "detail");
        idle();
        DialogFragment detail = sheet(main, "detail");
        // With no pairedKeyboard video stored, the detail sheet plays this app's own preview
        // video.
        assertEquals("https://cdn.themeapp.example/videos/roboticsteampunkanimatedkeyboard.mp4", video(detail));
        TextView apply = detail.getDialog().findViewById(R.id.keyboard_forgot_btn_apply);
        assertEquals(main.getString(R.string.next), apply.getText().toString());
        assertTrue(((TextView) detail.getDialog().findViewById(R.id.keyboard_forgot_text)).getText().toString()
                .endsWith(main.getString(R.string.remind_kb_message_detail)));
        MainViewModel model = ViewModelProviders.of(main).get(MainViewModel.class);
        // A pending state set before the click must end up cleared: Next sets loading to false and
        // dismisses the sheet.
        model.setPending(true);
        apply.performClick();
        idle();
        assertFalse(model.getLoadingState().getValue());
        assertNull(sheet(main, "detail"));

        // A pairedKeyboard video in the stored config is used by the download sheet.
        // newInstanceFullscreen's own URL overrides it.
        ConfigResponse.save(app, "{\"pairedKeyboard\":{\"preview_video\":\"https://media.example/paired.mp4\"}}");
        handle("market");
        ForgotApplyKeyboardBSD.newInstance(NextScreen.KEYBOARD_DOWNLOAD, "5", false).show(main.getSupportFragmentManager(), "download");
        ForgotApplyKeyboardBSD.newInstanceFullscreen(NextScreen.KEYBOARD_DOWNLOAD, "", false, true, "", "https://media.example/own.mp4", true)
                .show(main.getSupportFragmentManager(), "fullscreen");
        idle();
        DialogFragment download = sheet(main, "download");
        assertEquals("https://media.example/paired.mp4", video(download));
        assertEquals("https://media.example/own.mp4", video(sheet(main, "fullscreen")));
        View fullscreen = sheet(main, "fullscreen").getDialog().findViewById(R.id.design_bottom_sheet);
        // The fullscreen sheet's bottom-sheet view takes the full display height.
        assertEquals(Resources.getSystem().getDisplayMetrics().heightPixels, fullscreen.getLayoutParams().height);
        apply = download.getDialog().findViewById(R.id.keyboard_forgot_btn_apply);
        assertEquals(main.getString(R.string.remind_kb_btn_download), apply.getText().toString());
        // Download opens the keyboard store with the exit medium, marks get_keyboard_clicked as
        // TrackingHelper reads it, and closes the sheet.
        apply.performClick();
        idle();
        assertEquals(KB_STORE + "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard"
                + "%26shortName%3Droboticsteampunkanimatedkeyboard", started().getDataString());
        assertTrue(tracking.TrackingHelper.isGetKeyboardClicked(main));
        assertNull(sheet(main, "download"));
    }

    @Test
    public void sheetsCloseOrExitTheAppThroughTheBus() {
        Main main = startHome();
        // Two sheets with exit off, one closed by its close button and one by back: both go and
        // Main stays open.
        ForgotApplyKeyboardBSD.newInstance(NextScreen.KEYBOARD_DETAIL, "", false).show(main.getSupportFragmentManager(), "close");
        ForgotApplyKeyboardBSD.newInstance(NextScreen.KEYBOARD_DETAIL, "", false).show(main.getSupportFragmentManager(), "back");
        idle();
        sheet(main, "close").getDialog().findViewById(R.id.keyboard_forgot_btn_close).performClick();
        ((BottomSheetDialog) sheet(main, "back").getDialog()).onBackPressed();
        idle();
        assertNull(sheet(main, "close"));
        assertNull(sheet(main, "back"));
        assertFalse(main.isFinishing());

        // With exit on, the sheet's close control finishes Main. So does back on a download sheet
        // in a fresh Main.
        ForgotApplyKeyboardBSD.newInstance(NextScreen.KEYBOARD_DETAIL, "", true).show(main.getSupportFragmentManager(), "exit");
        idle();
        sheet(main, "exit").getDialog().findViewById(R.id.close).performClick();
        assertTrue(main.isFinishing());

        Main other = startHome();
        ForgotApplyKeyboardBSD.newInstance(NextScreen.KEYBOARD_DOWNLOAD, "", true).show(other.getSupportFragmentManager(), "exit");
        idle();
        ((BottomSheetDialog) sheet(other, "exit").getDialog()).onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void wallpaperSheetGoesOnToTheWallpaperScreenOrApplies_orExits() {
        Main main = startWithBackFlow();
        // With set_wallpaper done, the apply variant plays neon_lines' video. Its button starts a
        // link carrying shortName neon_lines and closes the sheet.
        flags("", true, false, false);
        main.onBackPressed();
        idle();
        DialogFragment apply = sheet(main, "ForgotApplyWallpaperBSD");
        assertTrue(video(apply).endsWith("videos/neon_lines.mp4"));
        handle("market");
        apply.getDialog().findViewById(R.id.wallpaper_forgot_btn_apply).performClick();
        idle();
        assertTrue(started().getDataString().contains("shortName%3Dneon_lines"));
        assertNull(sheet(main, "ForgotApplyWallpaperBSD"));

        // With nothing done, the detail variant's button starts an activity.
        flags("", false, false, false);
        main.onBackPressed();
        idle();
        sheet(main, "ForgotApplyWallpaperBSD").getDialog().findViewById(R.id.wallpaper_forgot_btn_apply).performClick();
        idle();
        assertNotNull(shadowOf(main).getNextStartedActivity());

        // The close button of a back-flow sheet finishes Main, because these sheets are made to
        // exit on dismiss.
        main.onBackPressed();
        idle();
        sheet(main, "ForgotApplyWallpaperBSD").getDialog().findViewById(R.id.wallpaper_forgot_btn_close).performClick();
        assertTrue(main.isFinishing());
    }
}
