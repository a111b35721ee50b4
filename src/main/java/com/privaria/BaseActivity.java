/*
 * Base class for the screens above: it hides the support action bar in onCreate, logs each
 * lifecycle callback it overrides under one tag before passing it on, and overrides getResources
 * so the system font scale is ignored.
 */
package com.privaria;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.privaria.utils.LogUtils;

public class BaseActivity extends AppCompatActivity {
    /**
     * Refers to this activity itself, for subclasses that need a Context.
     */
    protected final Context context = this;

    // Ignores the system font scale so layouts keep their designed text size
    @Override
    public Resources getResources() {
        // Nothing changes unless fontScale differs from 1.0. On API 17 and later a new Resources
        // is built from the changed configuration, and scaledDensity is set to density times 1.0,
        // so sp equals dp; for example, density 2.0 gives scaledDensity 2.0 at any system scale.
        // Older versions update the existing resources in place.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (resources != null && configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            if (Build.VERSION.SDK_INT >= 17) {
                resources = createConfigurationContext(configuration).getResources();
                displayMetrics.scaledDensity = displayMetrics.density * configuration.fontScale;
            } else {
                resources.updateConfiguration(configuration, displayMetrics);
            }
        }
        return resources;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        LogUtils.logWithTag("VEyes_BaseActivity", "onCreate");
        super.onCreate(bundle);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    protected void onDestroy() {
        LogUtils.logWithTag("VEyes_BaseActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        LogUtils.logWithTag("VEyes_BaseActivity", "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.logWithTag("VEyes_BaseActivity", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        LogUtils.logWithTag("VEyes_BaseActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        LogUtils.logWithTag("VEyes_BaseActivity", "onStop");
        super.onStop();
    }
}
