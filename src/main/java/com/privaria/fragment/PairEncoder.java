package com.privaria.fragment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns the salted token of a PC-login QR code into the pairing proof sent with it: the MD5 digest of
 * the text, in lower-case hex.
 */
public class PairEncoder {
    private final String text;

    public PairEncoder(String text) {
        this.text = text;
    }

    public String encode() throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
