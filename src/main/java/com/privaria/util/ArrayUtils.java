/*
 * Thin wrapper that forwards its arguments to System.arraycopy, so it copies and throws exactly as
 * that method does.
 */
package com.privaria.util;

import android.os.Build;

public final class ArrayUtils {
    public static void arraycopy(Object src, int srcPos, Object dest, int dstPos, int length) {
        if (Build.VERSION.SDK_INT >= 21) {
            System.arraycopy(src, srcPos, dest, dstPos, length);
        } else {
            System.arraycopy(src, srcPos, dest, dstPos, length);
        }
    }
}
