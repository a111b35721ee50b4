package com.belrolix.lock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.camera.DoorRingActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.stubs.server.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityIntentTest {
    private CloudStandIn cloud;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        AppStarts.afterPolicyAgreed();
        MainStarts.signInWithCamera(cloud);
    }

    @After
    public void tearDown() throws Exception {
        MainStarts.finish(controller, cloud);
    }

    private void startWith(Intent intent) throws Exception {
        controller = MainStarts.start(intent);
        // Blocks until the STCP connection is up, so the assertions that follow run against a
        // connected cloud.
        CloudStandIn.waitUntil(() -> CloudUtil.getInstance().getSTCPConn().isConnected());
    }

    /**
     * Drains the queue of started activities, skipping SplashActivity, and returns null when
     * nothing else was started.
     */
    private String nextStartedClass() {
        Intent i;
        while ((i = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            if (!i.getComponent().getClassName().endsWith("SplashActivity")) {
                return i.getComponent().getClassName();
            }
        }
        return null;
    }

    @Test
    public void notificationOfAFreshDoorbellOpensTheDoorRing() throws Exception {
        CloudMsgInfo.MsgContent ring = new CloudMsgInfo.MsgContent();
        ring.setDeviceid("CAM00001");
        ring.setType("event_doorbell");
        // The ring time is now, in seconds, which makes it a fresh doorbell event.
        ring.setTime((int) (System.currentTimeMillis() / 1000));
        startWith(new Intent("android.intent.action.MSG.Alerts").putExtra("alerts_msg", ring));
        assertEquals(DoorRingActivity.class.getName(), nextStartedClass());
        // After handling, the activity's intent action is replaced by MAIN.handled.
        assertEquals("android.intent.action.MAIN.handled", controller.get().getIntent().getAction());
    }

    @Test
    public void shareLinkIsSentAsAShareRequest() throws Exception {
        StandInDevice lock = cloud.server.getDevice("LOCK0001");
        // Making WX:admin owner and user gives the share request a recipient; the test passes once
        // exactly one message reaches that account.
        lock.owner = "WX:admin";
        lock.users.add("WX:admin");
        String[] code = cloud.server.shareCode("LOCK0001");
        startWith(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.share.example/sharedevice/index.html?t="
                + code[0] + "?deviceid=LOCK0001?time=0?dstoken=" + code[1])));
        // Advances the main looper's clock by three seconds so delayed work posted while handling
        // the link gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        CloudStandIn.waitUntil(() -> cloud.server.messageCount("WX:admin") == 1);
    }

    @Test
    public void pushContentIsStoredAsAMessage() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // The extra is JSON whose quotes carry a backslash; the assertion reads the message back
        // by its msgidx 77.
        startWith(new Intent("android.intent.action.GET_CONTENT").putExtra("content",
                "{\\\"time\\\":" + now + ",\\\"type\\\":\\\"event_pir\\\",\\\"deviceid\\\":\\\"CAM00001\\\",\\\"msgidx\\\":77,\\\"img\\\":\\\"\\\"}"));
        assertEquals("event_pir", CloudConfig.getMsgStorage().getMsgByIdx(77).getType());
    }
}
