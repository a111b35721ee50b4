package com.privaria.camera.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.stubs.ShadowJniLoader;
import com.privaria.CloudStandIn;
import com.privaria.R;
import com.privaria.lock.ChangePasswordActivity;
import com.privaria.lock.FingerprintActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QrCodeActivityTest {
    private CloudStandIn cloud;
    /**
     * The stored userid minus 1000000000; a userid of "1000000042" gives 42, the number the QR
     * text and the broadcast must carry.
     */
    private long uuid;

    @Before
    public void signIn() throws Exception {
        cloud = new CloudStandIn();
        uuid = Long.parseLong(Phone.signIn(cloud, "WX:binder")) - 1000000000L;
    }

    @After
    public void signOut() {
        Phone.signOut();
        // cloud is null only when the CloudStandIn constructor itself failed in signIn.
        if (cloud != null) {
            cloud.stop();
        }
    }

    /**
     * Both tests use the same network and device type. Only SMTCN differs: false for the QR code
     * test and true for the smart connection test.
     */
    private static Intent network(boolean smartConnection) {
        return new Intent(RuntimeEnvironment.getApplication(), QrCodeActivity.class).putExtra("apname", "HomeNet")
                .putExtra("apcode", "secret123").putExtra("secret_type", "WPA2").putExtra("device_type", 6)
                .putExtra("SMTCN", smartConnection);
    }

    /** The device reads the QR code, binds itself to the account, and the first-time password screen opens. */
    @Test
    public void theDeviceScanningTheCodeBindsAndAsksForTheLockPassword() throws Exception {
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, network(false)).setup().get();
        ImageView code = qr.findViewById(R.id.qrcode_iv);
        String text = Phone.decode(((BitmapDrawable) code.getDrawable()).getBitmap());
        // Newline-separated fields in this order: secret type, SSID, password, uuid, and a fixed
        // last line.
        assertEquals("WPA2\nHomeNet\nsecret123\n" + uuid + "\nsxys", text);

        // The tips link opens ScanTipsActivity, which is built from the started intent to check
        // the picture it shows.
        qr.findViewById(R.id.scan_tips_tv).performClick();
        Intent tipsIntent = shadowOf(qr).getNextStartedActivity();
        ScanTipsActivity tips = Robolectric.buildActivity(ScanTipsActivity.class, tipsIntent).setup().get();
        assertEquals(R.drawable.qrcode_tips_home_camera,
                shadowOf(((ImageView) tips.findViewById(R.id.qrcode_iv)).getDrawable()).getCreatedFromResId());

        // The uuid is taken back from the decoded text's fourth field, so the bond names exactly
        // what the device would have scanned.
        cloud.server.deviceBond("CAM00001", Long.parseLong(text.split("\n")[3]));
        // The bond arriving is what makes QrCodeActivity finish; only after that is the next
        // started activity read.
        CloudStandIn.waitUntil(qr::isFinishing);
        Intent next = shadowOf(qr).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CAM00001", next.getStringExtra("deviceid"));
        // first is true here, marking the password screen as the first-time setup.
        assertTrue(next.getBooleanExtra("first", false));
    }

    /**
     * Smart connection sends the network and the uuid by the MediaTek library; the user goes on to the scan result,
     * which offers the fingerprint screen once the device has bound. A camera-only device asks for no password.
     */
    @Test
    public void smartConnectionThenScanResultOpensFingerprints() throws Exception {
        // Marking CAM00001 as camera-only means the bond must start no password screen, as checked
        // after the bond.
        Phone.prefs().edit().putString("feature_only_camera", "CAM00001").commit();
        QrCodeActivity qr = Robolectric.buildActivity(QrCodeActivity.class, network(true)).setup().get();
        // ShadowJniLoader records what the MediaTek library was asked to broadcast, so the sent
        // fields can be checked without a device.
        ShadowJniLoader.Credentials sent = ShadowJniLoader.lastBroadcast();
        assertEquals("HomeNet", sent.ssid);
        assertEquals("secret123", sent.password);
        assertEquals("YOUR_SMC_LICENSE_KEY", sent.initKey);

        qr.findViewById(R.id.next).performClick();
        ScanResultActivity result = Robolectric.buildActivity(ScanResultActivity.class,
                shadowOf(qr).getNextStartedActivity()).setup().get();
        TextView fingerprintButton = result.findViewById(R.id.btn_next);
        // Before any bond the fingerprint button cannot be pressed.
        assertFalse(fingerprintButton.isClickable());

        // The broadcast's locationKey carries the uuid, so the bond is made with the value the
        // device actually received.
        cloud.server.deviceBond("CAM00001", Long.parseLong(sent.locationKey));
        CloudStandIn.waitUntil(qr::isFinishing);
        // Once bound, the button turns sky-coloured, and QrCodeActivity finishes without starting
        // a screen of its own.
        assertEquals(result.getColor(R.color.sky_color), fingerprintButton.getCurrentTextColor());
        assertNull(shadowOf(qr).getNextStartedActivity());
        result.findViewById(R.id.btn_next).performClick();
        Intent fingerprints = shadowOf(result).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), fingerprints.getComponent().getClassName());
        assertEquals("CAM00001", fingerprints.getStringExtra("deviceid"));
    }
}
