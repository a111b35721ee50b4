/*
 * Connects an STCP client to the app's event bus. It builds the client with server addresses taken
 * from preferences, receives the client's connection, message and peer callbacks, and turns each
 * into a CloudEvent posted on the default EventBus. Incoming messages are JSON objects dispatched
 * on their "f" field. Several branches also store values (token, user id, bond update time,
 * message index, per-device feature lists) in the default SharedPreferences, and later logins read
 * them back. init must run first, because it sets the static mContext and creates mConn; destroy
 * releases the client, and a background runnable resolves the server host name and then adds its
 * address.
 */
package com.privaria.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.belrolix.lock.R;
import com.privaria.VLockApplication;
import com.privaria.utils.Base64Codec;
import com.privaria.utils.DebugConfig;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the STCPClient listener callbacks. One instance holds at most one client in mConn,
 * which is null before init and after destroy.
 */
public class STCPServerConn implements STCPClient.Listener {
    /**
     * SP_Addr and SP_NatType are read as JSON field names in the p2pstat branch of parseMessage:
     * the base64 peer address and its NAT type.
     */
    private static final String SP_Addr = "addrb64";
    private static final String SP_NatType = "nattype";
    private static final String SP_Stat = "stat";
    private static final String TAG = "VEyes_STCPServerConn";

    /**
     * NAT type codes. getNatTypeString maps the same numbers to labels: 0 and 1 both give the
     * unknown label, and 2 falls back to its number.
     */
    public static final int NATBlocked = 3;
    public static final int NATError = 0;
    public static final int NATFull = 4;
    public static final int NATGood = 9;
    public static final int NATNone = 2;
    public static final int NATPortRestricted = 7;
    public static final int NATRestricted = 6;
    public static final int NATSymmetric = 5;
    public static final int NATSymmetricUDPFirewall = 8;
    public static final int NATUnknown = 1;
    /**
     * Set from the login reply's id only while isApMode is true; outside AP mode the id goes to
     * preferences instead. Stays -1 until such a login.
     */
    public static int mAPUserid = -1;
    /**
     * Set by init to the application context. getAPName, parseMessage, userLogin and the host
     * runnable all read preferences through it, so init must run before any of them.
     */
    public static Context mContext = null;
    /**
     * When true, the next userLogin sends an empty token, an empty pushtoken and maxmsg 0, then
     * clears the flag. destroy also clears it.
     */
    private static boolean isUserLoginStatus = false;
    private CloudConfig.LoginUser mCurUser;
    /**
     * Replaced on each p2pstat message whose stat is 0; null until the first one.
     */
    private P2PInfo mPeerInfo;
    private STCPClient mConn = null;

    /**
     * A device allows active mode if it advertises the feature flag or its module string contains
     * "M15"; module must not be null here.
     */
    private boolean checkAllowActive(CloudDeviceInfo cloudDeviceInfo) {
        return cloudDeviceInfo.isFeatureSupport(CloudDeviceInfo.FEATURE_ALLOW_ACTIVIE_MODE) || cloudDeviceInfo.module.contains("M15");
    }

    /**
     * Returns the SSID of the Wi-Fi network the device is associated with. Returns "" when there
     * is no connection info or the supplicant state is not COMPLETED.
     */
    public static String getAPName() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo connectionInfo = wifiManager.getConnectionInfo();
        Log.d(TAG, "## getAPName, " + connectionInfo);
        if (connectionInfo == null || connectionInfo.getSupplicantState() != SupplicantState.COMPLETED) {
            return "";
        }
        // For example, an SSID reported with its quotes as 6 characters becomes the 4 characters
        // between them; an SSID of 2 characters or fewer is returned unchanged.
        String ssid = connectionInfo.getSSID();
        // strip the surrounding quotes of the SSID
        return ssid.length() > 2 ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /**
     * Most branches either post a CloudEvent with a fixed id that carries the whole object, or
     * show a toast when ret is nonzero. ret defaults to -1 and err to "" when absent. JSON errors
     * from getJSONArray or getJSONObject propagate to onMessage, and the msglist branch calls this
     * method again for embedded commands.
     */
    private void parseMessage(String message) throws Exception {
        JSONObject jso = new JSONObject(message);
        String func = jso.optString("f", null);
        int ret = jso.optInt("ret", -1);
        String err = jso.optString("err");
        // The null fallback passed to optString makes a message without "f" reach this branch; it
        // is logged and dropped.
        if (func == null) {
            Log.w(TAG, "received unknown message: " + message);
            return;
        }
        if (func.equals("k")) {
            postCloudEvent(jso, 32);
            return;
        } else if (func.equals("login")) {
            // ret 512, 523 and 524 become events 11, 29 and 30. 517 starts a new login with no key
            // and loginFailed true, and 518 shows a protocol-mismatch toast. Any other ret,
            // including 0 and the -1 default, takes the else branch that stores session data.
            if (ret == 512) {
                postCloudEvent(jso, 11);
            } else if (ret == 517) {
                userLogin(null, true);
            } else if (ret == 518) {
                VLockApplication.showToast(R.string.login_unmatch_protocal);
            } else if (ret == 524) {
                postCloudEvent(jso, 30);
            } else if (ret == 523) {
                postCloudEvent(jso, 29);
            } else {
                Context context = mContext;
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                Editor editor = sharedPreferences.edit();
                String token = jso.optString("token");
                // Only a non-empty token overwrites the stored one, so a reply without a token
                // keeps the previous token for the next login.
                if (!TextUtils.isEmpty(token)) {
                    editor.putString("token", token);
                }
                int userid = jso.optInt("id");
                // In AP mode the id, even 0, is kept only in mAPUserid. Otherwise a nonzero id is
                // saved as a string under "userid", which the bondlist branch later reads.
                if (!isApMode()) {
                    if (userid != 0) {
                        editor.putString("userid", String.valueOf(userid));
                    }
                } else {
                    mAPUserid = userid;
                }
                int flags = jso.optInt("flags");
                editor.putInt("debug_flag", flags);
                // Commits before the flags are applied, so debug_flag holds the server's value
                // without the bit that may be added below.
                editor.commit();
                String url = sharedPreferences.getString("stcp_url", CloudConfig.CLOUDSERVER + ":" + CloudConfig.CLOUDSERVER_PORT);
                // When the configured server URL contains ":1503", bit 1 is forced on in the flags
                // passed to DebugConfig but not in the stored copy. For example, flags 4 become 5.
                if (url.contains(":1503")) {
                    flags |= 1;
                }
                DebugConfig.applyFlags(flags);
            }
            // Event 1 is posted only for ret 0, after the else branch above has stored the token
            // and id.
            if (ret == 0) {
                postCloudEvent(jso, 1);
                return;
            }
            return;
        } else if (func.equals("bondlist")) {
            Log.w(TAG, "received bondlist:" + jso);
            ArrayList<CloudDeviceInfo> deviceList = new ArrayList<>();
            JSONArray listArray = jso.getJSONArray("list");
            Context context = mContext;
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            Editor editor = sharedPrefs.edit();
            // The server's "but" value, or 0 if absent, is stored as bondupdatetime; userLogin
            // sends it back on every login.
            editor.putLong("bondupdatetime", jso.optLong("but", 0L));
            editor.commit();
            boolean hasOldP2PDevice = false;
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject jo = listArray.getJSONObject(i);
                CloudDeviceInfo info = CloudDeviceInfo.fromJson(jo);
                deviceList.add(info);
                if (info.getCat().equals("doorbell") || info.getCat().equals("lock")) {
                }
                // hasOldP2PDevice becomes true if any device lacks the realtime P2P feature. It is
                // stored below and passed to enableRTPSession.
                if (!info.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_REALTIME_P2P)) {
                    hasOldP2PDevice = true;
                }
                if (info.isFeatureSupport(CloudDeviceInfo.FEATURE_DOUBLE_CAMERA)) {
                    // Each put helper appends the device id to a '#'-separated list under its own
                    // preference key.
                    putDoubleCamera(sharedPrefs, info.deviceid);
                }
                if (info.isFeatureSupport(CloudDeviceInfo.FEATURE_ONLY_CAMERA)) {
                    putOnlyCamera(sharedPrefs, info.deviceid);
                }
                if (checkAllowActive(info)) {
                    putAllowActvie(sharedPrefs, info.deviceid);
                }
                if (info.isFeatureSupport(CloudDeviceInfo.FEATURE_DOORBELL_OPEN_DOOR)) {
                    putDoorbellOpenDoor(sharedPrefs, info.deviceid);
                }
                // A device with this one manufacturer value sets a boolean preference flag through
                // the shared editor.
                if (info.getManufacture().equals("CSJ_ONE_ErDbCy")) {
                    editor.putBoolean("wechat_custom_haman", true);
                }
                CloudUtil.getInstance().getDeviceInfo(info.deviceid);
            }
            editor.putString("exit_type", "homelike");
            Log.d(TAG, "bSetHomeLike:" + true);
            editor.putBoolean("has_old_p2p_device", hasOldP2PDevice);
            // The manufacturer flag, exit_type and has_old_p2p_device are all written by this
            // second commit on the same editor.
            editor.commit();
            // Falls back to "0" when no non-AP login has stored a user id.
            String userid = sharedPrefs.getString("userid", "0");
            Log.d(TAG, "hasOldP2PDevice:" + hasOldP2PDevice);
            CloudUtil.getInstance().enableRTPSession(userid, hasOldP2PDevice);
            CloudEvent ce = new CloudEvent(3);
            boolean z = true;
            // apmode is true only when "AP" equals 1; a missing field counts as 0.
            if (jso.optInt("AP", 0) != 1) {
                z = false;
            }
            ce.apmode = z;
            ce.setDeviceList(deviceList);
            EventBus.getDefault().post(ce);
            return;
        } else if (func.equals("devicestatus")) {
            // Uses fromJsonStatus instead of fromJson and posts event 20; unlike bondlist, it
            // changes no preferences.
            ArrayList<CloudDeviceInfo> deviceList = new ArrayList<>();
            JSONArray listArray = jso.getJSONArray("list");
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject jo = listArray.getJSONObject(i);
                deviceList.add(CloudDeviceInfo.fromJsonStatus(jo));
            }
            CloudEvent ce = new CloudEvent(20);
            ce.setDeviceList(deviceList);
            EventBus.getDefault().post(ce);
            return;
        } else if (func.equals("livestart")) {
            // ret 520 shows the hint text looked up in CloudUtil.mRetHintInfo. Every other ret,
            // including other errors, posts event 4.
            if (ret == 520) {
                VLockApplication.toast.showMessage(CloudUtil.mRetHintInfo.get(Integer.valueOf(ret)));
                return;
            } else {
                postCloudEvent(jso, 4);
                return;
            }
        } else if (func.equals("rtp2p")) {
            postCloudEvent(jso, 100);
            return;
        } else if (func.equals("livestop")) {
            postCloudEvent(jso, 24);
            return;
        } else if (func.equals("bond")) {
            // Any nonzero ret shows the hint text mapped in mRetHintInfo; only ret 0 posts event
            // 14.
            if (ret != 0) {
                VLockApplication.toast.showMessage(CloudUtil.mRetHintInfo.get(Integer.valueOf(ret)));
                return;
            } else {
                postCloudEvent(jso, 14);
                return;
            }
        } else if (func.equals("deviceonlinelist")) {
            // Parsed with fromJson like bondlist, but posts event 8 without updating preferences
            // or requesting device info.
            ArrayList<CloudDeviceInfo> deviceList = new ArrayList<>();
            JSONArray listArray = jso.getJSONArray("list");
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject jo = listArray.getJSONObject(i);
                deviceList.add(CloudDeviceInfo.fromJson(jo));
            }
            CloudEvent ce = new CloudEvent(8);
            ce.setDeviceList(deviceList);
            EventBus.getDefault().post(ce);
            return;
        } else if (func.equals("relay")) {
            postCloudEvent(jso, 6);
            return;
        } else if (func.equals("deviceshare")) {
            String url = "http://www.share.example/sharedevice/index.html?t=" + jso.optString("t") + "?deviceid=NANANANANANANANA?time=0000000000";
            String dstToken = jso.optString("dstoken");
            if (dstToken.length() > 0) {
                url = url + "?dstoken=" + dstToken;
            }
            // dstoken is appended only when non-empty. ret 521 replaces the whole value with the
            // marker LIVECOUNT_LIMIT, which event 9 then carries.
            if (ret == 521) {
                url = "LIVECOUNT_LIMIT";
            }
            CloudEvent ce = new CloudEvent(9);
            ce.setUrl(url);
            EventBus.getDefault().post(ce);
            return;
        } else if (func.equals("msglist")) {
            ArrayList<CloudMsgInfo.MsgContent> msgList = new ArrayList<>();
            long maxmsg = jso.optLong("maxmsg");
            Context context = mContext;
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            // The stored index only grows, and userLogin sends it back. For example, with 120
            // stored, a reply of 100 leaves 120 in place.
            if (maxmsg > sp.getLong("maxmsg", 0L)) {
                Editor editor = sp.edit();
                editor.putLong("maxmsg", maxmsg);
                editor.commit();
            }
            Log.d(TAG, "Utils.SP_MaxMsg:" + maxmsg);
            // A missing list is allowed here. "event" entries become MsgContent, and null results
            // are skipped. "cmd" entries carry a JSON string in "content"; it is parsed, tagged
            // with msgidx and fed back through parseMessage, so it is handled like a direct
            // message with that "f". Content that is not JSON throws and ends the rest of the
            // list.
            JSONArray listArray = jso.optJSONArray("list");
            if (listArray != null) {
                for (int i = 0; i < listArray.length(); i++) {
                    if (listArray.getJSONObject(i).optString("msgtype").equals("event")) {
                        JSONObject jo = listArray.getJSONObject(i);
                        CloudMsgInfo.MsgContent msgContent = CloudMsgInfo.fromJson(jo);
                        if (msgContent != null) {
                            msgList.add(msgContent);
                        }
                    } else if (listArray.getJSONObject(i).optString("msgtype").equals("cmd")) {
                        String content = listArray.getJSONObject(i).optString("content");
                        JSONObject cmd = new JSONObject(content);
                        cmd.put("msgidx", listArray.getJSONObject(i).optLong("msgidx"));
                        parseMessage(cmd.toString());
                    }
                }
            }
            // Event 10 is posted only when at least one event entry produced a MsgContent.
            if (!msgList.isEmpty()) {
                CloudEvent ce = new CloudEvent(10);
                ce.setMsgList(msgList);
                EventBus.getDefault().post(ce);
                return;
            }
            return;
        } else if (func.equals("friendlist")) {
            // A nonzero ret shows the server's err text, which is "" when the field is absent.
            if (ret != 0) {
                VLockApplication.toast.showMessage(err);
                return;
            }
            ArrayList<CloudFriendInfo> friendList = new ArrayList<>();
            JSONArray listArray = jso.getJSONArray("list");
            for (int i = 0; i < listArray.length(); i++) {
                JSONObject jo = listArray.getJSONObject(i);
                friendList.add(CloudFriendInfo.fromJson(jo));
            }
            CloudEvent ce = new CloudEvent(12);
            ce.setFriendList(friendList);
            EventBus.getDefault().post(ce);
            return;
        } else if (func.equals("frienddelete")) {
            // frienddelete, deviceupgrade and deviceupdate share one pattern: a nonzero ret toasts
            // err, otherwise events 13, 15 and 18 are posted.
            if (ret != 0) {
                VLockApplication.toast.showMessage(err);
                return;
            } else {
                postCloudEvent(jso, 13);
                return;
            }
        } else if (func.equals("deviceupgrade")) {
            if (ret != 0) {
                VLockApplication.toast.showMessage(err);
                return;
            } else {
                postCloudEvent(jso, 15);
                return;
            }
        } else if (func.equals("deviceupdate")) {
            if (ret != 0) {
                VLockApplication.toast.showMessage(err);
                return;
            } else {
                postCloudEvent(jso, 18);
                return;
            }
        } else if (func.equals("mpsubscribestatus")) {
            postCloudEvent(jso, 23);
            return;
        } else if (func.equals("p2pstat")) {
            // Peer info is stored only for stat 0. The address field is base64-decoded and turned
            // into a String with the platform default charset; getPeerInfo returns the result.
            if (jso.optLong("stat") == 0) {
                this.mPeerInfo = new P2PInfo();
                byte[] result = Base64Codec.decode(jso.optString(SP_Addr).getBytes());
                this.mPeerInfo.addr = new String(result);
                this.mPeerInfo.nattype = jso.optInt(SP_NatType);
                postCloudEvent(jso, 28);
                return;
            }
            return;
        } else if (func.equals("p2pstart")) {
            postCloudEvent(jso, 27);
            return;
        } else if (func.equals("logout")) {
            // ret 522 posts event 26 and ret 0 posts event 7; any other ret is ignored.
            if (ret == 522) {
                postCloudEvent(jso, 26);
                return;
            } else if (ret == 0) {
                postCloudEvent(jso, 7);
                return;
            } else {
                return;
            }
        } else if (func.equals("setdeviceflag")) {
            // setdeviceflag, userunreg and setmppushstatus post events 50, 38 and 51 only on ret
            // 0; other results are dropped without notice.
            if (ret == 0) {
                postCloudEvent(jso, 50);
                return;
            }
            return;
        } else if (func.equals("userunreg")) {
            if (ret == 0) {
                postCloudEvent(jso, 38);
                return;
            }
            return;
        } else if (func.equals("setmppushstatus")) {
            if (ret == 0) {
                postCloudEvent(jso, 51);
                return;
            }
            return;
        } else if (func.equals("queryuser")) {
            postCloudEvent(jso, 60);
            return;
        } else {
            return;
        }
    }

    /**
     * Subscribers receive the whole JSON object and read their own fields from it.
     */
    private void postCloudEvent(JSONObject jso, int eventid) {
        CloudEvent ce = new CloudEvent(eventid);
        ce.setJso(jso);
        EventBus.getDefault().post(ce);
    }

    /**
     * Appends the device id to "allow_active_mode": adding B to a stored A gives "A#B". It also
     * sets "wifidisconnecmode-" plus the id to true on each call, even when the id is already
     * listed. An exception before commit is caught and ignored, so nothing is written.
     */
    private void putAllowActvie(SharedPreferences sharedPrefs, String string) {
        try {
            Editor sp = sharedPrefs.edit();
            String allowActiveFettings = sharedPrefs.getString("allow_active_mode", "");
            if (allowActiveFettings.isEmpty()) {
                sp.putString("allow_active_mode", string);
            } else if (!allowActiveFettings.contains(string)) {
                sp.putString("allow_active_mode", allowActiveFettings + "#" + string);
            }
            sp.putBoolean("wifidisconnecmode-" + string, true);
            sp.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same append pattern as putAllowActvie, under "doorbell_open_door", with no extra per-device
     * key.
     */
    private void putDoorbellOpenDoor(SharedPreferences sharedPrefs, String string) {
        try {
            Editor sp = sharedPrefs.edit();
            String fettings = sharedPrefs.getString("doorbell_open_door", "");
            if (fettings.isEmpty()) {
                sp.putString("doorbell_open_door", string);
            } else if (!fettings.contains(string)) {
                sp.putString("doorbell_open_door", fettings + "#" + string);
            }
            sp.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same append pattern, under "feature_double_camera".
     */
    private void putDoubleCamera(SharedPreferences sharedPrefs, String string) {
        try {
            Editor sp = sharedPrefs.edit();
            String fettings = sharedPrefs.getString("feature_double_camera", "");
            if (fettings.isEmpty()) {
                sp.putString("feature_double_camera", string);
            } else if (!fettings.contains(string)) {
                sp.putString("feature_double_camera", fettings + "#" + string);
            }
            sp.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Same append pattern, under "feature_only_camera".
     */
    private void putOnlyCamera(SharedPreferences sharedPrefs, String string) {
        try {
            Editor sp = sharedPrefs.edit();
            String fettings = sharedPrefs.getString("feature_only_camera", "");
            if (fettings.isEmpty()) {
                sp.putString("feature_only_camera", string);
            } else if (!fettings.contains(string)) {
                sp.putString("feature_only_camera", fettings + "#" + string);
            }
            sp.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Setting true makes the next userLogin leave out the stored token, pushtoken and maxmsg.
     */
    public static void setUserLoginStatus(boolean userLoginStatus) {
        isUserLoginStatus = userLoginStatus;
    }

    /**
     * Does nothing without a current user or when its unionid is empty. bondupdatetime is always
     * sent. token, pushtoken and maxmsg are sent only when the flag is false, and a true flag is
     * used up by this call. key is the client's key on connection open and null on the 517 retry.
     */
    private void userLogin(String key, boolean loginFailed) {
        this.mCurUser = CloudConfig.curUser();
        if (this.mCurUser == null) {
            return;
        }
        if (TextUtils.isEmpty(this.mCurUser.unionid)) {
            return;
        }
        Context context = mContext;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        long bondupdatetime = sp.getLong("bondupdatetime", 0L);
        String token = "";
        String pushtoken = "";
        long maxmsg = 0;
        if (isUserLoginStatus) {
            isUserLoginStatus = false;
        } else {
            token = sp.getString("token", "");
            pushtoken = sp.getString("pushtoken", "");
            maxmsg = sp.getLong("maxmsg", 0L);
        }
        Log.i(TAG, "start userLogin:" + isUserLoginStatus + ", but:" + bondupdatetime);
        CloudUtil.getInstance().userLogin(this.mCurUser, token, pushtoken, key, bondupdatetime, maxmsg, loginFailed);
    }

    /**
     * Destroys and clears the client. This makes isDestroy true, turns the null-checked forwarders
     * into no-ops, and ends the host runnable at its next check.
     */
    public synchronized void destroy() {
        Log.d(TAG, "destroy");
        if (this.mConn != null) {
            this.mConn.destroy();
        }
        this.mConn = null;
        isUserLoginStatus = false;
    }

    /**
     * Returns "" when there is no client.
     */
    public String dumpMessage() {
        STCPClient conn = this.mConn;
        if (conn == null) {
            return "";
        }
        return conn.getDumpMessage();
    }

    public void enableRTPSession(String userid, boolean hasOldP2PDevice) {
        STCPClient conn = this.mConn;
        if (conn != null) {
            conn.enableRTPSession(userid, hasOldP2PDevice);
        }
    }

    /**
     * Always returns a new object; addr stays null and nattype 0 when there is no client.
     */
    P2PInfo getLocalInfo() {
        P2PInfo info = new P2PInfo();
        STCPClient conn = this.mConn;
        if (conn != null) {
            info.addr = conn.getP2PPublicAddr();
            info.nattype = conn.getP2PNatType();
        }
        return info;
    }

    P2PInfo getPeerInfo() {
        return this.mPeerInfo;
    }

    /**
     * Returns at once while a client exists. The stored "stcp_url" is split on ':'. "srv:9000"
     * gives host srv and port 9000. "srv:abc" keeps host srv with the default port. A value
     * without a colon keeps both defaults.
     */
    public void init(Context ctx) {
        if (this.mConn != null) {
            return;
        }
        mContext = ctx.getApplicationContext();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String iot_home_ipaddr = sp.getString("iot_home_ipaddr", "203.0.113.10");
        String url = sp.getString("stcp_url", CloudConfig.CLOUDSERVER + ":" + CloudConfig.CLOUDSERVER_PORT);
        String[] parts = url.split(":");
        String host = CloudConfig.CLOUDSERVER;
        int port = CloudConfig.CLOUDSERVER_PORT;
        if (parts.length >= 2) {
            host = parts[0];
            try {
                port = Integer.parseInt(parts[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // mConn is assigned before the thread starts, because the runnable reads it. The client
        // first gets the AP server address on port 8000, then the previously resolved home address
        // with the configured port.
        STCPClient conn = new STCPClient(this);
        this.mConn = conn;
        conn.addServerAddress(System.getProperty("apserver.host", "192.168.35.1"), 8000);
        this.mConn.addServerAddress(iot_home_ipaddr, port);
        new Thread(new getHostRunnable(host, port)).start();
    }

    /**
     * False when there is no client.
     */
    public boolean isApMode() {
        STCPClient conn = this.mConn;
        if (conn == null) {
            return false;
        }
        return conn.isApMode();
    }

    /**
     * Synchronizes on the client object, the same monitor used by both send methods, so mConn must
     * be non-null.
     */
    public boolean isConnected() {
        boolean isConnected;
        synchronized (this.mConn) {
            isConnected = this.mConn.isConnected();
        }
        return isConnected;
    }

    /**
     * Also true before init, since mConn starts as null.
     */
    public boolean isDestroy() {
        return this.mConn == null;
    }

    /**
     * Maps client event codes to bus events. 0 (closed) gives event 5 with result 0, or event 31
     * when arg is -1001. 1 (connecting) gives 16, and 2 (opened) gives 2 and starts a login. 5
     * (network error) gives event 5 with result 5, and 6 sends a keepalive; other codes are
     * ignored.
     */
    @Override // com.privaria.cloud.STCPClient.Listener
    public void onConnEvent(int event, int arg) {
        if (event == 0) {
            Log.d(TAG, "onConnEvent: STCP_CLOSED");
            if (arg != -1001) {
                CloudEvent ce = new CloudEvent(5);
                ce.setResult(0);
                EventBus.getDefault().post(ce);
                return;
            }
            EventBus.getDefault().post(new CloudEvent(31));
        } else if (event != 1) {
            if (event != 2) {
                if (event != 5) {
                    if (event == 6) {
                        CloudUtil.getInstance().clientKeepAlive();
                        return;
                    }
                    return;
                }
                Log.d(TAG, "onConnEvent: STCP_NETWORK_ERR");
                CloudEvent ce = new CloudEvent(5);
                ce.setResult(5);
                EventBus.getDefault().post(ce);
                return;
            }
            // Event 2 is posted before the login request is issued, and the login carries the
            // client's key.
            EventBus.getDefault().post(new CloudEvent(2));
            Log.d(TAG, "onConnEvent: Conn opened isApMode:" + isApMode() + " EventBus:" + EventBus.getDefault().hashCode());
            userLogin(this.mConn.getKey(), false);
        } else {
            EventBus.getDefault().post(new CloudEvent(16));
            Log.d(TAG, "onConnEvent: connecting");
        }
    }

    /**
     * Any exception from parsing is logged and dropped here, so it does not propagate back into
     * the client's callback.
     */
    @Override // com.privaria.cloud.STCPClient.Listener
    public void onMessage(String data) {
        if (DebugConfig.debugEnabled) {
            Log.w(TAG, "<<<======   onMessage: " + data);
        }
        try {
            parseMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Peer event 1 posts 101, and event 2 posts 102 carrying arg; other events are only logged.
     */
    @Override // com.privaria.cloud.STCPClient.Listener
    public void onPeerEvent(int peer, int event, int arg) {
        Log.d(TAG, "onPeerEvent peer: " + peer + " >>> " + event + " extra: " + arg);
        if (event == 1) {
            CloudEvent ce = new CloudEvent(101);
            EventBus.getDefault().post(ce);
        } else if (event == 2) {
            CloudEvent ce = new CloudEvent(102, arg);
            EventBus.getDefault().post(ce);
        }
    }

    /**
     * Returns the client's send result; needs a client, since it synchronizes on mConn.
     */
    public int send(String data) {
        synchronized (this.mConn) {
            return this.mConn.send(data);
        }
    }

    /**
     * Forwards raw bytes to sendBytes under the same lock as the string send.
     */
    public int send(byte[] data) {
        int sendBytes;
        synchronized (this.mConn) {
            sendBytes = this.mConn.sendBytes(data);
        }
        return sendBytes;
    }

    /**
     * start and stop are no-ops when there is no client.
     */
    public void start() {
        STCPClient conn = this.mConn;
        if (conn != null) {
            conn.start();
        }
    }

    public void stop() {
        STCPClient conn = this.mConn;
        if (conn != null) {
            conn.stop();
        }
    }

    /**
     * An address and NAT type pair: filled from the client by getLocalInfo, or from a p2pstat
     * message for the peer.
     */
    public static class P2PInfo {
        public String addr;
        public int nattype;

        /**
         * For example, 4 gives "FullCone", while 2 or an out-of-range 12 gives "2" or "12".
         */
        public static String getNatTypeString(int nattype) {
            switch (nattype) {
                case 0:
                case 1:
                    return "NatUnkown";
                case 2:
                default:
                    return Integer.toString(nattype);
                case 3:
                    return "NatBlocked";
                case 4:
                    return "FullCone";
                case 5:
                    return "Symmetric";
                case 6:
                    return "IPRestricted";
                case 7:
                    return "PortRestricted";
                case 8:
                    return "SymmetricUDPFirewall";
                case 9:
                    return "NatGood";
            }
        }
    }

    /**
     * Polls the client to resolve mHost every 3 seconds. It stops when mConn is null, when the
     * client is in AP mode, or once an IP is found. A found IP is cached in "iot_home_ipaddr" for
     * the next init and added as a server address with mPort.
     */
    class getHostRunnable implements Runnable {
        String mHost;
        int mPort;

        getHostRunnable(String host, int port) {
            this.mHost = host;
            this.mPort = port;
        }

        @Override // java.lang.Runnable
        public void run() {
            String ip;
            try {
                while (true) {
                    if (STCPServerConn.this.mConn == null) {
                        // connection was destroyed, stop resolving
                        return;
                    }
                    if ((ip = STCPServerConn.this.mConn.getHostIP(this.mHost)) != null) {
                        Context context = STCPServerConn.mContext;
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        Editor editor = sp.edit();
                        editor.putString("iot_home_ipaddr", ip);
                        editor.commit();
                        STCPServerConn.this.mConn.addServerAddress(ip, this.mPort);
                        return;
                    } else if (STCPServerConn.this.mConn.isApMode()) {
                        return;
                    } else {
                        try {
                            // An interrupt is only logged; the loop keeps polling.
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
