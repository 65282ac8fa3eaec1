package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

/**
 * Stand-in for Unity's player (an engine, not served here): it renders nothing; its view is a plain
 * black View, and each call the app makes, messages to Unity included, is a log line (tag "Unity").
 */
public class UnityPlayer {
    private static final String TAG = "Unity";

    private final View view;

    public UnityPlayer(Context context) {
        view = new View(context);
        view.setBackgroundColor(Color.BLACK);
        view.setFocusable(true);
        Log.i(TAG, "new UnityPlayer");
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, "UnitySendMessage " + gameObject + " " + method + " " + message);
    }

    public View getView() {
        return view;
    }

    public boolean requestFocus() {
        Log.i(TAG, "requestFocus");
        return view.requestFocus();
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public void displayChanged(int display, Surface surface) {
        Log.i(TAG, "displayChanged " + display + " " + surface);
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }

    public void lowMemory() {
        Log.i(TAG, "lowMemory");
    }

    public void configurationChanged(Configuration configuration) {
        Log.i(TAG, "configurationChanged " + configuration);
    }

    public void injectEvent(MotionEvent event) {
        Log.i(TAG, "injectEvent " + event);
    }
}
