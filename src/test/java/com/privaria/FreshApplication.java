package com.privaria;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.DownloadManager;
import com.privaria.utils.HttpManager;

import org.greenrobot.eventbus.EventBus;

/**
 * The app as a new process starts it. Robolectric keeps static fields from one test to the next, while
 * CloudConfig.initialize may run once only and CloudUtil, EventBus and the download
 * and HTTP threads hold the last test's context and subscribers: they are cleared before VLockApplication.onCreate runs.
 */
public class FreshApplication extends VLockApplication {
    @Override
    public void onCreate() {
        try {
            for (Object[] field : new Object[][]{{CloudConfig.class, "sInst"}, {CloudUtil.class, "sInstance"},
                    {EventBus.class, "defaultInstance"}, {DownloadManager.class, "instance"},
                    {HttpManager.class, "instance"}}) {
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
