/*
 * Tests the doorbell ring screen on a LiveRig logged in with one bound camera. Each ring starts as
 * the message tab would: the server posts a doorbell event, and the message list reaches LiveRig
 * through its event handler. The first message is then stored and DoorRingActivity opens on it.
 * The tests follow the countdown, the hand-off to the live view, the answer modes the camera
 * receives and the door flag kept on the stored message.
 */
package com.privaria.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.privaria.CloudStandIn;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.stubs.server.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DoorRingActivityTest {
    private LiveRig rig;
    private StandInDevice cam;

    @Before
    public void setUp() throws Exception {
        rig = new LiveRig();
        // Binding before login puts CAM00001 in the device list that login waits for.
        cam = rig.bind("CAM00001");
        rig.login();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** The door camera rings: its message arrives, is stored and opens the ring screen, as the message tab does. */
    private DoorRingActivity ring() throws Exception {
        // messages is cleared first, so the wait below ends only on the list this ring's event
        // brings, not on an earlier one.
        rig.messages = null;
        rig.cloud.server.postEvent("CAM00001", "event_doorbell");
        CloudStandIn.waitUntil(() -> rig.messages != null);
        CloudMsgInfo.MsgContent msg = rig.messages.get(0);
        // The message is inserted before the screen opens; the stored copy is where the door flag
        // is read later.
        CloudConfig.getMsgStorage().insertMsg(msg);
        Intent intent = new Intent(rig.app, DoorRingActivity.class).putExtra("key_door_data", msg)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ActivityController<DoorRingActivity> ring = Robolectric.buildActivity(DoorRingActivity.class, intent).setup();
        // Kept in rig.screens so LiveRig.stop destroys the screen if the test leaves it alive.
        rig.screens.add(ring);
        return ring.get();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void ringShowsTheSnapshotAndOpensTheLiveView() throws Exception {
        DoorRingActivity ring = ring();
        TextView countdown = ring.findViewById(R.id.tv_countdown_bg);
        // The countdown follows the main looper's clock, so idleFor moves it: 29 at setup, 20
        // after ten seconds.
        assertEquals("29", countdown.getText().toString());
        idleFor(10);
        assertEquals("20", countdown.getText().toString());
        CloudStandIn.waitUntil(() -> ring.findViewById(R.id.iv_door_icon).getAnimation() != null);  // picture in

        ring.findViewById(R.id.iv_messgae).performClick();
        Intent live = shadowOf(ring).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), live.getComponent().getClassName());
        assertTrue(live.getBooleanExtra("doorbell", false));
        assertTrue(ring.isFinishing());
        // Opening the live view from the message button must send the camera an answer with mode
        // 1; the answer button in the next test sends 0.
        CloudStandIn.waitUntil(() -> cam.received.containsKey("answer"));
        assertEquals(1, cam.received.get("answer").getInt("mode"));  // picture
        long msgidx = rig.messages.get(0).getMsgidx();
        // The stored message must carry door flag 1 once the ring was answered through the live
        // view.
        assertEquals(1, CloudConfig.getMsgStorage().getMsgByIdx(msgidx).getDoorFlag());
    }

    @Test
    public void answerSettingsRejectAndTheCountdown() throws Exception {
        DoorRingActivity first = ring();
        first.findViewById(R.id.iv_door_settings).performClick();
        Intent settings = shadowOf(first).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // The settings screen must receive the device as a serializable extra under
        // CloudDeviceInfo.
        assertNotNull(settings.getSerializableExtra("CloudDeviceInfo"));
        first.findViewById(R.id.iv_answer).performClick();
        assertTrue(first.isFinishing());
        CloudStandIn.waitUntil(() -> cam.received.containsKey("answer"));
        assertEquals(0, cam.received.get("answer").getInt("mode"));  // video

        DoorRingActivity second = ring();
        idleFor(31);
        assertTrue(second.isFinishing());  // nobody came in 30 s

        // The earlier answer is removed, so the wait below can only be met by what the third ring
        // sends.
        cam.received.remove("answer");
        DoorRingActivity third = ring();
        third.findViewById(R.id.iv_reject).performClick();
        assertTrue(third.isFinishing());
        // The finishing screen is paused, stopped and destroyed through its controller, and only
        // then is the camera's answer awaited.
        rig.screens.get(rig.screens.size() - 1).pause().stop().destroy();
        CloudStandIn.waitUntil(() -> cam.received.containsKey("answer"));
    }
}
