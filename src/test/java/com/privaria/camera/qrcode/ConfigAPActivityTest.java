/*
 * Tests the access-point box setup: reading the box's config, changing its Wi-Fi name and key, and
 * giving it the home network. The tests run against an ApBoxStandIn started on two ports. Before
 * each test, Phone.start runs and userid "1000000042" is stored; that id comes back from the box
 * as uuid 42. Screens are chained by building each next activity from the intent its predecessor
 * started. The box is stopped after each test.
 */
package com.privaria.camera.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privaria.CloudStandIn;
import com.privaria.R;
import com.privaria.stubs.apbox.ApBoxStandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ConfigAPActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own box.
     */
    private final ApBoxStandIn box = new ApBoxStandIn();

    @Before
    public void phone() {
        Phone.start();
        // The box later reports uuid 42, which is this userid minus 1000000000.
        Phone.prefs().edit().putString("userid", "1000000042").commit();
    }

    @After
    public void stop() {
        box.stop();
    }

    /** The network change makes the screen read the box's config; the phone is on the box's Wi-Fi. */
    private ConfigAPActivity0 readBox() throws Exception {
        ConfigAPActivity0 ap0 = Robolectric.setupActivity(ConfigAPActivity0.class);
        // The connectivity broadcast is what makes the screen read the box's config; the wait
        // below ends once the box's SSID is shown.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TextView current = ap0.findViewById(R.id.current_wifi_ssid);
        String expected = ap0.getString(R.string.last_wifi_info, "APBOX-0001");
        Phone.waitWithClock(() -> current.getText().toString().equals(expected));
        return ap0;
    }

    @Test
    public void theBoxConfigIsReadChangedAndGivenTheHomeNetwork() throws Exception {
        box.start(8686, 4678);
        ConfigAPActivity0 ap0 = readBox();

        ap0.findViewById(R.id.link_reset_ap).performClick();
        ResetAPActivity reset = Robolectric.buildActivity(ResetAPActivity.class, shadowOf(ap0).getNextStartedActivity()).setup().get();
        Spanned tips = (Spanned) ((TextView) reset.findViewById(R.id.reset_text_tv)).getText();
        // The reset tips must carry exactly two coloured spans.
        assertEquals(2, tips.getSpans(0, tips.length(), ForegroundColorSpan.class).length);

        ap0.findViewById(R.id.button_next2).performClick();
        ConfigAPActivity1 ap1 = Robolectric.buildActivity(ConfigAPActivity1.class, shadowOf(ap0).getNextStartedActivity()).setup().get();
        // The SSID and key shown here are read from the box's config.
        assertEquals(ap1.getString(R.string.ap_current_tips, "APBOX-0001", "12345678"),
                ((TextView) ap1.findViewById(R.id.ap_info)).getText().toString());

        ap1.findViewById(R.id.change_ap).performClick();
        ChangeConfigActivity change = Robolectric.buildActivity(ChangeConfigActivity.class, shadowOf(ap1).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.editText3)).setText("short");
        // "short" is refused with the password tip and nothing is written; "camkey99" below is
        // accepted.
        change.findViewById(R.id.next).performClick();
        assertEquals(change.getString(R.string.password_tip), Phone.toast());
        ((EditText) change.findViewById(R.id.editText1)).setText("MyCam");
        ((EditText) change.findViewById(R.id.editText3)).setText("camkey99");
        change.findViewById(R.id.next).performClick();
        CloudStandIn.waitUntil(() -> box.getConfig().optString("apkey").equals("camkey99"));
        assertEquals("MyCam", box.getConfig().optString("apssid"));
        // After the box accepts the write, the change screen starts ConfigAPActivity0 again.
        Phone.waitWithClock(() -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(ConfigAPActivity0.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());

        // the home network goes to the box, whose own Wi-Fi is left out of the list
        Phone.scanList(Collections.singletonList(Phone.network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -40)));
        ap1.findViewById(R.id.next).performClick();
        MakeQrCodeActivity form = Robolectric.buildActivity(MakeQrCodeActivity.class, shadowOf(ap1).getNextStartedActivity()).setup().get();
        form.findViewById(R.id.file_choose_image).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(2131298667);
        // With HomeNet the only network in the scan, position 0 is HomeNet.
        shadowOf(list).performItemClick(0);
        ((EditText) form.findViewById(R.id.edit_pw)).setText("homesecret");
        form.findViewById(R.id.btn_setting).performClick();
        CloudStandIn.waitUntil(() -> box.getConfig().optString("stationssid").equals("HomeNet"));
        JSONObject config = box.getConfig();
        assertEquals("homesecret", config.optString("stationkey"));
        // The phone's userid travels to the box along with the home network.
        assertEquals(42, config.optInt("uuid"));

        CloudStandIn.waitUntil(() -> shadowOf(form).peekNextStartedActivity() != null);
        ConfigAPTipsActivity done = Robolectric.buildActivity(ConfigAPTipsActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        done.findViewById(R.id.button_next).performClick();
        // Runs the finishes posted by the last click, so all four screens of the flow are
        // finishing before the check.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(ap0.isFinishing() && ap1.isFinishing() && form.isFinishing() && done.isFinishing());
    }

    /** With the box's web page unreachable, its config is read and written over the link on port 8686. */
    @Test
    public void withoutTheWebPageTheLinkIsUsed() throws Exception {
        box.start(8686, 0);
        // A station SSID set beforehand must survive the write, as checked below.
        box.put("stationssid", "HomeNet");
        readBox();
        ChangeConfigActivity change = Robolectric.buildActivity(ChangeConfigActivity.class,
                new Intent().putExtra("ap_ssid", "APBOX-0001").putExtra("ap_key", "12345678")).setup().get();
        ((EditText) change.findViewById(R.id.editText3)).setText("");
        change.findViewById(R.id.next).performClick();
        Phone.waitWithClock(() -> box.getConfig().optString("apkey").isEmpty());
        assertEquals("HomeNet", box.getConfig().optString("stationssid"));
        assertEquals(42, box.getConfig().optInt("uuid"));
    }
}
