/*
 * Tests the screen that shares the app and the screen that manages the guests of a shared device.
 * The first checks that a QR bitmap is drawn and that sharing opens a chooser around a text
 * intent. The second logs a second account into the server of a BoundDevice over a raw socket,
 * adds it to the camera's users, then removes it from the guest list. tearDown stops a BoundDevice
 * only if the test made one.
 */
package com.privaria.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {
    private BoundDevice bound;

    @After
    public void tearDown() throws Exception {
        if (bound != null) {
            bound.stop();
        }
    }

    @Test
    public void shareAppShowsTheLinkAsQrAndSharesIt() {
        // Called before the activity is set up.
        com.privaria.AppStarts.afterPolicyAgreed();
        ShareAppActivity share = Robolectric.setupActivity(ShareAppActivity.class);
        ImageView qr = share.findViewById(2131298249);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        share.findViewById(2131298256).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The started activity is a chooser, and the send intent is wrapped in its EXTRA_INTENT
        // extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.camera-app.example/download.html"));
    }

    @Test
    public void guestsComeFromTheServersFriendListAndOneIsRemoved() throws Exception {
        bound = new BoundDevice("CAM00001");
        // a friend's account, signed in by its own link, that the device is shared with
        try (Socket friend = new Socket(InetAddress.getLoopbackAddress(), bound.server.getPort())) {
            byte[] body = new JSONObject().put("f", "login").put("unionid", "WX:friend").put("nickname", "Friend")
                    .toString().getBytes(StandardCharsets.UTF_8);
            OutputStream out = friend.getOutputStream();
            // The header this code writes is the letters A and P, a zero byte, and the body length
            // in one byte, followed by the UTF-8 JSON body.
            out.write(new byte[]{'A', 'P', 0, (byte) body.length});
            out.write(body);
            out.flush();
            // Blocks until the server replies, so the friend's login is handled before the socket
            // closes.
            friend.getInputStream().read();
        }
        // Shares the device by adding the friend to its users directly in the server record.
        bound.server.getDevice("CAM00001").users.add("WX:friend");

        ShareManageActivity manage = Robolectric.buildActivity(ShareManageActivity.class, new Intent()
                .putExtra("device_id", "CAM00001").putExtra("device_nick_name", "Door camera")).setup().get();
        ListView guests = manage.findViewById(R.id.share_manage_list);
        // The guest list loads from the server asynchronously, so this waits for its one row
        // before laying out the rows.
        BoundDevice.waitUntil(() -> guests.getAdapter().getCount() == 1);
        shadowOf(guests).populateItems();
        View row = guests.getChildAt(0);
        assertEquals("Friend", ((TextView) row.findViewById(R.id.share_user)).getText().toString());
        row.findViewById(R.id.btn_share_remove).performClick();
        BoundDevice.waitUntil(() -> guests.getAdapter().getCount() == 0);
        assertTrue(!bound.server.getDevice("CAM00001").users.contains("WX:friend"));
        // Once the last guest is removed, the empty view must show.
        assertEquals(View.VISIBLE, manage.findViewById(R.id.share_manage_empty).getVisibility());
    }
}
