/*
 * Shows a dialog-styled hint for the draw-over-apps permission: it fades in, plays an animated
 * switch image and logs one analytics event when shown. Both buttons just finish it, and touches
 * outside do not close it.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.transition.Fade;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.roboticsteampunkanimatedkeyboard.R;

import com.google.android.play.core.splitcompat.SplitCompat;

import util.CrashReporter;

public class DrawOverAppsHintDialog extends FragmentActivity  {

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Created on first use and reused for later events.
     */
    private FirebaseAnalytics getFirebaseAnalytics(Context context) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        return firebaseAnalytics;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Called after super so code and resources from installed Play feature splits are
        // available to this activity.
        SplitCompat.install(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setEnterTransition(new Fade(Fade.IN));
        setContentView(R.layout.caller_request_draw_permission_dialog);
        // Only the two buttons end the dialog, not a tap outside it.
        setFinishOnTouchOutside(false);
        setupViews();
        sendFirebaseEvent("Caller_Activation_Draw_Over_Apps_Hint", "activation_hint_show");
    }

    private void onCloseClicked(View v) {
        finish();
    }

    private void onNextClicked(View v) {
        finish();
    }

    /**
     * Logs an event named by action with the value under the "action" key; any failure is only
     * logged, so analytics cannot stop the dialog.
     */
    private void sendFirebaseEvent(String action, String value) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", value);
            getFirebaseAnalytics(this).logEvent(action, bundle);
        }
        catch (Exception e) {
            Log.e("DrawOverAppsHintDialog", "sendFirebaseEvent", e);
        }
    }

    private void setupViews() {
        findViewById(R.id.caller_request_permission_close).setOnClickListener(v -> onCloseClicked(v));
        findViewById(R.id.caller_request_permission_next).setOnClickListener(v -> onNextClicked(v));

        ImageView switchImage = findViewById(R.id.caller_request_permission_switch);
        try {
            switchImage.setBackgroundResource(R.drawable.animation_activate_switch);
            Drawable background = switchImage.getBackground();
            // Starts the animation only when the background is an AnimationDrawable; errors are
            // logged and reported, and the image stays as it is.
            if (background instanceof  AnimationDrawable) {
                ((AnimationDrawable) background).start();
            }
        }
        catch (Exception e) {
            Log.e("DrawOverAppsHintDialog", "setupViews", e);
            CrashReporter.logException(e);
        }

    }
}
