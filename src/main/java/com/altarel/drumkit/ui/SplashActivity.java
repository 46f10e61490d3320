/*
 * Shows the splash layout, then uses a Handler to run a one-second delayed task that starts
 * MainActivity with no transition animation and finishes, so back does not return to the splash.
 */
package com.altarel.drumkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import base.BaseActivity;

import res.AppLayouts;

public class SplashActivity extends BaseActivity {
    public void prepareSplash() {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(AppLayouts.activitySplash);
        setupBase();
        prepareSplash();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                overridePendingTransition(0, 0);
                handler.removeCallbacks(this);
                finish();
            }
        }, 1000);
    }
}
