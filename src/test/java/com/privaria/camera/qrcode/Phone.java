package com.privaria.camera.qrcode;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.privaria.AppStarts;
import com.privaria.CloudStandIn;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudUtil;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.ArrayList;

/** The phone of the binding tests: the app after the policy, optionally signed in to the cloud stand-in. */
final class Phone {
    private Phone() {
    }

    static Application start() {
        Application app = AppStarts.afterPolicyAgreed();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        // a phone's scan list is empty, never null, before the first scan
        scanList(new ArrayList<ScanResult>());
        return app;
    }

    /** The networks the phone's Wi-Fi scan finds. */
    static void scanList(java.util.List<ScanResult> networks) {
        WifiManager wifi = (WifiManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(networks);
    }

    static ScanResult network(String ssid, String capabilities, int level) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = capabilities;
        r.level = level;
        r.frequency = 2437;
        return r;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** Signs in as a WeChat account (made by the server on first login); returns the stored userid. */
    static String signIn(CloudStandIn cloud, String unionid) throws Exception {
        Application app = start();
        prefs().edit().putString("unionid", unionid).putString("nickname", "Tester").remove("userid").commit();
        CloudConfig.curUser().load();
        CloudUtil.create(app);
        CloudUtil.getInstance().startConn();
        CloudStandIn.waitUntil(() -> !prefs().getString("userid", "").isEmpty());
        return prefs().getString("userid", "");
    }

    static void signOut() {
        if (CloudUtil.getInstance() != null) {
            CloudUtil.getInstance().stopConn();
        }
    }

    /**
     * Like CloudStandIn.waitUntil, but the app's clock moves on too (100 ms a round), for the delayed messages of
     * the AP-box link's own handler thread.
     */
    static void waitWithClock(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 30 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The text of the QR code in a bitmap, or null when there is none. */
    static String decode(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** A camera preview frame (NV21: luminance plane, then grey chroma) showing the QR code of text, side pixels wide. */
    static byte[] cameraFrame(String text, int width, int height, int side) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (x < side && y < side && m.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    /** The text of the app's last toast (ImageToast shows it after a short delay). */
    static String toast() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(2131298495)).getText().toString();
    }

    /** Another user's phone on the cloud link (the admin of a shared device), speaking the link's framing. */
    static final class OtherPhone implements java.io.Closeable {
        private final java.net.Socket socket;
        private final java.io.DataInputStream in;

        OtherPhone(int port) throws java.io.IOException {
            socket = new java.net.Socket("127.0.0.1", port);
            socket.setSoTimeout(10000);
            in = new java.io.DataInputStream(socket.getInputStream());
        }

        void send(JSONObject o) throws java.io.IOException {
            byte[] body = o.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            java.io.OutputStream out = socket.getOutputStream();
            out.write(new byte[]{'A', 'P', (byte) (body.length >> 8), (byte) body.length});
            out.write(body);
            out.flush();
        }

        /** The next message of function f (others are skipped); for "msglist", the next one that lists something. */
        JSONObject await(String f) throws Exception {
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                byte[] body = new byte[((head[2] & 0xFF) << 8) | (head[3] & 0xFF)];
                in.readFully(body);
                JSONObject o = new JSONObject(new String(body, java.nio.charset.StandardCharsets.UTF_8));
                if (o.optString("f").equals(f) && (!f.equals("msglist") || o.getJSONArray("list").length() > 0)) {
                    return o;
                }
            }
        }

        @Override
        public void close() throws java.io.IOException {
            socket.close();
        }
    }
}
