package com.privaria.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;

import com.privaria.AppStarts;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.stubs.server.CloudServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A WeChat-signed-in account (as WxLogin leaves it) logged in by the app's own cloud link to the
 * cloud server stand-in, with one stand-in device bound through CloudUtil.bondDeviceReq; device is the
 * entry of the bondlist the server pushed. Like CloudStandIn but without its https listener on the
 * fixed port 443 (these screens call no account API, and helpers running at once would clash on it).
 */
public final class BoundDevice {
    public final CloudServer server = new CloudServer();
    public volatile CloudDeviceInfo device;
    private volatile boolean loggedIn;
    private final String deviceid;

    public BoundDevice(String deviceid) throws Exception {
        this(deviceid, null);
    }

    /** cat non-null: a stand-in device of that category is added to the server first. */
    public BoundDevice(String deviceid, String cat) throws Exception {
        this.deviceid = deviceid;
        VLockApplication app = AppStarts.afterPolicyAgreed();
        if (cat != null) {
            server.addDevice(deviceid, cat, "Stand-in " + cat);
        }
        server.start(0, 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("stcp_url", "127.0.0.1:" + server.getPort())
                .putString("iot_home_ipaddr", "127.0.0.1").commit();
        CloudConfig.LoginUser user = CloudConfig.curUser();
        user.unionid = "WX:tester";
        user.nickname = "Tester";
        user.openid = "openid-tester";
        user.save();
        CloudUtil.create(app);
        EventBus.getDefault().register(this);
        CloudUtil.getInstance().startConn();
        waitUntil(() -> loggedIn);
        CloudUtil.getInstance().bondDeviceReq(user.unionid, user.nickname, "SN" + deviceid, deviceid);
        waitUntil(() -> device != null);
        EventBus.getDefault().unregister(this);
    }

    /** Opens the settings of the device as the device row's settings button does, and waits for its getdevinfo. */
    public ActivityController<SettingActivity> openSettings() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)
                .putExtra("CloudDeviceInfo", device).putExtra("userid", "1001");
        ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        SeekBar audio = c.get().findViewById(2131296370);
        waitUntil(() -> audio.getProgress() == 5);
        return c;
    }

    @Subscribe
    public void onEvent(CloudEvent ev) {
        loggedIn |= ev.getType() == 1;
        if (ev.getType() == 3) {
            for (CloudDeviceInfo d : ev.getDeviceList()) {
                if (d.deviceid.equals(deviceid)) {
                    device = d;
                }
            }
        }
    }

    public void stop() throws Exception {
        CloudUtil.getInstance().stopConn();
        server.stop();
    }

    /** Runs the main looper, its clock going 100 ms a step, until the condition holds; fails after 800 steps (over 8 s). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            if (i > 800) {
                throw new AssertionError("condition not reached in 800 steps");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
