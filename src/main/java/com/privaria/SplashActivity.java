package com.privaria;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Splash shown over MainActivity at most once a minute (MainActivity.onResume). No splash ad is
 * shown here, so the empty splash closes itself after a short delay.
 */
public class SplashActivity extends Activity {
    private static final long CLOSE_DELAY_MS = 1000;

    private final Handler handler = new Handler();
    private final Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(closeRunnable, CLOSE_DELAY_MS);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(closeRunnable);
    }
}
