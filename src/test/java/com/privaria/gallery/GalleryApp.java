package com.privaria.gallery;

import android.graphics.Bitmap;

import com.privaria.CloudStandIn;


import java.io.File;
import java.io.FileOutputStream;

/** The files and cloud the gallery tests start from. */
public final class GalleryApp {
    private GalleryApp() {
    }

    /** A small JPEG in the camera folder, named by its time as the app names them. */
    public static File photo(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f;
    }

    public static File video(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return f;
    }


    /** The app's camera folder, emptied: its path is fixed for the whole run while tests leave files in it. */
    public static File emptyCameraDir() {
        File dir = new File(com.privaria.AppSettings.cameraDir);
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        return dir;
    }
}
