/*
 * Tests MakeQrCodeActivity in three flows. The first goes from choosing a device to a QR code for
 * a picked or typed network. The second binds only the camera and shows a JSON access-point code.
 * The third changes the Wi-Fi of a camera already bound to a signed-in account, without showing a
 * QR code. Phone sets up preferences and scan results, reads the latest toast and decodes QR
 * bitmaps.
 */
package com.privaria.camera.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.privaria.CloudStandIn;
import com.privaria.R;
import com.privaria.camera.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MakeQrCodeActivityTest {

    /**
     * Device choice → bind screen → Wi-Fi form: the empty name is refused, a listed network brings back its saved
     * password, another one is typed on the other-network screen; each ends on the QR code screen.
     */
    @Test
    public void bondDeviceLeadsToTheQrCodeOfAPickedNetwork() {
        Phone.start();
        // A password saved under "SSID-" plus the network name must be filled in when that network
        // is picked, and replaced when a new one is used.
        Phone.prefs().edit().putString("userid", "1000000042").putString("SSID-HomeNet", "secret123").commit();
        // Cafe is listed first, yet HomeNet, at -40 against -70, must come out at position 0.
        Phone.scanList(Arrays.asList(Phone.network("Cafe", "[ESS]", -70), Phone.network("HomeNet", "[WPA2-PSK-CCMP][ESS]", -40)));

        ChooseDeviceActivity choose = Robolectric.setupActivity(ChooseDeviceActivity.class);
        shadowOf((GridView) choose.findViewById(R.id.gridview)).performItemClick(0);
        Intent chosen = shadowOf(choose).getNextStartedActivity();
        // The first grid item carries device_type 0, while the bind screen sends 6 on to the form.
        assertEquals(0, chosen.getIntExtra("device_type", -1));
        BondDeviceActivity bond = Robolectric.buildActivity(BondDeviceActivity.class, chosen).setup().get();
        bond.findViewById(R.id.start_btn).performClick();
        Intent next = shadowOf(bond).getNextStartedActivity();
        assertEquals(MakeQrCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(6, next.getIntExtra("device_type", 0));

        MakeQrCodeActivity form = Robolectric.buildActivity(MakeQrCodeActivity.class, next).setup().get();
        form.findViewById(R.id.btn_setting).performClick();
        // With no SSID the form shows a toast and starts nothing.
        assertEquals(form.getString(R.string.input_wifi_info_please), Phone.toast());
        assertNull(shadowOf(form).getNextStartedActivity());

        form.findViewById(R.id.file_choose_image).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(2131298667);
        shadowOf(list).performItemClick(0);   // strongest first
        EditText password = form.findViewById(R.id.edit_pw);
        assertEquals("HomeNet", ((EditText) form.findViewById(R.id.edit_ssid)).getText().toString());
        assertEquals("secret123", password.getText().toString());

        password.setText("newsecret1");
        form.findViewById(R.id.btn_setting).performClick();
        Intent qr = shadowOf(form).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("HomeNet", qr.getStringExtra("apname"));
        assertEquals("newsecret1", qr.getStringExtra("apcode"));
        // The capabilities "[WPA2-PSK-CCMP][ESS]" give secret_type WPA2; the typed network below
        // gets WPA.
        assertEquals("WPA2", qr.getStringExtra("secret_type"));
        assertEquals("newsecret1", Phone.prefs().getString("SSID-HomeNet", null));

        form.findViewById(R.id.file_choose_image).performClick();
        // This entry in the network dialog leads to OtherNetworkActivity instead of filling the
        // form.
        ShadowDialog.getLatestDialog().findViewById(2131297984).performClick();
        OtherNetworkActivity other = Robolectric.buildActivity(OtherNetworkActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ((EditText) other.findViewById(R.id.ssid_password)).setText("officepw1");
        other.findViewById(R.id.next).performClick();
        // A password without an SSID is refused with ap_set_toast.
        assertEquals(other.getString(R.string.ap_set_toast), Phone.toast());
        ((EditText) other.findViewById(R.id.ssid_edit)).setText("Office");
        other.findViewById(R.id.next).performClick();
        Intent typed = shadowOf(other).getNextStartedActivity();
        assertEquals(QrCodeActivity.class.getName(), typed.getComponent().getClassName());
        assertEquals("Office", typed.getStringExtra("apname"));
        assertEquals("officepw1", typed.getStringExtra("apcode"));
        assertEquals("WPA", typed.getStringExtra("secret_type"));
        assertEquals(6, typed.getIntExtra("device_type", 0));
    }

    /** Setting up only the camera (IPCAP): the SSID is the lock's own, the password needs 8 characters, the QR is JSON. */
    @Test
    public void cameraOnlySetupShowsTheAccessPointCode() {
        Phone.start();
        BondDeviceActivity bond = Robolectric.buildActivity(BondDeviceActivity.class,
                new Intent().putExtra("macaddr", "001122aabbcc")).setup().get();
        bond.findViewById(R.id.onlyipc).performClick();
        MakeQrCodeActivity form = Robolectric.buildActivity(MakeQrCodeActivity.class,
                shadowOf(bond).getNextStartedActivity()).setup().get();
        // The MAC address "001122aabbcc" gives LOCK_BBCC: its last four hex digits, upper-cased,
        // after "LOCK_".
        assertEquals("LOCK_BBCC", ((EditText) form.findViewById(R.id.edit_ssid)).getText().toString());
        EditText password = form.findViewById(R.id.edit_pw);
        password.setText("1234567");
        form.findViewById(R.id.btn_setting).performClick();
        // Seven characters are refused; eight are accepted below.
        assertEquals(form.getString(R.string.input_pw_less_8char), Phone.toast());

        password.setText("12345678");
        form.findViewById(R.id.btn_setting).performClick();
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, shadowOf(form).getNextStartedActivity()).setup().get();
        // Decodes the drawn QR bitmap back into its text, so the exact JSON can be compared.
        String text = Phone.decode(((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcode_iv)).getDrawable()).getBitmap());
        assertEquals("{\"cmd\":\"AP\",\"name\":\"LOCK_BBCC\",\"key\":\"12345678\"}", text);
        assertEquals(View.VISIBLE, qr.findViewById(R.id.wifi_settings_tv).getVisibility());
    }

    /** A bound camera's Wi-Fi is changed from its settings: the picked network goes to the device, no QR code. */
    @Test
    public void aBoundDeviceGetsTheNewWifi() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        try {
            String userid = Phone.signIn(cloud, "WX:mover");
            // The bond uses the signed-in userid minus 1000000000 as the numeric account id.
            cloud.server.deviceBond("CAM00001", Long.parseLong(userid) - 1000000000L);
            Phone.scanList(Arrays.asList(Phone.network("Office", "[WPA-PSK-TKIP][ESS]", -50)));
            Intent fromSettings = new Intent(RuntimeEnvironment.getApplication(), MakeQrCodeActivity.class)
                    .putExtra("device_type", 2).putExtra("change_wifi", "CAM00001").putExtra("macaddr", "020000000001");
            MakeQrCodeActivity form = Robolectric.buildActivity(MakeQrCodeActivity.class, fromSettings).setup().get();
            // A form opened with change_wifi must join SettingActivity.openActivities.
            assertTrue(SettingActivity.openActivities.contains(form));

            form.findViewById(R.id.file_choose_image).performClick();
            shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(2131298667)).performItemClick(0);
            ((EditText) form.findViewById(R.id.edit_pw)).setText("officepw1");
            form.findViewById(R.id.btn_setting).performClick();
            CloudStandIn.waitUntil(() -> "Office".equals(cloud.server.getDevice("CAM00001").info.optString("ssid")));
            // The network goes to the device, and no QR code screen is started.
            assertNull(shadowOf(form).getNextStartedActivity());
        } finally {
            Phone.signOut();
            cloud.stop();
            // openActivities is static, so clearing it stops this form from carrying over into
            // other tests.
            SettingActivity.openActivities.clear();
        }
    }
}
