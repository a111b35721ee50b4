package com.privaria.utils;

import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as a new process starts it: Robolectric keeps static fields from one test to the next, so the
 * singletons that a process creates once (cloud config and link, event bus, download thread) are cleared first.
 */
public class FreshProcessApp extends VLockApplication {
    @Override
    public void onCreate() {
        try {
            for (Object[] field : new Object[][]{{CloudConfig.class, "sInst"}, {CloudUtil.class, "sInstance"},
                    {EventBus.class, "defaultInstance"}, {DownloadManager.class, "instance"}}) {
                java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
