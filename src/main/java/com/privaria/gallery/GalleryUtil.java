/*
 * Static helpers for dp-to-pixel conversion, reading a clock time from a file path, and showing a
 * byte count as KB, MB or GB text.
 */
package com.privaria.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GalleryUtil {
    static {
        Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
    }

    /**
     * Adds 0.5 before truncating to round to nearest: 10 dp at density 2.625 gives 26.25 + 0.5 =
     * 26.75, returned as 26.
     */
    public static int dp2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) ((dpValue * scale) + 0.5f);
    }

    public static String extractTime(String path) {
        try {
            // Reads the first 14 digits found before the first '.' (char 46) as yyyyMMddHHmmss; no
            // '.', fewer than 14 digits or an unparsable value ends in the catch and returns null.
            String time = path.substring(0, path.indexOf(46)).replaceAll("[^0-9]", "").substring(0, 14);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = fmt.parse(time);
            fmt.applyPattern("HH:mm:ss");
            return fmt.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String formatFileSize(long lsize) {
        String fileSize;
        if ((lsize >> 30) > 0 || lsize < 0) {
            if (lsize < 0) {
                // Keeps the low 31 bits and sets bit 31, so -1 becomes 4294967295, which prints as
                // about 4.0GB.
                lsize = (lsize & 2147483647L) | 2147483648L;
            }
            float fsize = ((float) lsize) / 1.07374182E9f;
            fileSize = String.format("%.1fGB", new Object[]{Float.valueOf(fsize)});
            Log.d("Vpai_Util", "lsize=" + lsize + ", fsize=" + fsize);
        } else if (lsize >= 1048576) {
            fileSize = String.format("%.1fMB", new Object[]{Float.valueOf(((float) lsize) / 1048576.0f)});
        } else {
            fileSize = String.format("%.1fKB", new Object[]{Float.valueOf(((float) lsize) / 1024.0f)});
        }
        return fileSize;
    }
}
