// Stand-in for the native cloudstoragejni library of com.privaria.cloud.CloudStorage: a Robolectric shadow
// that skips the library load, computes real MD5 and device-id hashes, and gets/puts files over plain HTTP
// from the cloud server stand-in (files are kept as they are; the AES key is not applied).
package com.privaria.stubs;

import com.privaria.cloud.CloudStorage;
import com.privaria.cloud.ICloudStorageCallback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = CloudStorage.class, isInAndroidSdk = false)
public class ShadowCloudStorage {

    /** The static block only loads cloudstoragejni, which this shadow replaces. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    @Implementation
    protected static String nativeGetStrMD5(String url) {
        return hex("MD5", url);
    }

    /** Lower-case hex SHA-1 of the UTF-8 id: a fixed-length name for a device (also used as a request sign). */
    @Implementation
    protected static String nativeGetDeviceIDHashValue(String deviceId) {
        return hex("SHA-1", deviceId);
    }

    @Implementation
    protected static int nativeGetFile(String url, String aesKey, String fileName, ICloudStorageCallback callBack) {
        int result;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            int code = conn.getResponseCode();
            if (code == 200) {
                File file = new File(fileName);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                try (InputStream in = conn.getInputStream()) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                result = 0;
            } else {
                result = code;
            }
        } catch (IOException e) {
            result = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (callBack != null) {
            callBack.onFile(result, fileName);
        }
        return result;
    }

    @Implementation
    protected static int nativePutFile(String url, String aesKey, String fileName, ICloudStorageCallback callback) {
        int result;
        HttpURLConnection conn = null;
        try {
            byte[] data = Files.readAllBytes(new File(fileName).toPath());
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data);
            }
            int code = conn.getResponseCode();
            result = (code == 200 || code == 201) ? 0 : code;
        } catch (IOException e) {
            result = -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (callback != null) {
            callback.onFile(result, fileName);
        }
        return result;
    }

    private static String hex(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
