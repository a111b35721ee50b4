/*
 * Writes a bitmap to a file as JPEG, lowering the quality until the data fits a kilobyte
 * threshold, and rotates bitmaps about their centre.
 */
package com.privaria.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static void compressToFile(Bitmap src, String filePath, int threadHouldKB) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Quality steps down by 10 from 100, and the size is compared in whole kilobytes by
        // integer division. The loop stops once the data is at or under the threshold or quality
        // reaches 0, so the file can still exceed the threshold. For example, quality goes 100,
        // then 90, then 80 if the result at 90 is still too large.
        int options = 100;
        //循环判断压缩后图片是否大于阈值,大于继续压缩
        while (baos.toByteArray().length / 1024 > threadHouldKB && options > 0) {
            baos.reset();// 重置baos即清空baos
            options -= 10;// 每次都减少10
            src.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }

        FileOutputStream fos = new FileOutputStream(filePath);
        try {
            fos.write(baos.toByteArray());
            fos.flush();
        } finally {
            fos.close();
        }
    }
    /**
     * 旋转Bitmap
     */
    public static Bitmap rotate(Bitmap sourceBitmap, int angle) {
        if (sourceBitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, sourceBitmap.getWidth() / 2.0F, sourceBitmap.getHeight() / 2.0F);

            try {
                Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight(), matrix, true);
                return bitmap;
            } catch (OutOfMemoryError e) {
                // Running out of memory during the copy returns null, the same as a null input, so
                // callers must check for null.
                return null;
            }
        } else {
            return null;
        }
    }
}
