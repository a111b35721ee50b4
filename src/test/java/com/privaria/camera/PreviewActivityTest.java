/*
 * Tests PreviewActivity on a LiveRig: the live view of a two-camera device and its controls, the
 * display modes of a panocam, playback picked on the time ruler, and the day-before button. Views
 * are found by numeric id, images are compared by the resource they came from, and files are
 * matched by name prefix in AppSettings.cameraDir. idleFor moves the main looper's clock, so timed
 * steps such as the delayed recording start happen without real waiting.
 */
package com.privaria.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.AppSettings;
import com.privaria.CloudStandIn;
import com.privaria.stubs.server.StandInDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    private LiveRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new LiveRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int imageOf(PreviewActivity a, int id) {
        // Returns the resource id the ImageView's drawable was created from, so an icon is
        // compared by id and not by pixels.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static File[] album(String prefix) {
        // Lists the files in AppSettings.cameraDir whose names start with prefix, which is how
        // snapshots and recordings are told apart.
        return new File(AppSettings.cameraDir).listFiles((dir, name) -> name.startsWith(prefix));
    }

    @Test
    public void liveViewOfTheDoorCamera() throws Exception {
        StandInDevice cam = rig.bind("CAM00001");
        // plat is set before login so the device list carries it; the suffix is the two flags
        // or-ed, 16 | 524288 = 524304.
        cam.plat = "mt7682_" + (16 | 524288);  // two cameras
        rig.login();
        PreviewActivity a = rig.openLive("CAM00001").get();
        // Opening the live view must already have sent rtp2p with on 1.
        assertEquals(1, cam.received.get("rtp2p").getInt("on"));
        CloudStandIn.waitUntil(() -> imageOf(a, 2131296417) == 2131230844);  // battery 85 %

        a.findViewById(2131298088).performClick();  // resolution: 1080p
        // Item 0 of the resolution dialog is the choice the camera then receives as height 1080.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        a.findViewById(2131298094).performClick();  // the other camera
        a.findViewById(2131296813).performClick();  // IR
        // The three results are awaited in one condition, so the order they arrive in does not
        // matter.
        CloudStandIn.waitUntil(() -> cam.received.containsKey("switchreso") && cam.received.containsKey("switchcam")
                && cam.info.has("irthrd"));
        assertEquals(1080, cam.received.get("switchreso").getInt("height"));
        assertEquals(1, cam.received.get("switchcam").getInt("camid"));
        // The IR tap shows up as irthrd 255 in the camera's info rather than in received.
        assertEquals(255, cam.info.getInt("irthrd"));

        a.findViewById(2131298079).performClick();  // mute
        assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getBoolean("previewMute", false));

        a.findViewById(2131298096).performClick();  // snapshot
        // The snapshot leaves one P_ file; the recording starts 5 s after its tap, so six seconds
        // of idling come before the second tap, which stops it and leaves one livestream- file.
        a.findViewById(2131298090).performClick();  // record: starts 5 s later
        idleFor(6);
        a.findViewById(2131298090).performClick();
        assertEquals(1, album("P_").length);
        assertTrue(album("P_")[0].length() > 0);
        assertEquals(1, album("livestream-").length);
        // The recording is deleted so the check below can expect zero after a recording stopped
        // early.
        assertTrue(album("livestream-")[0].delete());
        a.findViewById(2131298090).performClick();  // record, stopped before it starts
        idleFor(2);
        // Stopped after two seconds, before its five-second start, so even five seconds later no
        // livestream- file exists.
        a.findViewById(2131298090).performClick();
        idleFor(5);
        assertEquals(0, album("livestream-").length);

        a.findViewById(2131298063).performClick();  // full screen
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
    }

    @Test
    public void panoDisplayModesCycle() throws Exception {
        rig.cloud.server.addDevice("PANO0001", "panocam", "Pano");
        rig.bind("PANO0001");
        rig.login();
        PreviewActivity a = rig.openLive("PANO0001").get();
        int first = AppSettings.getInstance().getCounter();
        View modes = a.findViewById(2131296665);
        // The test expects three taps to bring the counter read from AppSettings back to its first
        // value.
        modes.performClick();
        modes.performClick();
        modes.performClick();
        assertEquals(first, AppSettings.getInstance().getCounter());
    }

    @Test
    public void sdPlaybackFromATimePickedOnTheRuler() throws Exception {
        StandInDevice cam = rig.bind("CAM00001");
        rig.login();
        PreviewActivity a = rig.openLive("CAM00001").get();
        idleFor(1);  // the ruler moves to the time of day
        View ruler = a.findViewById(2131298209);
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 180, 10, 0));  // an hour back
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 180, 10, 0));
        idleFor(2);
        CloudStandIn.waitUntil(() -> a.getString(2131821285).equals(text(a, 2131298446)));  // "Playback"
        // The livestart start plus 360 seconds must lie between today's local midnight and now,
        // both in epoch seconds.
        long from = cam.received.get("livestart").getLong("start") + 360;
        assertTrue(from < System.currentTimeMillis() / 1000 && from >= todayStart());
        assertEquals(View.VISIBLE, a.findViewById(2131298041).getVisibility());
    }

    @Test
    public void anotherDayWaitsForItsRecordings() throws Exception {
        StandInDevice cam = rig.bind("CAM00001");
        rig.login();
        PreviewActivity a = rig.openLive("CAM00001").get();
        a.findViewById(2131296604).performClick();  // the day before: its recording list is not there yet
        idleFor(3);
        // Dates in yyyy-MM-dd sort as strings, so an earlier day compares lower; no livestart may
        // have reached the camera for it.
        assertTrue(text(a, 2131296603).compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())) < 0);
        assertEquals(null, cam.received.get("livestart"));
    }

    private static String text(PreviewActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Local midnight in epoch seconds; MILLISECOND is not reset, but dividing by 1000 drops it.
     */
    private static long todayStart() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }
}
