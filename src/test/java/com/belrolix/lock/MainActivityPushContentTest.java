/*
 * Checks how MainActivity handles a door-bell push and a crash, running against CloudStandIn's
 * loopback server. The first test signs in with WeChat and starts MainActivity with a GET_CONTENT
 * intent whose content extra is a door-bell JSON payload. It then checks the DoorRingActivity
 * intent that MainActivity starts. The second test checks that a set-up MainActivity leaves
 * CrashHandler as the default uncaught-exception handler, and that a crash shows a toast.
 */
package com.belrolix.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.CrashHandler;
import com.privaria.LoginActivity;
import com.privaria.VLockApplication;
import com.privaria.camera.DoorRingActivity;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityPushContentTest {
    private CloudStandIn cloud;
    private VLockApplication app;
    /**
     * Read when the test instance is built, before any activity runs. This lets tearDown restore
     * the process-wide default handler after MainActivity has replaced it.
     */
    private final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        app = AppStarts.afterPolicyAgreed();
        cloud = new CloudStandIn();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        CloudUtil.getInstance().stopConn();
        cloud.stop();
    }

    @Test
    public void doorRingPushContentOpensTheRingScreen() throws Exception {
        CloudUtil.create(app);
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(com.privaria.R.id.loginmenu_btn_weixin).performClick();
        // Sign-in runs against the server on other threads, so this idles the main looper until
        // LoginActivity finishes. It fails after thirty seconds.
        CloudStandIn.waitUntil(login::isFinishing);
        String content = new JSONObject().put("type", "event_doorbell").put("deviceid", "CAM00001")
                .put("time", System.currentTimeMillis() / 1000).put("msgidx", 9).put("img", "").toString();

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent("android.intent.action.GET_CONTENT").putExtra("content", content)).setup().get();

        Intent ring = shadowOf(main).getNextStartedActivity();
        // MainActivity can start other activities before DoorRingActivity (MainActivityStartTest
        // sees the splash screen first), so started intents are skipped until one targets
        // DoorRingActivity.
        while (ring != null && !DoorRingActivity.class.getName().equals(ring.getComponent().getClassName())) {
            ring = shadowOf(main).getNextStartedActivity();
        }
        CloudMsgInfo.MsgContent door = (CloudMsgInfo.MsgContent) ring.getSerializableExtra("key_door_data");
        assertEquals("CAM00001", door.getDeviceid());
        // The msgidx of 9 put in the JSON comes back unchanged in the MsgContent extra.
        assertEquals(9, door.msgidx);
    }

    @Test
    public void uncaughtExceptionShowsTheCrashTip() {
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup();

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        // Runs anything the handler left on the main looper before the latest toast is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        assertEquals(app.getString(2131820727), ShadowToast.getTextOfLatestToast());
    }
}
