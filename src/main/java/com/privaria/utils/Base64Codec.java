package com.privaria.utils;

import android.util.Base64;

/**
 * Plain Base64 as the cloud sends it (p2pstat "addrb64", p2pstart "useraddrb64"/"deviceaddrb64").
 */
public class Base64Codec {
    /**
     * Throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
