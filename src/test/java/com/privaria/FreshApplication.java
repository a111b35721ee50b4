package com.privaria;

import androidx.core.content.FileProvider;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.TabCameraFragment;
import com.privaria.utils.DownloadManager;
import com.privaria.utils.HttpManager;
import com.privaria.widget.ImageToast;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

/**
 * The app as a new process starts it. Robolectric keeps static fields from one test to the next, while
 * CloudConfig.initialize may run once only and CloudUtil, EventBus and the download and HTTP threads hold
 * the last test's context and subscribers: they are cleared before VLockApplication.onCreate runs.
 * The toast spacing's last time (ImageToast) and the devices tab's device list are process-wide too: left by
 * one test, the first would hold the next one's toasts back and the second refuse its account cancellation.
 * AppSettings fixes its folders from the external storage once a process, so that storage stays one folder
 * for all tests, and FileProvider's cached roots are dropped.
 */
public class FreshApplication extends VLockApplication {
    private static final Path EXTERNAL_STORAGE = externalStorage();

    private static Path externalStorage() {
        try {
            return Files.createTempDirectory("external-storage");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageDirectory(EXTERNAL_STORAGE);
        try {
            for (Object[] field : new Object[][]{{CloudConfig.class, "sInst"}, {CloudUtil.class, "sInstance"},
                    {EventBus.class, "defaultInstance"}, {DownloadManager.class, "instance"},
                    {HttpManager.class, "instance"}}) {
                java.lang.reflect.Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
                f.setAccessible(true);
                f.set(null, null);
            }
            java.lang.reflect.Field spacing = ImageToast.class.getDeclaredField("lastShownTime");
            spacing.setAccessible(true);
            spacing.setLong(null, 0L);
            TabCameraFragment.deviceList.clear();
            java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
