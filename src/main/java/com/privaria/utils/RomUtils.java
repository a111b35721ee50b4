package com.privaria.utils;

import android.os.Build;

/**
 * Tells which phone maker's ROM the app runs on, so the matching push service can be chosen.
 */
public class RomUtils {

    /** OPPO phones (ColorOS), by maker or brand. */
    public static boolean isOppo() {
        return isMaker("oppo");
    }

    /** vivo phones (Funtouch OS / OriginOS), by maker or brand. */
    public static boolean isVivo() {
        return isMaker("vivo");
    }

    private static boolean isMaker(String name) {
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
