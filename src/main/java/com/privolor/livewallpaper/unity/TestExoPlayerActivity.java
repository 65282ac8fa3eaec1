/*
 * The player is built only after setContentView, so the surface view exists. It is released in
 * onDestroy before the superclass call.
 */
package com.privolor.livewallpaper.unity;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen that hands its layout's SurfaceView to a new UnityAndroidExoPlayer, released with the
 * screen.
 */
public class TestExoPlayerActivity extends AppCompatActivity {
    private UnityAndroidExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_exoplayer);

        SurfaceView surfaceView = findViewById(R.id.test_exoplayer_surface);

        player = new UnityAndroidExoPlayer(this);
        // Attaching the surface also starts playback, because setSurfaceView sets playWhenReady.
        player.setSurfaceView(surfaceView);
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
