/*
 * Drives PhotoActivity under Robolectric the way the album tab opens a photo. It builds the launch
 * intent from a file written by GalleryApp, then checks three things: which renderer the surface
 * view holds, what the share button sends, and that confirming delete removes the file. A path
 * containing "Pano" opens as a panorama with a SphericalRenderer, and any other path gets a
 * RectangularRenderer. The camera folder is emptied first, because its path stays the same across
 * tests that leave files in it.
 */
package com.privaria.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.belrolix.lock.R;
import com.privaria.AppSettings;
import com.privaria.AppStarts;
import com.media.tool.RectangularRenderer;
import com.media.tool.SphericalRenderer;
import com.privaria.CloudStandIn;
import com.privaria.utils.FileOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {

    /** As the album tab opens a photo. */
    private static PhotoActivity open(File f) {
        // media_is_pir is always false here, while media_is_pano comes from the path, so the first
        // photo below opens with true and the second with false.
        Intent intent = new Intent().putExtra("media_url", f.getPath()).putExtra("media_is_pir", false)
                .putExtra("media_is_pano", f.getPath().contains("Pano"));
        // setup() runs the lifecycle through resume, so the surface view and its renderer exist
        // when the test reads them.
        return Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
    }

    private static Object renderer(PhotoActivity a) {
        // The renderer is read from the surface view's private mRenderer field by reflection.
        return ReflectionHelpers.getField(a.findViewById(R.id.global_surface_view), "mRenderer");
    }

    @Test
    public void showsSharesAndDeletesAPhoto() throws Exception {
        AppStarts.afterPolicyAgreed();
        File dir = GalleryApp.emptyCameraDir();
        PhotoActivity pano = open(GalleryApp.photo(dir, "Pano_20240302080000.jpg"));
        assertTrue(renderer(pano) instanceof SphericalRenderer);
        File f = GalleryApp.photo(dir, "20240302090000.jpg");
        PhotoActivity photo = open(f);
        assertTrue(renderer(photo) instanceof RectangularRenderer);
        // 64 is the width GalleryApp.photo gives its bitmap, so the renderer holds the decoded
        // file at its own width.
        assertEquals(64, ((Bitmap) ReflectionHelpers.getField(renderer(photo), "mBmp")).getWidth());

        photo.findViewById(R.id.imageShare).performClick();
        // Sharing starts a chooser, and the ACTION_SEND intent the test checks sits inside it as
        // EXTRA_INTENT.
        Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be the same content URI that FileOperations builds for this file.
        assertEquals(FileOperations.getFileUri(photo, f), send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));

        photo.findViewById(R.id.imageDelete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is checked only once the activity is finishing, after the confirmed delete has
        // run.
        CloudStandIn.waitUntil(photo::isFinishing);
        assertFalse(f.exists());
    }
}
