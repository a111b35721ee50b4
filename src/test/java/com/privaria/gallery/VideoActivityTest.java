/*
 * Opens VideoActivity on a local clip the way the album tab does and waits for its loading layer
 * to go away. It then checks the title, the type of the shared intent and that confirming delete
 * removes the file. The clip holds only the eight-byte start of an MP4 box, as written by
 * GalleryApp.video.
 */
package com.privaria.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrolix.lock.R;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void playsSharesAndDeletesALocalVideo() throws Exception {
        AppStarts.afterPolicyAgreed();
        File clip = GalleryApp.video(GalleryApp.emptyCameraDir(), "livestream-20240302100000.mp4");
        // as the album tab opens a video
        Intent intent = new Intent().putExtra("media_url", clip.getPath()).putExtra("media_is_pir", false)
                .putExtra("media_is_pano", false);
        // setup() runs create through resume, so loading has begun when the wait below starts.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        // The title and buttons are used only after the loading layer is GONE.
        CloudStandIn.waitUntil(() -> video.findViewById(R.id.loading_layer).getVisibility() == View.GONE);
        // The title comes from the digits after "livestream-" in the file name, read as
        // yyyyMMddHHmmss and shown as yyyy-MM-dd and HH:mm:ss on two lines.
        assertEquals("2024-03-02\n10:00:00", ((TextView) video.findViewById(R.id.title)).getText().toString());

        video.findViewById(R.id.share_btn).performClick();
        Intent send = shadowOf(video).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());

        video.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is checked after the activity is finishing, once the confirmed delete has run.
        CloudStandIn.waitUntil(video::isFinishing);
        assertFalse(clip.exists());
    }
}
