/*
 * Tests the door-lock controls and the two talk modes of PreviewActivity on a LiveRig. unlockWith
 * types a digit password into the PasswordDialog that the unlock button opens, and returns the
 * message of the next alert dialog. That lets the lock test compare the refused and accepted
 * replies and check the password the lock received. The talk test uses a camera with an empty
 * plat: it holds the talk button for push-to-talk, then taps it to start and stop real-time talk.
 * It reads what the player sent through ShadowGLMediaPlayer.
 */
package com.privaria.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.media.tool.stubs.ShadowGLMediaPlayer;
import com.privaria.CloudStandIn;
import com.privaria.stubs.server.StandInDevice;
import com.privaria.widget.dialogs.PasswordDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Unlock, lock and hang up on a lock's live view; push-to-talk and real-time talk on a camera's. */
@RunWith(RobolectricTestRunner.class)
public class LockAndTalkTest {
    private LiveRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new LiveRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /** Enters the password in the dialog the unlock button opens and waits for the device's answer. */
    private static String unlockWith(PreviewActivity a, String password) throws Exception {
        // The latest alert before the click is kept, so the wait below ends only when a new alert
        // dialog appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(2131298074).performClick();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        for (char c : password.toCharArray()) {
            // Each character is sent as a digit key code, for example '8' gives KEYCODE_0 + 8,
            // which is KEYCODE_8, so the password must hold digits only.
            dialog.passwordView.onKeyDown(KeyEvent.KEYCODE_0 + (c - '0'), null);
        }
        dialog.findViewById(2131298596).performClick();
        CloudStandIn.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void unlockLockTheDoorAndHangUp() throws Exception {
        StandInDevice lock = rig.bind("LOCK0001");
        // The lock's info gets autolock 1 before login, the state in which the lock-door button is
        // pressed.
        lock.info.put("autolock", 1);
        rig.login();
        ActivityController<PreviewActivity> live = rig.openLive("LOCK0001");
        PreviewActivity a = live.get();

        // Both replies are read from the alert dialog and compared with string resources: the
        // first password is refused, the second accepted.
        assertEquals(a.getString(2131821233), unlockWith(a, "123456"));  // the device refuses
        assertEquals(a.getString(2131821231), unlockWith(a, "888888"));
        // The password the lock kept under su-openlock must be the accepted one.
        assertEquals("888888", lock.received.get("su-openlock").getString("pwd"));

        a.findViewById(2131298070).performClick();  // lock the door
        CloudStandIn.waitUntil(() -> a.getString(2131821009).equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        a.findViewById(2131298072).performClick();  // hang up
        assertTrue(a.isFinishing());
        // Pausing the controller and idling a second of the main looper's clock comes before the
        // wait for an rtp2p request with on 0.
        live.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CloudStandIn.waitUntil(() -> lock.received.get("rtp2p").getInt("on") == 0);
    }

    @Test
    public void pushToTalkSendsAVoiceFileAndRealTimeTalkStartsAndStops() throws Exception {
        StandInDevice cam = rig.bind("CAM00001");
        cam.plat = "";  // a camera of the older platform: live by livestart, push-to-talk
        rig.login();
        PreviewActivity a = rig.openLive("CAM00001").get();
        // The player view's shadow records the addresses the player sent, which both talk checks
        // search.
        ShadowGLMediaPlayer player = Shadow.extract(a.findViewById(2131296754));
        View talk = a.findViewById(2131298167);

        talk.performLongClick();
        Thread.sleep(1200);  // a second is the shortest recording kept
        // The long click starts recording and this ACTION_UP ends it; the voice file's address
        // must then appear with realtime=0.
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        CloudStandIn.waitUntil(() -> player.sent.stream().anyMatch(p -> p.contains("/voice/") && p.contains("realtime=0")));

        // A plain tap starts real-time talk and shows that view; a second tap stops it and leaves
        // the view INVISIBLE.
        talk.performClick();
        assertEquals(View.VISIBLE, a.findViewById(2131296610).getVisibility());
        CloudStandIn.waitUntil(() -> player.sent.stream().anyMatch(p -> p.contains("realtime=1")));
        talk.performClick();
        assertEquals(View.INVISIBLE, a.findViewById(2131296610).getVisibility());
    }
}
