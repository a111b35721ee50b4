/*
 * Tests the album tab of MainActivity over photos and videos written into AppSettings.cameraDir.
 * It covers grouping by day with the newest first, opening the photo and video viewers, sharing
 * and deleting in select mode, and the share limits. Each test empties the directory and writes
 * its files before startAlbum, so the tab's first scan finds them. shown and tap both walk the
 * grid's adapter, where a null item is a date header.
 */
package com.privaria.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belrolix.lock.MainActivity;
import com.belrolix.lock.R;
import com.privaria.AppSettings;
import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.gallery.FileInfo;
import com.privaria.gallery.GalleryApp;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabAlbumFragmentTest {
    private CloudStandIn cloud;
    private MainActivity main;
    private StickyGridHeadersGridView grid;
    private final File dir = new File(AppSettings.cameraDir);

    @Before
    public void openAlbumTab() throws Exception {
        AppStarts.afterPolicyAgreed();
        // Emptying the directory keeps files from other tests out of the grid.
        GalleryApp.emptyCameraDir();
        cloud = new CloudStandIn();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private void startAlbum() throws Exception {
        main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.tab_history_item).performClick();
        // The grid is found through the fragment's tag after the tab click has added it.
        grid = main.getFragmentManager().findFragmentByTag("TabAlbumFragment").getView().findViewById(R.id.gv_gallery);
    }

    /** The grid's files in order, and its date headers, as the sticky grid shows them. */
    private List<String> shown() {
        List<String> names = new ArrayList<>();
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            // The sticky grid's adapter gives null at header positions, so "header" marks each day
            // boundary in the list.
            names.add(item == null ? "header" : ((FileInfo) item).name);
        }
        return names;
    }

    private void tap(String name) {
        ListAdapter a = grid.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) != null && ((FileInfo) a.getItem(i)).name.equals(name)) {
                // performItemClick gets no view, and the position as both position and id.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        // Fails when the name is not among the grid's items, for example when a video is tapped on
        // the photo tab.
        throw new AssertionError(name + " not shown");
    }

    @Test
    public void albumGroupsByDateOpensViewersSharesAndDeletes() throws Exception {
        // The names follow a date-time pattern, and the expected order and header text below match
        // it.
        File older = GalleryApp.photo(dir, "20240301101500.jpg");
        GalleryApp.photo(dir, "20240301111500.jpg");
        File newest = GalleryApp.photo(dir, "20240302090000.jpg");
        File clip = GalleryApp.video(dir, "20240302100000.mp4");
        startAlbum();
        // The tab fills its grid asynchronously, so the test waits for the first items.
        CloudStandIn.waitUntil(() -> grid.getAdapter().getCount() > 0);
        // newest first, one sticky header per day
        assertEquals(List.of("header", "20240302090000.jpg", "header", "20240301111500.jpg", "20240301101500.jpg"), shown());
        TextView header = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter()
                .getHeaderView(0, null, grid).findViewById(R.id.title);
        assertEquals("2024-03-02", header.getText().toString());

        // Clearing the screens started during startup lets the next read return the viewer.
        shadowOf(main).clearNextStartedActivities();
        tap("20240302090000.jpg");
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(newest.getPath(), viewer.getStringExtra("media_url"));

        // The video tab lists only the clip, under its own day header.
        main.findViewById(R.id.btn_tab_video).performClick();
        assertEquals(List.of("header", "20240302100000.mp4"), shown());
        tap("20240302100000.mp4");
        viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(clip.getPath(), viewer.getStringExtra("media_url"));

        // select mode: share two photos
        main.findViewById(R.id.btn_tab_photo).performClick();
        // In select mode a tap selects an item instead of opening it.
        main.findViewById(R.id.btn_select_mode).performClick();
        tap("20240302090000.jpg");
        tap("20240301101500.jpg");
        // btn_save shares the selection through a chooser wrapping an ACTION_SEND_MULTIPLE intent.
        main.findViewById(R.id.btn_save).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/*", send.getType());
        // One stream URI for each of the two selected photos.
        assertEquals(2, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // select mode: delete one photo, the tab rescans
        main.findViewById(R.id.btn_select_mode).performClick();
        // Select mode is entered again and one photo is chosen for deletion.
        tap("20240301101500.jpg");
        main.findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The tab rescans after deleting, so the test waits until the file drops out of the grid.
        CloudStandIn.waitUntil(() -> !shown().contains("20240301101500.jpg"));
        // The file is gone from disk, not only from the grid.
        assertFalse(older.exists());
        assertEquals(List.of("header", "20240302090000.jpg", "header", "20240301111500.jpg"), shown());
    }

    @Test
    public void sharesAtMostSixPhotosAndNeverPhotosWithAVideo() throws Exception {
        // Seven photos named ...090001.jpg through ...090007.jpg, all on the same day.
        for (int i = 1; i <= 7; i++) {
            GalleryApp.photo(dir, "2024030209000" + i + ".jpg");
        }
        GalleryApp.video(dir, "20240302100000.mp4");
        startAlbum();
        CloudStandIn.waitUntil(() -> grid.getAdapter().getCount() > 0);
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.btn_select_mode).performClick();
        // Select all picks the seven photos of the photo tab.
        main.findViewById(R.id.iv_select_all).performClick();
        main.findViewById(R.id.btn_save).performClick();
        // Seven photos are over the limit, so no chooser opens.
        assertNull(shadowOf(main).getNextStartedActivity());           // 7 photos

        // Tapping a selected photo deselects it, leaving six; adding the video makes the mix that
        // is refused next.
        tap("20240302090001.jpg");
        main.findViewById(R.id.btn_tab_video).performClick();
        tap("20240302100000.mp4");
        main.findViewById(R.id.btn_save).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());           // 6 photos and a video

        // Deselecting the video leaves six photos alone, which is within the limit, so the chooser
        // opens.
        tap("20240302100000.mp4");
        main.findViewById(R.id.btn_save).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(6, send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }
}
