package com.privaria.camera.qrcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrolix.zxing.scan.activity.CaptureActivity;
import com.belrolix.lock.MainActivity;
import com.privaria.CloudStandIn;
import com.privaria.R;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.TabCameraFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareCodeScanTest {

    /**
     * The admin of the door camera shares it; the user scans the share code with the camera from the devices tab,
     * the admin accepts, and the camera lands in the user's devices.
     */
    @Test
    public void aScannedShareCodeBindsTheSharedDeviceOnceAccepted() throws Exception {
        CloudStandIn cloud = new CloudStandIn();
        try (Phone.OtherPhone admin = new Phone.OtherPhone(cloud.server.getPort())) {
            admin.send(new JSONObject().put("f", "login").put("unionid", "WX:admin").put("nickname", "Admin"));
            // await blocks until the reply, so the admin is logged in before it bonds and holds
            // the device before the share code is made.
            admin.await("login");
            admin.send(new JSONObject().put("f", "bond").put("deviceid", "CAM00001"));
            admin.await("bond");
            // a fixed share code: about one random code in fifty holds data that the QR reader never finds in a
            // noiseless frame
            ReflectionHelpers.setField(cloud.server, "random", new java.util.Random(1));
            // share[0] fills the t field and share[1] fills the dstoken field of the link below.
            String[] share = cloud.server.shareCode("CAM00001");
            // the share code the admin's phone shows (STCPServerConn's share link)
            String code = "http://www.share.example/sharedevice/index.html?t=" + share[0]
                    + "?deviceid=NANANANANANANANA?time=0000000000?dstoken=" + share[1];

            Phone.signIn(cloud, "WX:friend");
            // The add-device button on the main screen starts the capture screen for a result;
            // that intent is kept so the result can be fed back later.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(R.id.maindev_adddev).performClick();
            ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
            CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
            SurfaceView preview = capture.findViewById(R.id.capture_preview);
            // Calling surfaceCreated on each registered callback by hand plays the part of the
            // preview surface appearing, so the capture screen opens its camera.
            for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                cb.surfaceCreated(shadowOf(preview).getFakeSurfaceHolder());
            }
            // The camera is read from the activity's own field so that frames can be pushed
            // through its preview callback.
            Camera camera = ReflectionHelpers.getField(capture, "camera");
            Camera.Size size = camera.getParameters().getPreviewSize();
            // the camera keeps sending frames, the code a little nearer each time, until one is read
            int[] side = {size.height};
            CloudStandIn.waitUntil(() -> {
                shadowOf(camera).invokePreviewCallback(Phone.cameraFrame(code, size.width, size.height, side[0]));
                // The side shrinks by 8 each round and restarts at full height once it reaches
                // half the height. For a 480-high preview that is 480, 472, …, 248, 240, then 480
                // again.
                side[0] = side[0] > size.height / 2 ? side[0] - 8 : size.height;
                return capture.isFinishing();
            });
            assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
            // The capture screen returns the whole URL unchanged under "result".
            assertEquals(code, shadowOf(capture).getResultIntent().getStringExtra("result"));

            // The scan result is handed back to the main screen as its activity result, which
            // sends the share request over the link.
            shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
            // await skips empty message lists. The first entry's content is itself a JSON string
            // holding the request.
            JSONObject request = new JSONObject(admin.await("msglist").getJSONArray("list").getJSONObject(0).getString("content"));
            assertEquals("WX:friend", request.getString("frienduuid"));
            // The confirmation names the same frienduuid that the request carried.
            admin.send(new JSONObject().put("f", "bondconfirm").put("deviceid", "CAM00001")
                    .put("frienduuid", "WX:friend").put("action", 3).put("msgidx", 1));
            // Accepting is only visible through the device showing up in the user's cloud storage,
            // so the test polls for it.
            CloudStandIn.waitUntil(() -> CloudConfig.getCloudStorage().findByDeviceId("CAM00001") != null);
            assertEquals(main.getString(R.string.video_shared),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            Phone.signOut();
            cloud.stop();
        }
    }

    /** What the camera read is refused when it is no share code, and a share code when the cloud is not reached. */
    @Test
    public void otherCodesAndOfflineSharesAreNotRecognised() {
        Phone.start();
        // stcp_url points at port 1 on loopback, so the link the app opens reaches no cloud.
        Phone.prefs().edit().putString("stcp_url", "127.0.0.1:1").putString("iot_home_ipaddr", "127.0.0.1").commit();
        CloudUtil.create(RuntimeEnvironment.getApplication());
        Activity main = Robolectric.setupActivity(Activity.class);
        TabCameraFragment devices = new TabCameraFragment();
        // commitNow attaches the fragment at once, so onActivityResult can be called on it
        // directly.
        main.getFragmentManager().beginTransaction().add(android.R.id.content, devices).commitNow();
        String failed = main.getString(R.string.recognition_failed);

        // Request code 1000 with a Wi-Fi style text that carries no share link.
        devices.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("result", "WPA2\nHomeNet"));
        assertEquals(failed, Phone.toast());
        // Resetting the toast record makes the next check see only the toast from the second
        // result.
        ShadowToast.reset();
        // This text has the share link's shape, but with no cloud it is still refused.
        devices.onActivityResult(1000, Activity.RESULT_OK, new Intent().putExtra("result",
                "http://www.share.example/sharedevice/index.html?t=1?deviceid=X?time=0?dstoken=2"));
        assertEquals(failed, Phone.toast());
        Phone.signOut();
    }
}
