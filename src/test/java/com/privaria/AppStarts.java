package com.privaria;

import android.preference.PreferenceManager;

import com.privaria.cloud.PriorityThreadPool;
import com.privaria.media.LogInitializer;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.SoundPlayer;

import org.robolectric.RuntimeEnvironment;

/** Puts the app in the state that agreeing to the policy leaves it in (MainActivity's policy listener). */
public final class AppStarts {
    private AppStarts() {
    }

    public static VLockApplication afterPolicyAgreed() {
        VLockApplication app = (VLockApplication) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("agree_policy", true).commit();
        new DebugConfig(app);
        LogInitializer.init(app);
        AppSettings.init(app);
        SoundPlayer.init(app);
        PriorityThreadPool.initialize(app);
        return app;
    }
}
