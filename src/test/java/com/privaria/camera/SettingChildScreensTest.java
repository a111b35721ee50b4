/*
 * Starts each screen that the settings open and checks what reaches the device on BoundDevice's
 * server, or what is left in the local message store. Each screen gets the intent SettingActivity
 * started, read back through its shadow, or an intent built by hand with the same extras. Before
 * each test, bind creates a BoundDevice for CAM00001 and points device at its server record;
 * tearDown stops it after the test. start puts the right class on an intent and runs the activity
 * through setup.
 */
package com.privaria.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.database.MsgDatabase;
import com.privaria.stubs.server.StandInDevice;
import com.suke.widget.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.TimeZone;

/** The screens the settings open, each started with the intent its caller builds. */
@RunWith(RobolectricTestRunner.class)
public class SettingChildScreensTest {
    private BoundDevice bound;
    /**
     * The server-side record of the bound camera, read to check what each screen sent.
     */
    private StandInDevice device;

    @Before
    public void bind() throws Exception {
        bound = new BoundDevice("CAM00001");
        device = bound.server.getDevice("CAM00001");
    }

    @After
    public void tearDown() throws Exception {
        bound.stop();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setClass replaces any component the captured intent named, so Robolectric builds exactly
        // type; setup takes it through create, start and resume.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    @Test
    public void pirValueAndReportIntervalComeBackToTheSettings() throws Exception {
        ActivityController<SettingActivity> settings = bound.openSettings();
        settings.get().findViewById(2131296545).performClick();
        SetPirValueActivity value = start(SetPirValueActivity.class, shadowOf(settings.get()).getNextStartedActivity());
        ((SeekBar) value.findViewById(R.id.pir_set_value_button_setting)).setProgress(4);
        value.findViewById(R.id.pir_set_value_backbutton).performClick();

        settings.get().findViewById(2131296547).performClick();
        SetPirReportIntervalActivity interval = start(SetPirReportIntervalActivity.class, shadowOf(settings.get()).getNextStartedActivity());
        ((SeekBar) interval.findViewById(R.id.pir_activity_set_cap_interval_setting)).setProgress(27);
        interval.findViewById(R.id.pir_activity_set_cap_backbutton).performClick();
        assertTrue(value.isFinishing() && interval.isFinishing());

        // Takes the settings screen through pause and resume before the wait below polls for the
        // new values.
        settings.pause().resume();
        TextView pirValue = settings.get().findViewById(2131296550);
        TextView pirInterval = settings.get().findViewById(2131296549);
        BoundDevice.waitUntil(() -> "14".contentEquals(pirValue.getText()) && "300".contentEquals(pirInterval.getText()));
        assertEquals(12, device.info.optInt("newpir"));
        assertEquals(30, device.info.optInt("pirinterval"));

        // the save button sends the value as back does
        settings.get().findViewById(2131296545).performClick();
        SetPirValueActivity saved = start(SetPirValueActivity.class, shadowOf(settings.get()).getNextStartedActivity());
        ((SeekBar) saved.findViewById(R.id.pir_set_value_button_setting)).setProgress(6);
        saved.findViewById(R.id.pir_set_value_button).performClick();
        assertTrue(saved.isFinishing());
        BoundDevice.waitUntil(() -> device.info.optInt("newpir") == 10);
    }

    @Test
    public void weeklyPirPeriodComesBackAsTheResult() throws Exception {
        SettingActivity settings = bound.openSettings().get();
        settings.findViewById(2131296543).performClick();
        // Uses the for-result capture so that the same request intent can be handed back to
        // receiveResult below.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        SetPirPeriodActivity period = start(SetPirPeriodActivity.class, request);
        period.findViewById(R.id.title_text_action).performClick();
        period.findViewById(R.id.select_all).performClick();
        // The title action is clicked before and after select-all; only after the second click
        // must the screen finish with a result.
        period.findViewById(R.id.title_text_action).performClick();
        assertTrue(period.isFinishing());
        Intent result = shadowOf(period).getResultIntent();
        // Seven comma-separated entries, all "ffffff" once everything is selected.
        assertEquals("ffffff,ffffff,ffffff,ffffff,ffffff,ffffff,ffffff", result.getStringExtra("result"));

        // Delivers the picked period to the settings screen as an OK result, which must then send
        // pirperiod to the device.
        shadowOf(settings).receiveResult(request, Activity.RESULT_OK, result);
        BoundDevice.waitUntil(() -> device.info.has("pirperiod"));
        assertEquals(result.getStringExtra("result"), device.info.optString("pirperiod"));
    }

    @Test
    public void pirCloudSendsClipAndCloudFlagOnBack() throws Exception {
        SetPirCloudActivity cloud = start(SetPirCloudActivity.class, new Intent().putExtra("device", bound.device)
                .putExtra("pirclipindex", 1).putExtra("enablecloud", true));
        ListView clips = cloud.findViewById(android.R.id.list);
        shadowOf(clips).populateItems();
        // Position 3 is expected to store pirclip 20.
        clips.performItemClick(clips.getChildAt(3), 3, 3);
        ((SwitchButton) cloud.findViewById(R.id.sw_pir_cloud)).toggle(false);
        cloud.findViewById(R.id.setting_back_button).performClick();
        BoundDevice.waitUntil(() -> device.info.has("pirclip"));
        assertEquals(20, device.info.optInt("pirclip"));
        // The default of -1 means a missing enablecloud fails the check instead of reading as 0.
        assertEquals(0, device.info.optInt("enablecloud", -1));
    }

    @Test
    public void nicknameGoesToTheServer() throws Exception {
        SetNickActivity nick = start(SetNickActivity.class, new Intent().putExtra("deviceid", "CAM00001"));
        android.widget.EditText name = nick.findViewById(R.id.edt_nick);
        assertTrue(name.getText().toString().startsWith("Tester"));
        // Twenty-five characters. Only one deviceupdate is counted below, which shows this name
        // was never sent.
        name.setText("A name longer than twenty");
        nick.findViewById(R.id.save_nick_button).performClick();
        name.setText("Porch");
        nick.findViewById(R.id.save_nick_button).performClick();
        BoundDevice.waitUntil(nick::isFinishing);
        assertEquals("Porch", device.dname);
        assertEquals(1, java.util.Collections.frequency(bound.server.requests, "deviceupdate"));
        assertEquals("CAM00001", shadowOf(nick).getResultIntent().getStringExtra("deviceid"));
    }

    @Test
    public void messagesOlderThanThreeDaysThenAllAreClearedLocallyAndOnTheServer() throws Exception {
        // Gives the server one message for the account, so the check against the server after the
        // three-day clear has something to count.
        bound.server.postEvent("CAM00001", "event_pir");
        MsgDatabase db = CloudConfig.getMsgStorage();
        // Seconds, matching the int seconds that message stores. Message 2 is ten days, or 864000
        // seconds, old.
        long now = System.currentTimeMillis() / 1000;
        db.insertMsg(message(1, now));
        db.insertMsg(message(2, now - 10 * 86400));
        MsgManageActivity manage = start(MsgManageActivity.class, new Intent());
        TextView size = manage.findViewById(R.id.tv_message_size);
        assertEquals("2", size.getText().toString());

        manage.findViewById(R.id.rl_three_day).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only the ten-day-old row goes, leaving 1 locally, and the server must have received a
        // msgdelete.
        BoundDevice.waitUntil(() -> "1".contentEquals(size.getText()) && bound.server.requests.contains("msgdelete"));
        assertEquals(1, bound.server.messageCount("WX:tester"));

        manage.findViewById(R.id.rl_all).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BoundDevice.waitUntil(() -> "0".contentEquals(size.getText()) && bound.server.messageCount("WX:tester") == 0);
    }

    /** In a zone whose date is not UTC's, the three days count back from local midnight. */
    @Test
    public void theThreeDayClearCountsFromLocalMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Before noon UTC the zone twelve hours behind is used, otherwise the one twelve hours
        // ahead. Etc zone names invert the sign, so at 09:00 UTC Etc/GMT+12 reads 21:00 the day
        // before, and the local date always differs from UTC's.
        boolean morning = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) < 12;
        TimeZone.setDefault(TimeZone.getTimeZone(morning ? "Etc/GMT+12" : "Etc/GMT-12"));
        try {
            Calendar midnight = Calendar.getInstance();
            midnight.set(Calendar.HOUR_OF_DAY, 0);
            midnight.set(Calendar.MINUTE, 0);
            midnight.set(Calendar.SECOND, 0);
            // Milliseconds are not cleared, but dividing by 1000 drops them. cut is local midnight
            // minus 259200 seconds, and the two messages sit one hour either side of it.
            long cut = midnight.getTimeInMillis() / 1000 - 3 * 86400;
            CloudConfig.getMsgStorage().insertMsg(message(1, cut + 3600));
            CloudConfig.getMsgStorage().insertMsg(message(2, cut - 3600));
            MsgManageActivity manage = start(MsgManageActivity.class, new Intent());
            manage.findViewById(R.id.rl_three_day).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TextView size = manage.findViewById(R.id.tv_message_size);
            BoundDevice.waitUntil(() -> "1".contentEquals(size.getText()));
        } finally {
            // Restores the default zone even when a wait fails, so that later tests see the usual
            // clock.
            TimeZone.setDefault(zone);
        }
    }

    private static CloudMsgInfo.MsgContent message(long msgidx, long time) {
        CloudMsgInfo.MsgContent m = new CloudMsgInfo.MsgContent();
        m.msgidx = msgidx;
        m.deviceid = "CAM00001";
        m.type = "event_pir";
        // Stored as int seconds, which is enough for the times used here.
        m.time = (int) time;
        return m;
    }

    @Test
    public void changeWifiShowsTheNetworkAndLeadsToTheQrCode() {
        ChangeWifiActivity change = start(ChangeWifiActivity.class, new Intent().putExtra("wifi", "standin-wifi").putExtra("rssi", "-50"));
        assertEquals("standin-wifi", ((TextView) change.findViewById(R.id.tv_wifi_id)).getText().toString());
        assertEquals("-50", ((TextView) change.findViewById(R.id.tv_wifi_rssi)).getText().toString());
        change.findViewById(R.id.tv_make_qr_code).performClick();
        Intent next = shadowOf(change).getNextStartedActivity();
        assertEquals(com.privaria.camera.qrcode.MakeQrCodeActivity.class.getName(), next.getComponent().getClassName());
        // The QR code screen is started with device_type 6, and the change screen finishes itself.
        assertEquals(6, next.getIntExtra("device_type", 0));
        assertTrue(change.isFinishing());
    }
}
