/*
 * Checks FileScanner's media filter and day grouping on cache directories filled through
 * GalleryApp.video. scanAndGroup subclasses FileScanner so that onScanResult sorts and groups the
 * scanned files and onFilesReady records each one as name:headerId, then it waits for that list to
 * fill. The two tests fix which extensions count as photos or videos, in either case, that hidden
 * and unknown files are dropped, and that capture time comes from a 14- or 16-digit name or else
 * the file's modified time.
 */
package com.privaria.gallery;

import static org.junit.Assert.assertEquals;

import com.privaria.CloudStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {

    /** Scans dir and groups the result by day, as the album tab does; returns "name:headerId" newest first. */
    private static List<String> scanAndGroup(File dir) throws Exception {
        List<String> out = new ArrayList<>();
        FileScanner scanner = new FileScanner() {
            @Override
            public void onScanResult(int code, String path, ArrayList<FileInfo> files) {
                // sortAndGroupByDate passes its sorted, grouped list on to onFilesReady, where it
                // is recorded.
                sortAndGroupByDate(files);
            }

            @Override
            public void onFilesReady(List<FileInfo> files) {
                for (FileInfo f : files) {
                    out.add(f.name + ":" + f.getHeaderId());
                }
            }
        };
        scanner.scanDirectory(dir.getPath(), false);
        // Returns on the first non-empty delivery, so the whole result has to arrive in one
        // onFilesReady call.
        CloudStandIn.waitUntil(() -> !out.isEmpty());
        return out;
    }

    @Test
    public void keepsPhotosAndVideosByExtension() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "types");
        for (String name : new String[]{"20240301101500.JPG", "20240301101600.png", "20240301101700.3gp",
                "20240301101800.MOV", "notes.txt", "README", ".20240301101900.jpg"}) {
            GalleryApp.video(dir, name);
        }
        // All four fall on 1 March, so they share header 1, and they come newest first by the time
        // in their names.
        assertEquals(List.of("20240301101800.MOV:1", "20240301101700.3gp:1", "20240301101600.png:1",
                "20240301101500.JPG:1"), scanAndGroup(dir));
    }

    @Test
    public void timeComesFromTheNameElseTheFileAndEachDayGetsAHeader() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Names are read in the default zone, so UTC is set for this test and restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "days");
        GalleryApp.video(dir, "rotate90_2024030223595999.mp4");   // 16 digits, rotation marker ignored
        GalleryApp.video(dir, "20240302000000.jpg");              // 14 digits
        // One second before the previous name but on 1 March, so it opens a second header.
        GalleryApp.video(dir, "20240301235959.jpg");
        File unnamed = GalleryApp.video(dir, "clip-42.mp4");      // no time in the name: file time
        // The modified time dates this file to 28 February, the oldest day, so it gets header 3.
        unnamed.setLastModified(new SimpleDateFormat("yyyyMMddHHmmss").parse("20240228120000").getTime());
        // days are counted in UTC, the zone the names are read in here
        assertEquals(List.of("rotate90_2024030223595999.mp4:1", "20240302000000.jpg:1", "20240301235959.jpg:2",
                "clip-42.mp4:3"), scanAndGroup(dir));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
