/*
 * Sets up shared state for the live-view tests: the app after policy agreement, a CloudStandIn
 * server, granted storage and audio permissions, registered free space, and a saved user whose
 * unionid is USER. Tests call bind for each device, then login, which starts the app's cloud link
 * and waits for the device list to arrive through onCloudEvent. openLive then builds
 * PreviewActivity for one device. Each screen it opens goes into screens, so stop can destroy
 * those still alive before the event registration, the link and the server are torn down.
 */
package com.privaria.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.stubs.server.StandInDevice;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.util.List;

/**
 * A WeChat account logged in to the cloud stand-in with devices bound to it, their list stored as the device tab
 * stores it (TabCameraFragment, event 3), and the permissions and free space the live screen asks for.
 */
public final class LiveRig {
    static final String USER = "WX:tester";
    final CloudStandIn cloud;
    final VLockApplication app;
    /**
     * Null until a type 3 event brings the device list; login waits on this.
     */
    volatile List<CloudDeviceInfo> bound;
    /**
     * Callers null this before posting an event, so a non-null value is the list of the latest
     * type 10 event.
     */
    volatile List<CloudMsgInfo.MsgContent> messages;
    final List<ActivityController<?>> screens = new java.util.ArrayList<>();

    LiveRig() throws Exception {
        app = AppStarts.afterPolicyAgreed();
        cloud = new CloudStandIn();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO");
        // Registers 1000000 blocks for the data directory, all of them free and available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        CloudConfig.LoginUser user = CloudConfig.curUser();
        user.unionid = USER;
        user.nickname = "Tester";
        user.save();
        // Registered here, before any login, so no device list event goes unseen; stop unregisters
        // it.
        EventBus.getDefault().register(this);
    }

    StandInDevice bind(String deviceid) {
        // Makes USER the owner and a user of a device the server already has; tests call this
        // before login.
        StandInDevice d = cloud.server.getDevice(deviceid);
        d.owner = USER;
        d.users.add(USER);
        return d;
    }

    /** Logs in (the server pushes the bound devices) and waits for the list. */
    void login() throws Exception {
        CloudUtil.create(app);
        CloudUtil.getInstance().startConn();
        CloudStandIn.waitUntil(() -> bound != null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudEvent(CloudEvent event) {
        if (event.getType() == 3) {
            // The list is written to cloud storage before bound is set, so once the wait on bound
            // ends, device() can already find each entry.
            CloudConfig.getCloudStorage().replaceAll(event.getDeviceList());
            bound = event.getDeviceList();
        } else if (event.getType() == 10) {
            messages = event.getMsgList();
        }
    }

    CloudDeviceInfo device(String deviceid) {
        // Reads from CloudConfig's stored list rather than from bound.
        return CloudConfig.getCloudStorage().findByDeviceId(deviceid);
    }

    /** Opens the live screen as a device row does, and waits until the stream plays. */
    ActivityController<PreviewActivity> openLive(String deviceid) throws Exception {
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("CloudDeviceInfo", device(deviceid))
                .putExtra("LiveTriggerStart", System.currentTimeMillis()).putExtra("IsFromLock", false);
        ActivityController<PreviewActivity> live = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        screens.add(live);
        CloudStandIn.waitUntil(() -> live.get().findViewById(2131298096).isClickable());
        return live;
    }

    void stop() {
        for (ActivityController<?> screen : screens) {
            // Screens a test already destroyed are skipped; the rest go through pause, stop and
            // destroy in that order.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        EventBus.getDefault().unregister(this);
        CloudUtil.getInstance().stopConn();
        cloud.stop();
    }
}
