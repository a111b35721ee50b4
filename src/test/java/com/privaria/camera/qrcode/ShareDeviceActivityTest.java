/*
 * Checks that ShareDeviceActivity, opened with a BoundDevice's cloud device info, gets a share
 * URL, draws it as a QR bitmap, and shares a text with the user's nickname and that URL.
 */
package com.privaria.camera.qrcode;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.privaria.R;
import com.privaria.camera.BoundDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDeviceActivityTest {
    private BoundDevice bound;

    @After
    public void tearDown() throws Exception {
        // bound is set at the test's start, before anything that can fail, so tearDown can always
        // stop it.
        bound.stop();
    }

    @Test
    public void theShareUrlFromTheServerIsShownAsQrAndShared() throws Exception {
        bound = new BoundDevice("CAM00001");
        ShareDeviceActivity share = Robolectric.buildActivity(ShareDeviceActivity.class,
                new Intent().putExtra("CloudDeviceInfo", bound.device)).setup().get();
        View limit = share.findViewById(R.id.share_di_limit);
        // The limit view going away is taken as the URL having arrived, which happens
        // asynchronously.
        BoundDevice.waitUntil(() -> limit.getVisibility() == View.GONE);
        assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.share_di_qr)).getDrawable()).getBitmap());
        share.findViewById(R.id.share_share).performClick();
        // The share button starts a chooser whose EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Passing text as the message shows the actual shared text when the check fails.
        assertTrue(text, text.contains("Tester") && text.contains("sharedevice/index.html?t="));
    }
}
