package com.privaria;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;

import java.lang.reflect.Field;

/**
 * Robolectric uses this in place of VLockApplication (its Test-prefixed name in the same package).
 * Robolectric keeps one class loader across tests, so each test's new Application would find the
 * process-wide singletons of the test before it (CloudConfig.initialize then throws); a new process
 * has none, so they are dropped before the app's own onCreate runs.
 */
public class TestVLockApplication extends VLockApplication {
    @Override
    public void onCreate() {
        if (CloudUtil.getInstance() != null) {
            CloudUtil.getInstance().stopConn();
        }
        clear(CloudConfig.class, "sInst");
        clear(CloudUtil.class, "sInstance");
        super.onCreate();
    }

    private static void clear(Class<?> cls, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
