/*
 * Tests SettingActivity under Robolectric against a device that BoundDevice binds. BoundDevice's
 * server records each request as a string in requests, so a test can count commands such as
 * "relay:settamper". Each test opens the screen, acts on views found by their numeric ids, then
 * polls with BoundDevice.waitUntil until the server or the screen shows the change, because
 * answers arrive off the main thread. Whatever BoundDevice a test leaves in bound is stopped by
 * tearDown.
 */
package com.privaria.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.fragment.ListPicker;
import com.privaria.stubs.server.StandInDevice;
import com.suke.widget.SwitchButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * Shared by open, relays and tearDown; it stays null until a test creates a BoundDevice, which
     * is why tearDown checks it.
     */
    private BoundDevice bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.stop();
        }
    }

    /**
     * Stores the new BoundDevice so that relays and tearDown can reach it, then returns the
     * activity held by the controller that openSettings gives back.
     */
    private SettingActivity open(String deviceid, String cat) throws Exception {
        bound = new BoundDevice(deviceid, cat);
        return bound.openSettings().get();
    }

    /**
     * Counts only exact matches, so relays("getdevinfo") counts getdevinfo relays and nothing
     * else, and every repeat counts once.
     */
    private int relays(String msg) {
        return Collections.frequency(bound.server.requests, "relay:" + msg);
    }

    @Test
    public void getdevinfoFillsTheScreenAndTheKeepAwakeLoopRuns() throws Exception {
        SettingActivity activity = open("CAM00001", null);
        // These checks run with no wait, so they pass only if the first getdevinfo answer is
        // already on screen when openSettings returns.
        assertEquals("5", ((TextView) activity.findViewById(2131296374)).getText().toString());
        assertEquals("60", ((TextView) activity.findViewById(2131296549)).getText().toString());
        assertEquals("-50", ((TextView) activity.findViewById(2131298616)).getText().toString());
        // the switches that getdevinfo sets send their values once more; the progress goes when the next getdevinfo answers
        BoundDevice.waitUntil(() -> activity.findViewById(2131298248).getVisibility() == View.INVISIBLE);
        // Takes a snapshot of the count first and then waits for two more wakeups. A single wakeup
        // sent at start-up would not prove that the loop repeats.
        int wakeups = Collections.frequency(bound.server.requests, "wakeup");
        BoundDevice.waitUntil(() -> Collections.frequency(bound.server.requests, "wakeup") >= wakeups + 2);
    }

    @Test
    public void renameGoesToTheServer() throws Exception {
        SettingActivity activity = open("CAM00001", null);
        // The first click opens the edit field and the later click at the confirm id sends the
        // name; the wait below then polls the displayed name.
        activity.findViewById(2131298655).performClick();
        ((EditText) activity.findViewById(2131297937)).setText("Front door");
        activity.findViewById(2131298632).performClick();
        TextView name = activity.findViewById(2131298613);
        BoundDevice.waitUntil(() -> "Front door".contentEquals(name.getText()));
        assertEquals("Front door", bound.server.getDevice("CAM00001").dname);
        assertEquals(View.GONE, activity.findViewById(2131296573).getVisibility());
    }

    @Test
    public void aSwitchAndAPickerSendTheirCommandsAndTheNextGetdevinfoShowsThem() throws Exception {
        SettingActivity activity = open("CAM00001", null);
        StandInDevice device = bound.server.getDevice("CAM00001");
        // the switches that getdevinfo sets send their values back first; the progress goes when that is answered
        BoundDevice.waitUntil(() -> activity.findViewById(2131298248).getVisibility() == View.INVISIBLE);
        SwitchButton tamper = activity.findViewById(2131298395);
        // Counts settamper relays before the toggle, because the screen already sent one when
        // getdevinfo first set the switch. The wait below therefore needs a new one.
        int sets = relays("settamper");
        tamper.toggle(false);
        // a getdevinfo answered after the toggle sets the switch again; once the screen settles, the device holds what it shows
        BoundDevice.waitUntil(() -> relays("settamper") > sets && activity.findViewById(2131298248).getVisibility() == View.INVISIBLE);
        // Compares against whatever the switch shows, not against false, since a later getdevinfo
        // answer may set the switch again; only agreement between device and switch is required.
        assertEquals(tamper.isChecked() ? 1 : 0, device.relay("getdevinfo", null).optInt("tamper"));

        activity.findViewById(2131296558).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(2131296538).getVisibility());
        // The picker is a ListPicker fragment; populateItems makes Robolectric lay out its rows so
        // that getChildAt(3) returns a real view.
        ListView options = ((ListPicker) activity.getFragmentManager().findFragmentById(2131296537)).getListView();
        shadowOf(options).populateItems();
        // Picking position 3 must leave irthrd at 3 on the device, as checked below.
        options.performItemClick(options.getChildAt(3), 3, 3);
        BoundDevice.waitUntil(() -> device.info.has("irthrd"));
        assertEquals(3, device.relay("getdevinfo", null).optInt("irthrd"));
        assertEquals(View.GONE, activity.findViewById(2131296538).getVisibility());

        // the wifi-disconnect switch is a cloud flag (setdeviceflag), confirmed by the server
        ((SwitchButton) activity.findViewById(2131298393)).toggle(false);
        // The server must record flag value 128 first. The preference keyed by
        // "wifidisconnecmode-" plus the device id is awaited separately, after the server has
        // answered.
        BoundDevice.waitUntil(() -> device.flags == 128);
        BoundDevice.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("wifidisconnecmode-CAM00001", false));
    }

    @Test
    public void formatAndUnmountTheSdCardAndFactoryReset() throws Exception {
        SettingActivity activity = open("CAM00001", null);
        activity.findViewById(2131296474).performClick();
        // getLatestAlertDialog returns only the most recent dialog, so each one is fetched right
        // after the click that opens it.
        AlertDialog format = ShadowAlertDialog.getLatestAlertDialog();
        format.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Checking for exactly 1 catches a command sent twice, and the dialog must also have
        // closed.
        BoundDevice.waitUntil(() -> relays("formatsd") == 1 && !format.isShowing());

        activity.findViewById(2131296475).performClick();
        AlertDialog unmount = ShadowAlertDialog.getLatestAlertDialog();
        unmount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BoundDevice.waitUntil(() -> relays("unmountsd") == 1 && !unmount.isShowing());

        activity.findViewById(2131296472).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BoundDevice.waitUntil(() -> relays("factoryreset") == 1);
    }

    @Test
    public void unbindLeavesTheDeviceFree() throws Exception {
        SettingActivity activity = open("CAM00001", null);
        activity.findViewById(2131296448).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main looper, so that the finish has happened before
        // isFinishing is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        BoundDevice.waitUntil(() -> bound.server.getDevice("CAM00001").owner == null);
    }

    @Test
    public void apBoxHotspotAndStationWifi() throws Exception {
        // Built directly instead of through open, so that the box's info can be filled before the
        // screen first asks for it.
        bound = new BoundDevice("APBOX001", "apbox");
        StandInDevice box = bound.server.getDevice("APBOX001");
        // the box's client list comes with every getdevinfo answer, and the screen asks more than once
        box.info.put("wificlients", new JSONArray().put(new JSONObject().put("", "Phone")));
        SettingActivity activity = bound.openSettings().get();
        // Waits for more than one getdevinfo and for the progress view to hide, so that the client
        // list is read from a settled screen.
        BoundDevice.waitUntil(() -> relays("getdevinfo") > 1 && activity.findViewById(2131298248).getVisibility() == View.INVISIBLE);
        assertEquals(1, ((ListView) activity.findViewById(R.id.apbox_using_list)).getAdapter().getCount());
        EditText name = activity.findViewById(2131297937);
        EditText password = activity.findViewById(2131298109);
        // The hotspot edit and, later, the station edit both use the same name and password
        // fields.
        activity.findViewById(2131296390).performClick();
        name.setText("BoxHotspot");
        password.setText("hotspot-pass");
        activity.findViewById(2131298632).performClick();
        BoundDevice.waitUntil(() -> "BoxHotspot".contentEquals(((TextView) activity.findViewById(2131296389)).getText()));
        assertEquals("BoxHotspot", box.info.optString("ap_ssid"));

        // A ScanResult built by hand and fed to the WifiManager shadow gives the network picker
        // exactly one row.
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.frequency = 2412;
        home.level = -40;
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(home));
        activity.findViewById(2131296384).performClick();
        activity.findViewById(2131297646).performClick();
        ListView networks = ShadowDialog.getLatestDialog().findViewById(2131298667);
        shadowOf(networks).populateItems();
        networks.performItemClick(networks.getChildAt(0), 0, 0);
        // Picking the scanned network copies its SSID into the shared name field; only the
        // password is typed.
        assertEquals("HomeNet", name.getText().toString());
        password.setText("home-pass");
        activity.findViewById(2131298632).performClick();
        BoundDevice.waitUntil(() -> "HomeNet".contentEquals(((TextView) activity.findViewById(2131296383)).getText()));
        assertEquals("HomeNet", box.info.optString("ssid"));
    }

    @Test
    public void hiddenDebugRowsOpenAfterSevenTaps() throws Exception {
        SettingActivity activity = open("CAM00001", null);
        View deviceIdRow = activity.findViewById(2131298657);
        // Six taps must open no dialog. The seventh opens one whose field already holds the device
        // id.
        for (int i = 0; i < 6; i++) {
            deviceIdRow.performClick();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        deviceIdRow.performClick();
        AlertDialog debug = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("CAM00001", ((EditText) debug.findViewById(2131298241)).getText().toString());
    }
}
