/*
 * Drives screens under Robolectric and does the system's part for each. It registers the
 * manifest's content providers and starts StubServer once. Then, for each class named in the
 * screen property, it builds and shows an activity, or creates and starts a service and, for a
 * wallpaper service, one visible engine. The main looper runs in step with real time. Screens
 * opened for a result are answered as cancelled. The windows each screen added are drawn into a
 * PNG and their texts are printed.
 */
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import host.ShadowWallpaperEngine;
import stubserver.StubServer;

/**
 * The start: does Android's part for the activity or service named by -Dscreen (several may be
 * given, comma separated; without it, every example in the README): sets up the manifest's
 * providers, starts the servers' stand-in, starts the screen (a wallpaper service with one engine
 * shown), lets its looper run for -Dseconds, prints the texts its windows show and writes a PNG of
 * them to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = ShadowWallpaperEngine.class)
public class Launch {
    /**
     * Used when no screen property is given; entries are comma separated and trimmed before the
     * class is loaded.
     */
    private static final String EXAMPLES = "com.privolor.keyboard.theme.supercolor.Main,"
            + "com.privolor.keyboard.theme.supercolor.settings.SettingsActivity,"
            + "com.privolor.keyboard.theme.supercolor.help.HelpActivity,"
            + "com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity,"
            + "com.privolor.livewallpaper.unity.UnityWallpaperService,"
            + "com.privolor.livewallpaper.unity.TestExoPlayerActivity,"
            + "com.privolor.keyboard.theme.supercolor.callscreen.CallAnimationPromoDialog,"
            + "com.privolor.keyboard.theme.supercolor.callscreen.CallScreenAnimationsSettingsActivity,"
            + "com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity,"
            + "com.privolor.keyboard.theme.supercolor.test.MainControlPanel,"
            + "com.privolor.livewallpaper.reward.RewardPopupConfirmationDialog,"
            + "com.privolor.keyboard.theme.supercolor.callscreen.CallEndDialog,"
            + "com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperActivity";

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package info is fetched twice: once to check providers for null, which an app
        // without providers gives instead of an empty array, and once to iterate over them.
        for (ProviderInfo provider : context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers == null
                ? new ProviderInfo[0]
                : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // Providers are registered before any screen starts, so a screen that queries one
            // during creation finds it.
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class), provider.authority);
        }
        StubServer.start();
        for (String screen : System.getProperty("screen", EXAMPLES).split(",")) {
            Class<?> type = Class.forName(screen.trim());
            Intent intent = new Intent(context, type);
            // Counting the windows that already exist lets show draw only the windows this screen
            // adds.
            int before = WindowManagerGlobal.getInstance().getWindowViews().size();
            ActivityController<? extends Activity> activity = null;
            if (Activity.class.isAssignableFrom(type)) {
                activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().visible();
            } else {
                // startCommand(0, 1) delivers the intent with no flags and start id 1, as the
                // system would after create.
                Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
                if (service instanceof WallpaperService) {
                    // the wallpaper manager's part: one home screen engine, its surface created and shown
                    WallpaperService.Engine engine = ((WallpaperService) service).onCreateEngine();
                    engine.onCreate(engine.getSurfaceHolder());
                    engine.onSurfaceCreated(engine.getSurfaceHolder());
                    engine.onVisibilityChanged(true);
                }
            }
            // Defaults to 3 seconds, which is 30 looper steps of 100 ms.
            run(Integer.getInteger("seconds", 3));
            if (activity != null) {
                closeScreensOpenedForResult(activity);
            }
            show(type.getSimpleName(), before);
        }
    }

    /**
     * The host's part when the screen opens another screen for a result (an interstitial, a settings
     * page): that screen is not run here; the screen stops under it, and when it is closed as by the
     * user's back, the screen restarts, gets RESULT_CANCELED and resumes.
     */
    private static void closeScreensOpenedForResult(ActivityController<? extends Activity> activity) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(activity.get());
        for (ShadowActivity.IntentForResult opened = shadow.getNextStartedActivityForResult(); opened != null;
             opened = shadow.getNextStartedActivityForResult()) {
            // Plain startActivity calls are recorded here too, with a negative request code; only
            // real for-result launches are answered.
            if (opened.requestCode < 0) {
                continue;
            }
            System.out.println("   closed " + opened.intent);
            // Stopping and restarting mirrors the screen being covered and then uncovered; the
            // result is delivered before resume, in the same order Android uses.
            activity.pause().stop().restart();
            shadow.receiveResult(opened.intent, Activity.RESULT_CANCELED, null);
            activity.resume();
            // One second lets the screen react to the cancel; if it opens another screen for a
            // result, the next pass of the loop picks that up.
            run(1);
        }
    }

    /** Runs the main looper alongside real time, so that background work can post back. */
    private static void run(int seconds) throws InterruptedException {
        // Each step advances the main looper by 100 ms and also sleeps 100 ms, so 2 seconds make
        // 20 steps and background threads get real time to post back.
        for (int i = 0; i < seconds * 10; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private static void show(String name, int before) throws Exception {
        // 720 by 1280 pixels matches the configured 360 by 640 dp at xhdpi's density of 2.
        int width = 720, height = 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        List<View> all = WindowManagerGlobal.getInstance().getWindowViews();
        // With 3 windows before and 5 now, only windows 3 and 4 are drawn.
        List<View> windows = all.subList(before, all.size());
        System.out.println("== " + name + ": " + windows.size() + " window(s)");
        for (View root : windows) {
            if (root.getVisibility() != View.VISIBLE) continue;
            // The first new window is taken as the screen itself and fills the canvas exactly.
            // Later windows, such as dialogs, are measured at most to the canvas size, dimmed
            // behind with translucent black and centred.
            boolean first = root == windows.get(0);
            int mode = first ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, mode), View.MeasureSpec.makeMeasureSpec(height, mode));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            canvas.save();
            if (!first) {
                canvas.drawColor(0x88000000);
                // Centring example: a 600 by 400 window shifts by 60 and 440 pixels.
                canvas.translate((width - root.getMeasuredWidth()) / 2f, (height - root.getMeasuredHeight()) / 2f);
            }
            root.draw(canvas);
            canvas.restore();
            printTexts(root);
        }
        File out = new File("target/screens/" + name + ".png");
        // target/screens is created on first use; a PNG with the same name is overwritten.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 has no effect; the test fails if encoding
            // fails.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("   wrote " + out);
    }

    private static void printTexts(View view) {
        // Hidden views skip their whole subtree; texts print depth first, one per line, with
        // newlines turned into spaces.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
