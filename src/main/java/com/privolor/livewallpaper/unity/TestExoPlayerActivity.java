package com.privolor.livewallpaper.unity;

import android.os.Bundle;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Screen that hands its layout's SurfaceView to a new UnityAndroidExoPlayer, released with the
 * screen.
 */
public class TestExoPlayerActivity extends AppCompatActivity {
    private UnityAndroidExoPlayer uplayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_exoplayer);

        SurfaceView surfaceView = findViewById(R.id.test_exoplayer_surface);

        uplayer = new UnityAndroidExoPlayer(this);
        uplayer.setSurfaceView(surfaceView);
    }

    @Override
    protected void onDestroy() {
        uplayer.release();
        super.onDestroy();
    }
}
