package com.belrolix.lock;

import android.content.Intent;

import com.privaria.CloudStandIn;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;
import com.privaria.stubs.server.StandInDevice;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The launcher as Android starts it, for a signed-in WeChat user who has the stand-in's door camera
 * bound; and the end of a run: the activity destroyed (its EventBus subscribers gone) and the link closed.
 */
public final class MainStarts {
    public static final String USER = "WX:tester";

    private MainStarts() {
    }

    public static void signInWithCamera(CloudStandIn cloud) {
        CloudConfig.LoginUser user = CloudConfig.curUser();
        user.unionid = USER;
        user.nickname = "Tester";
        user.save();
        StandInDevice cam = cloud.server.getDevice("CAM00001");
        cam.owner = USER;
        cam.users.add(USER);
    }

    public static ActivityController<MainActivity> start(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    public static void finish(ActivityController<MainActivity> controller, CloudStandIn cloud) throws Exception {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (CloudUtil.getInstance() != null) {
            CloudUtil.getInstance().stopConn();
        }
        cloud.stop();
    }
}
