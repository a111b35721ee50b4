/*
 * Exercises the main screen's message list against a CloudStandIn server: a posted event must be
 * listed, open the photo or video viewer, be deleted both locally and on the server, land under
 * its own day, and ring, alert or notify. setUp signs in with the camera, starts MainActivity,
 * waits for the header to name Door camera, clicks tab_setting_item and keeps listView_veyes_msg,
 * which the tests then read. started catches launches from the application's shadow, and dayStart
 * gives the day keys the local message store is queried with. tearDown finishes the controller and
 * the cloud.
 */
package com.privaria.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrolix.lock.MainActivity;
import com.belrolix.lock.MainStarts;
import com.privaria.AppSettings;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.camera.DoorRingActivity;
import com.privaria.camera.TamperAlertActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.gallery.GalleryApp;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TabMessageFragmentTest {
    static final String USER = MainStarts.USER;
    private CloudStandIn cloud;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        cloud = new CloudStandIn();
        AppStarts.afterPolicyAgreed();
        MainStarts.signInWithCamera(cloud);
        controller = MainStarts.start(new Intent(Intent.ACTION_MAIN));
        main = controller.get();
        final TextView deviceName = main.findViewById(com.belrolix.lock.R.id.textview_veyes_camera_select);
        // The header naming the camera shows the device is loaded before the tab is switched.
        CloudStandIn.waitUntil(() -> "Door camera".equals(deviceName.getText().toString()));
        main.findViewById(com.belrolix.lock.R.id.tab_setting_item).performClick();
        list = main.findViewById(com.belrolix.lock.R.id.listView_veyes_msg);
    }

    @After
    public void tearDown() throws Exception {
        MainStarts.finish(controller, cloud);
    }

    /**
     * Consumes queued launches of other classes, or with no component, until one for cls is at the
     * head, then takes that one.
     */
    private Intent started(Class<?> cls) throws Exception {
        CloudStandIn.waitUntil(() -> {
            // Peeks instead of taking, so a matching intent stays queued for the
            // getNextStartedActivity after the wait.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (i != null && (i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()))) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return i != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void pushedMessageListedOpenedAndDeletedHereAndOnServer() throws Exception {
        // One PIR event on CAM00001 must become one listed message and one stored under today's
        // dayStart.
        cloud.server.postEvent("CAM00001", "event_pir");
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, CloudConfig.getMsgStorage().getDayMsgs("CAM00001", dayStart(Calendar.getInstance())).size());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent photo = started(PhotoActivity.class);
        // The message opens PhotoActivity with a non-empty media_url.
        assertTrue(photo.getStringExtra("media_url").length() > 0);

        // A long press on row 0 selects it; the delete button then asks for confirmation in an
        // AlertDialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        main.findViewById(com.belrolix.lock.R.id.id_delete_msg).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The delete must empty the list and the server's messages for USER, and then the local
        // day store.
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 0 && cloud.server.messageCount(USER) == 0);
        assertEquals(0, CloudConfig.getMsgStorage().getDayMsgs("CAM00001", dayStart(Calendar.getInstance())).size());
    }

    @Test
    public void anAlarmClipDownloadsAndPlays() throws Exception {
        byte[] clip = "alarm clip bytes".getBytes();
        // Event times are in seconds, and the expected local path is built from the same value.
        long time = System.currentTimeMillis() / 1000;
        cloud.server.postEvent("CAM00001", "event_pir", time, clip);
        CloudStandIn.waitUntil(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started(VideoActivity.class)).setup().get();
        // The clip must be stored as alarmDir/yyyy-MM-dd/deviceid/seconds.mp4, with the date in
        // the default zone; e.g. time 1709290800 in UTC gives
        // .../2024-03-01/CAM00001/1709290800.mp4.
        File local = new File(AppSettings.alarmDir + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000))
                + "/CAM00001/" + time + ".mp4");
        // Ready when the file holds exactly the clip's length and the loading layer is GONE.
        CloudStandIn.waitUntil(() -> local.length() == clip.length && video.findViewById(com.belrolix.lock.R.id.loading_layer).getVisibility() == View.GONE);
        assertArrayEquals(clip, Files.readAllBytes(local.toPath()));

        // The camera dir is emptied first, so the one file found after save is the saved clip.
        GalleryApp.emptyCameraDir();
        video.findViewById(com.belrolix.lock.R.id.save_img).performClick();
        File[] saved = new File(AppSettings.cameraDir).listFiles();
        assertArrayEquals(clip, Files.readAllBytes(saved[0].toPath()));
    }

    @Test
    public void aMessageOfAnEarlierDayIsListedOnThatDay() throws Exception {
        // A message dated one day back must be stored under that day but not listed while today is
        // shown.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        cloud.server.postEvent("CAM00001", "event_pir", day.getTimeInMillis() / 1000, null);
        CloudStandIn.waitUntil(() -> CloudConfig.getMsgStorage().getDayMsgs("CAM00001", dayStart(day)).size() == 1);
        assertEquals(0, list.getAdapter().getCount());

        main.findViewById(com.belrolix.lock.R.id.msg_date_select).performClick();
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // When yesterday falls in the previous month, the calendar is paged back before the day is
        // picked.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            calendar.findViewById(com.belrolix.lock.R.id.calendarLeft).performClick();
        }
        // The day cell is found by its number text among clickable TextViews.
        findText((ViewGroup) calendar.findViewById(com.belrolix.lock.R.id.calendar),
                String.valueOf(day.get(Calendar.DAY_OF_MONTH))).performClick();
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void doorbellRingsTamperAlertsAndBackgroundNotifies() throws Exception {
        // A doorbell event must start DoorRingActivity carrying the message content, and a tamper
        // event must start TamperAlertActivity naming the device.
        cloud.server.postEvent("CAM00001", "event_doorbell");
        assertEquals("CAM00001", ((CloudMsgInfo.MsgContent) started(DoorRingActivity.class)
                .getSerializableExtra("key_door_data")).getDeviceid());
        cloud.server.postEvent("CAM00001", "event_tamper");
        assertEquals("CAM00001", started(TamperAlertActivity.class).getStringExtra("key_tamper_device"));

        // With the activity paused, a PIR event must post exactly one notification.
        controller.pause();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        cloud.server.postEvent("CAM00001", "event_pir");
        CloudStandIn.waitUntil(() -> shadowOf(nm).getAllNotifications().size() == 1);
    }

    /**
     * Midnight of the day in the calendar's zone, as Unix seconds, the key the message store is
     * queried with; leftover milliseconds drop out in the division by 1000. E.g. any time on
     * 2024-03-01 in UTC gives 1709251200.
     */
    private static long dayStart(Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Depth-first search for a clickable TextView whose text equals text; returns the first in
     * child order, or null when none matches.
     */
    private static View findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.hasOnClickListeners()) {
                return v;
            }
            if (v instanceof ViewGroup) {
                View found = findText((ViewGroup) v, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
