package com.privaria.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrolix.lock.R;
import com.privaria.AppSettings;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudMsgInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsSharesAndDeletesALocalVideo() throws Exception {
        AppStarts.afterPolicyAgreed();
        File clip = GalleryApp.video(GalleryApp.emptyCameraDir(), "livestream-20240302100000.mp4");
        // as the album tab opens a video
        Intent intent = new Intent().putExtra("media_url", clip.getPath()).putExtra("media_is_pir", false)
                .putExtra("media_is_pano", false);
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        CloudStandIn.waitUntil(() -> video.findViewById(R.id.loading_layer).getVisibility() == View.GONE);
        assertEquals("2024-03-02\n10:00:00", ((TextView) video.findViewById(R.id.title)).getText().toString());

        video.findViewById(R.id.share_btn).performClick();
        Intent send = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());

        video.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CloudStandIn.waitUntil(video::isFinishing);
        assertFalse(clip.exists());
    }

    @Test
    public void downloadsAnAlarmClipMarksItAndSavesIt() throws Exception {
        AppStarts.afterPolicyAgreed();
        GalleryApp.emptyCameraDir();
        CloudStandIn cloud = new CloudStandIn();
        try {
            byte[] bytes = "alarm clip bytes".getBytes();
            String url = "http://127.0.0.1:" + cloud.server.getHttpPort() + "/files/CAM00001/1709370000.mp4";
            HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
            put.setRequestMethod("PUT");
            put.setDoOutput(true);
            try (OutputStream out = put.getOutputStream()) {
                out.write(bytes);
            }
            assertEquals(200, put.getResponseCode());
            put.disconnect();
            // a signed-in user's stored alarm message, opened as the messages tab opens it
            CloudConfig.curUser().unionid = "EM:album@example.com";
            CloudConfig.curUser().save();
            CloudMsgInfo.MsgContent msg = new CloudMsgInfo.MsgContent();
            msg.setMsgidx(7);
            msg.setDeviceid("CAM00001");
            msg.setType("event_pir");
            msg.setVideo(url);
            msg.setImg("http://127.0.0.1:" + cloud.server.getHttpPort() + "/img/7.jpg");
            msg.setAeskey("");
            msg.setTime(1709370000);
            CloudConfig.getMsgStorage().insertMsg(msg);
            // the messages tab has shown its picture, whose download made the day/device folder
            msg.getLocalImgPath();
            Intent intent = new Intent().putExtra("media_url", url).putExtra("media_aes", "")
                    .putExtra("media_time", 1709370000).putExtra("media_msg_bundle", msg).putExtra("media_rotate", 270)
                    .putExtra("media_is_pano", false).putExtra("media_is_pir", true).putExtra("media_device_id", "CAM00001");
            VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();

            File local = new File(AppSettings.alarmDir + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1709370000000L))
                    + "/CAM00001/1709370000.mp4");
            CloudStandIn.waitUntil(local::exists);
            assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
            assertEquals(1, CloudConfig.getMsgStorage().getMsgByIdx(7).getDownFlag());

            video.findViewById(R.id.save_img).performClick();
            File[] saved = new File(AppSettings.cameraDir).listFiles((d, n) -> n.startsWith("livestream-"));
            assertEquals(1, saved.length);
            assertArrayEquals(bytes, Files.readAllBytes(saved[0].toPath()));
        } finally {
            cloud.stop();
        }
    }
}
