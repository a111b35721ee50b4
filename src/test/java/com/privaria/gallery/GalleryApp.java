package com.privaria.gallery;

import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app as a new process starts it: Robolectric keeps static fields between tests, while
 * CloudConfig.initialize may run once only and CloudUtil and EventBus keep the last test's context.
 */
public class GalleryApp extends VLockApplication {
    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(CloudConfig.class, "sInst", null);
        ReflectionHelpers.setStaticField(CloudUtil.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        super.onCreate();
    }
}
