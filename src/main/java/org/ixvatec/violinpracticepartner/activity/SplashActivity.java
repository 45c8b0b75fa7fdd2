/*
 * Shows a splash layout and opens MainActivity after 1000 ms, but only while the screen stays in
 * the foreground. Navigation is scheduled in onResume and cancelled in onPause, so leaving early
 * stops it and returning restarts the full delay.
 */
package org.ixvatec.violinpracticepartner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import res.LayoutIds;

public class SplashActivity extends AppCompatActivity {

    private Handler handler;
    /**
     * A single runnable instance is kept so that removeCallbacks can match and remove the exact
     * posted callback.
     */
    private Runnable navigateRunnable = this::onDelayElapsed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.activity_splash);

        handler = new Handler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Without this, the delayed callback would still open MainActivity after the user left the
        // splash screen.
        cancelNavigation();
    }


    @Override
    protected void onResume() {
        super.onResume();
        scheduleNavigation();
    }

    private void cancelNavigation() {
        handler.removeCallbacks(navigateRunnable);
    }

    private void onDelayElapsed() {
        openMainActivity();
    }

    private void scheduleNavigation () {
        handler.postDelayed(navigateRunnable, 1000L);
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }
}
