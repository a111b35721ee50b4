package com.privaria.lock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.stubs.server.StandInDevice;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A signed-in account with the stand-in lock LOCK0001 bound to it, and the screens a test opens. */
final class LockRig {
    final CloudStandIn cloud;
    final StandInDevice lock;
    final CloudDeviceInfo device;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    LockRig() throws Exception {
        VLockApplication app = AppStarts.afterPolicyAgreed();
        cloud = new CloudStandIn();
        final CloudConfig.LoginUser user = CloudConfig.curUser();
        user.unionid = "WX:lock-owner";
        user.nickname = "Owner";
        user.save();
        CloudUtil.create(app);
        CloudUtil.getInstance().startConn();
        CloudStandIn.waitUntil(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("userid", "").isEmpty());
        lock = cloud.server.getDevice("LOCK0001");
        CloudUtil.getInstance().bondDeviceReq(user.unionid, user.nickname, lock.sn, lock.deviceid);
        CloudStandIn.waitUntil(() -> user.unionid.equals(lock.owner));
        device = CloudDeviceInfo.fromJson(lock.toJson(user.unionid));
    }

    /** The lock hub as SettingActivity opens it. */
    FingerprintActivity hub() {
        return open(new Intent(VLockApplication.getAppContext(), FingerprintActivity.class).putExtra("deviceinfo", device));
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
            opened.add(c);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen that {@code from} started, waiting for it to be started. */
    <T extends Activity> T next(Activity from) throws Exception {
        CloudStandIn.waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Coming back to a screen: paused and resumed again. */
    void back(Activity to) {
        for (ActivityController<?> c : opened) {
            if (c.get() == to) {
                c.pause().resume();
            }
        }
    }

    /** Clicks the view and gives the message of the alert that follows, letting the app's own delays pass. */
    String alert(View clicked) throws Exception {
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        clicked.performClick();
        CloudStandIn.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowAlertDialog.getLatestAlertDialog() != before;
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The app's toast text once its delayed show has run. */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ((TextView) VLockApplication.toast.getView().findViewById(2131298495)).getText().toString();
    }

    /** What the device itself answers to a command (to look at its state). */
    String ask(String msg, String key) throws Exception {
        return lock.relay(msg, new JSONObject().put("action", 1)).optString(key);
    }

    static void close(LockRig rig) throws Exception {
        if (rig != null) {
            for (int i = rig.opened.size() - 1; i >= 0; i--) {
                try {
                    rig.opened.get(i).pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // already finished
                }
            }
            CloudUtil.getInstance().stopConn();
            rig.cloud.stop();
        }
    }
}
