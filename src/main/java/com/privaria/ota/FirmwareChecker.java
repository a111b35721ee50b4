package com.privaria.ota;

import android.content.Context;
import android.util.Log;

import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.HttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks the upgrade server, on a background thread, whether each given device has newer firmware
 * than it reports. The request goes to the same admin API as the app update check
 * (UpgradeManager's "appcheck"), as "fwcheck" followed by the device's JSON; the answer carries
 * version, url, url2 and changelog. A newer version is reported to the listener, and with
 * autoUpgrade the device is told to upgrade itself from url/url2. release() stops the check.
 */
public class FirmwareChecker {
    private static final String TAG = "VEyes_FirmwareChecker";
    private static final String CHECK_URL = "https://iot.lock-vendor.example/admin/api/?d=";

    public interface Listener {
        /** Called on the checker's thread; info is the server's answer when found is true. */
        void onFirmwareChecked(boolean found, JSONObject info);
    }

    private final Thread thread;
    private volatile boolean released = false;

    /** Background check with no listener: newer firmware is installed on the devices right away. */
    public FirmwareChecker(Context context, List<CloudDeviceInfo> devices, Listener listener) {
        this(context, devices, listener, true);
    }

    public FirmwareChecker(Context context, List<CloudDeviceInfo> devices, final Listener listener, final boolean autoUpgrade) {
        final List<CloudDeviceInfo> checkList = new ArrayList<>(devices);
        final String language = context.getResources().getConfiguration().locale.getLanguage();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (CloudDeviceInfo device : checkList) {
                    if (released) {
                        return;
                    }
                    JSONObject info = check(device, language);
                    if (released) {
                        return;
                    }
                    boolean found = info != null && info.optInt("version") > device.getFirmware()
                            && !info.optString("url").isEmpty();
                    Log.d(TAG, device.getDeviceid() + " fw " + device.getFirmware() + " found " + found);
                    if (found && autoUpgrade) {
                        CloudUtil.getInstance().deviceUpgrade(device.getDeviceid(), info.optString("url"),
                                info.optString("url2"), info.optInt("version"));
                    }
                    if (listener != null) {
                        listener.onFirmwareChecked(found, found ? info : null);
                    }
                }
            }
        }, "firmware-check");
        thread.start();
    }

    /** The server's answer for one device, or null when there is none. */
    private static JSONObject check(CloudDeviceInfo device, String language) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("deviceid", device.getDeviceid());
            msg.put("sn", device.getSerialnum());
            msg.put("module", device.getModule());
            msg.put("plat", device.getPlatFeature());
            msg.put("version", device.getFirmware());
            msg.put("language", language);
            String response = HttpManager.getSync(CHECK_URL + URLEncoder.encode("fwcheck" + msg, "UTF-8"));
            Log.d(TAG, "response: " + response);
            return response == null ? null : new JSONObject(response);
        } catch (JSONException | UnsupportedEncodingException e) {
            Log.e(TAG, "firmware check failed", e);
            return null;
        }
    }

    public void release() {
        released = true;
        thread.interrupt();
    }
}
