package com.privaria.cloud;

import android.content.Context;
import android.util.Log;

import com.privaria.R;
import com.privaria.utils.DebugConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the cloud connection (one STCPServerConn at a time) and builds every request the app sends
 * to the cloud. A request is one JSON object with "f" naming the function; a command for a device
 * goes as {"f":"relay","peer":deviceid,"msg":command,...} and the device answers with a relay of
 * the same "msg". Replies are parsed by STCPServerConn and posted as CloudEvents.
 */
public class CloudUtil {
    private static final String TAG = "VEyes_CloudUtil";

    /**
     * Toast texts for the "ret" codes the cloud returns, filled by create.
     */
    public static final Map<Integer, String> mRetHintInfo = new HashMap<>();

    private static CloudUtil sInstance;

    private final Context mContext;
    /**
     * Null while no connection has been started and after stopConn.
     */
    private volatile STCPServerConn mConn;
    private long mReqId = 0;

    private CloudUtil(Context ctx) {
        mContext = ctx;
    }

    /**
     * Called once by MainActivity.onCreate; later calls keep the existing instance and its
     * connection.
     */
    public static void create(Context ctx) {
        if (sInstance != null) {
            return;
        }
        Context context = ctx.getApplicationContext();
        mRetHintInfo.put(0, context.getString(R.string.err_ok));
        mRetHintInfo.put(400, context.getString(R.string.err_bad_request));
        mRetHintInfo.put(404, context.getString(R.string.err_http_404));
        mRetHintInfo.put(500, context.getString(R.string.err_server_error));
        mRetHintInfo.put(501, context.getString(R.string.err_unmatch_protocol));
        mRetHintInfo.put(513, context.getString(R.string.err_duplicate_bond));
        mRetHintInfo.put(514, context.getString(R.string.err_device_count_overflow));
        mRetHintInfo.put(520, context.getString(R.string.err_duplicate_playback));
        sInstance = new CloudUtil(context);
        // the list of serial numbers that support the work mode switch is fetched once per process
        CloudDeviceInfo.init();
    }

    /**
     * Null until create has run.
     */
    public static CloudUtil getInstance() {
        return sInstance;
    }

    // ---------------------------------------------------------------- connection

    /**
     * Starts a connection unless one is running. Connection events arrive as CloudEvents 16, 2, 5
     * and 31; on connect STCPServerConn logs in by itself.
     */
    public void startConn() {
        if (mConn != null) {
            return;
        }
        STCPServerConn conn = new STCPServerConn();
        conn.init(mContext);
        mConn = conn;
        conn.start();
    }

    public void stopConn() {
        STCPServerConn conn = mConn;
        mConn = null;
        if (conn != null) {
            conn.stop();
            conn.destroy();
        }
    }

    public STCPServerConn getSTCPConn() {
        return mConn;
    }

    public boolean isApMode() {
        STCPServerConn conn = mConn;
        return conn != null && conn.isApMode();
    }

    public boolean isDestroy() {
        STCPServerConn conn = mConn;
        return conn == null || conn.isDestroy();
    }

    public void enableRTPSession(String userid, boolean hasOldP2PDevice) {
        STCPServerConn conn = mConn;
        if (conn != null) {
            conn.enableRTPSession(userid, hasOldP2PDevice);
        }
    }

    /**
     * Null without a connection.
     */
    public STCPServerConn.P2PInfo getLocalInfo() {
        STCPServerConn conn = mConn;
        return conn == null ? null : conn.getLocalInfo();
    }

    /**
     * Null without a connection or before the first p2pstat.
     */
    public STCPServerConn.P2PInfo getPeerInfo() {
        STCPServerConn conn = mConn;
        return conn == null ? null : conn.getPeerInfo();
    }

    public String dumpMessage() {
        STCPServerConn conn = mConn;
        return conn == null ? "" : conn.dumpMessage();
    }

    /**
     * Reason 0 is shown as "normal" by the caller; the codes of the other reasons are not named
     * anywhere in the app.
     */
    public String getLoginReasonMsg(int reason) {
        return "unknown";
    }

    /**
     * Sent on every keep-alive tick of the client; the server answers {"f":"k"}.
     */
    public void clientKeepAlive() {
        send(request("k"));
    }

    // ---------------------------------------------------------------- account

    /**
     * The server answers "login" and then pushes bondlist (newer than bondupdatetime),
     * devicestatus and msglist (after maxmsg).
     */
    public void userLogin(CloudConfig.LoginUser user, String token, String pushtoken, String key,
                          long bondupdatetime, long maxmsg, boolean loginFailed) {
        send(request("login", "unionid", user.unionid, "openid", user.openid, "nickname", user.nickname,
                "imageurl", user.imageurl, "passwd", user.password, "appname", user.appname,
                "token", token, "pushtoken", pushtoken, "key", key, "bondupdatetime", bondupdatetime,
                "maxmsg", maxmsg, "loginfailed", loginFailed));
    }

    public void userLogout() {
        send(request("logout"));
    }

    public void setAccountCancel(String reason) {
        send(request("userunreg", "reason", reason));
    }

    public void pushTokenUpdate(CloudConfig.LoginUser user, String pushtoken) {
        send(request("pushtoken", "unionid", user.unionid, "pushtoken", pushtoken));
    }

    public void setWeChatPushEnable(boolean enable) {
        send(request("setmppushstatus", "wechatmppushenabled", enable));
    }

    // ---------------------------------------------------------------- devices

    public void getDeviceOnlineListReq() {
        send(request("deviceonlinelist"));
    }

    public void bondDeviceReq(String unionid, String nickname, String sn, String deviceid) {
        send(request("bond", "unionid", unionid, "nickname", nickname, "sn", sn, "deviceid", deviceid));
    }

    public void cancelBondDeviceReq(String unionid, String nickname, String sn, String deviceid) {
        send(request("unbond", "unionid", unionid, "nickname", nickname, "sn", sn, "deviceid", deviceid));
    }

    public void hostDeviceShareReq(String deviceid) {
        send(request("deviceshare", "deviceid", deviceid));
    }

    /**
     * Asks to be bound to a device shared by QR code or link. Returns the request id, or -1 when
     * the request could not be sent; the outcome arrives later as "bond".
     */
    public long clientDeviceShareReq(String t, String dstoken, String time, String deviceid) {
        long reqid;
        synchronized (this) {
            reqid = ++mReqId;
        }
        if (send(request("bond", "reqid", reqid, "t", t, "dstoken", dstoken, "time", time, "deviceid", deviceid)) < 0) {
            return -1;
        }
        return reqid;
    }

    /**
     * action 3 accepts the friend's share request, 1 rejects it.
     */
    public void hostConfirmDeviceShareReq(String deviceid, String frienduuid, int action, long msgidx) {
        send(request("bondconfirm", "deviceid", deviceid, "frienduuid", frienduuid, "action", action, "msgidx", msgidx));
    }

    /**
     * The users a device is shared with come back as "friendlist" (event 12).
     */
    public void getFriendListReq(String deviceid) {
        send(request("friendlist", "deviceid", deviceid));
    }

    /**
     * Stops sharing the device with one user; confirmed by "frienddelete" (event 13).
     */
    public void deleteFriendReq(String deviceid, String frienduuid) {
        send(request("frienddelete", "deviceid", deviceid, "frienduuid", frienduuid));
    }

    public void deviceNickSet(String deviceid, String nick) {
        send(request("deviceupdate", "deviceid", deviceid, "nick", nick));
    }

    public void setDeviceFlag(String deviceid, int mask, int value) {
        send(request("setdeviceflag", "deviceid", deviceid, "mask", mask, "value", value));
    }

    /**
     * Asks the cloud to wake the device for secs seconds; its state comes back as devicestatus.
     */
    public void wakeup(String deviceid, String userid, int secs, String platfeature) {
        send(request("wakeup", "deviceid", deviceid, "userid", userid, "duration", secs, "plat", platfeature));
    }

    /**
     * deviceid "" means every device; from/to limit by time (seconds) when the list is empty.
     */
    public void msgDelete(String deviceid, boolean keepLocal, long[] msgidx, long from, long to) {
        JSONArray list = new JSONArray();
        for (long idx : msgidx) {
            list.put(idx);
        }
        send(request("msgdelete", "deviceid", deviceid, "keeplocal", keepLocal, "list", list, "from", from, "to", to));
    }

    public void deviceUpgrade(String deviceid, String url, String url2, int version) {
        send(request("deviceupgrade", "deviceid", deviceid, "url", url, "url2", url2, "version", version));
    }

    public void getDeviceInfo(String deviceid) {
        send(relay(deviceid, "getdevinfo"));
    }

    public void getBattery(String deviceid, int lastPercent, boolean live) {
        send(relay(deviceid, "getbattery", "percent", lastPercent, "live", live));
    }

    public void factoryReset(String deviceid) {
        send(relay(deviceid, "factoryreset"));
    }

    // ---------------------------------------------------------------- lock

    public void openLock(String deviceid, String nickname, String pwd) {
        send(relay(deviceid, "su-openlock", "nickname", nickname, "pwd", pwd));
    }

    public void lockDoor(String deviceid) {
        send(relay(deviceid, "su-lockdoor"));
    }

    public void pwdupdate(String deviceid, String oldPwd, String newPwd) {
        send(relay(deviceid, "su-lockpwd", "oldpwd", oldPwd, "newpwd", newPwd));
    }

    public void pwdupdate(String deviceid, String oldPwd, String newPwd, int type) {
        send(relay(deviceid, "su-lockpwd", "oldpwd", oldPwd, "newpwd", newPwd, "type", type));
    }

    public void setForcePd(String deviceid, String oldPwd, String newPwd) {
        send(relay(deviceid, "su-forcepwd", "oldpwd", oldPwd, "newpwd", newPwd));
    }

    /**
     * Both passwords null queries the list; a new password "" deletes the old one.
     */
    public void handleLockNormalPw(String deviceid, String oldPwd, String newPwd) {
        send(relay(deviceid, "su-normalpwds", "oldpwd", oldPwd, "newpwd", newPwd));
    }

    /**
     * action 0 deletes pwd, 1 sets it (or queries when pwd is null).
     */
    public void handleLockOneShotPw(String deviceid, String pwd, int action) {
        send(relay(deviceid, "su-oneshotpwd", "pwd", pwd, "action", action));
    }

    public void fingerlist(String deviceid) {
        send(relay(deviceid, "su-fingerlist"));
    }

    public void handlist(String deviceid) {
        send(relay(deviceid, "su-handlist"));
    }

    public void facelist(String deviceid) {
        send(relay(deviceid, "su-facelist"));
    }

    public void getCardList(String deviceid) {
        send(relay(deviceid, "su-cardlist"));
    }

    /**
     * id -1 enrolls a new finger, otherwise renames finger id.
     */
    public void fingerupdate(String deviceid, String name, int id) {
        send(relay(deviceid, "su-fingeradd", "name", name, "id", id));
    }

    public void handupdate(String deviceid, String name, int id) {
        send(relay(deviceid, "su-handadd", "name", name, "id", id));
    }

    public void faceupdate(String deviceid, String name, int id) {
        send(relay(deviceid, "su-faceadd", "name", name, "id", id));
    }

    public void fingerdel(String deviceid, int id) {
        send(relay(deviceid, "su-fingerdel", "id", id));
    }

    public void handdel(String deviceid, int id) {
        send(relay(deviceid, "su-handdel", "id", id));
    }

    public void facedel(String deviceid, int id) {
        send(relay(deviceid, "su-facedel", "id", id));
    }

    public void cardUpdate(String deviceid, String name) {
        send(relay(deviceid, "su-cardadd", "name", name));
    }

    public void cardRename(String deviceid, String name, int idx) {
        send(relay(deviceid, "su-cardrename", "name", name, "idx", idx));
    }

    public void cardDel(String deviceid, String cardInfo, int idx) {
        send(relay(deviceid, "su-carddel", "card", cardInfo, "idx", idx));
    }

    // ---------------------------------------------------------------- camera settings
    // No command is acknowledged; the settings screen reads getdevinfo again. Each parameter
    // carries the getdevinfo key it changes.

    public void setAudio(String deviceid, int level) {
        send(relay(deviceid, "setaudiolevel", "audio_level", level));
    }

    /**
     * Device flag bit 1 set means audio off.
     */
    public void setAudio(String deviceid, boolean on) {
        send(relay(deviceid, "setflags", "mask", 1, "flags", on ? 0 : 1));
    }

    public void setLedRed(String deviceid, boolean on) {
        send(relay(deviceid, "setflags", "mask", 2, "flags", on ? 2 : 0));
    }

    public void setLedGreen(String deviceid, boolean on) {
        send(relay(deviceid, "setflags", "mask", 4, "flags", on ? 4 : 0));
    }

    /**
     * Device flag bit 0x10 set means all-day recording off.
     */
    public void setPanoAllDayRecord(String deviceid, boolean on) {
        send(relay(deviceid, "setflags", "mask", 16, "flags", on ? 0 : 16));
    }

    /**
     * Takes effect after the device reboots.
     */
    public void setP2P(String deviceid, int value) {
        send(relay(deviceid, "setdebugflags", "mask", 1, "debugflags", value));
    }

    public void setDingDongVolume(String deviceid, int volume) {
        send(relay(deviceid, "setdingdongvol", "dingdongvol", volume));
    }

    /**
     * minutes east of UTC, negative for west.
     */
    public void setTimeZone(String deviceid, int minutes) {
        send(relay(deviceid, "settimezone", "zone", minutes));
    }

    public void setTamper(String deviceid, boolean on) {
        send(relay(deviceid, "settamper", "tamper", on ? 1 : 0));
    }

    public void setApNonSuspend(String deviceid, int value) {
        send(relay(deviceid, "setapnonsuspend", "apnonsuspend", value));
    }

    public void setWorkMode(String deviceid, int mode) {
        send(relay(deviceid, "setworkmode", "workmode", mode));
    }

    public void setAlarmPirReportIntervalEx(String deviceid, int cmd, String value) {
        send(relay(deviceid, "setpirex", "cmd", cmd, "value", value));
    }

    public void setAlarmPirReportInterval(String deviceid, int interval) {
        send(relay(deviceid, "setpirinterval", "pirinterval", interval));
    }

    public void setAlarmPirBasedVerAbove162(String deviceid, int value) {
        send(relay(deviceid, "setnewpir", "newpir", value));
    }

    public void setPirPeriod(String deviceid, String period) {
        send(relay(deviceid, "setpirperiod", "pirperiod", period));
    }

    public void setAlarmPir(String deviceid, int value) {
        send(relay(deviceid, "setpir", "pir", value));
    }

    public void setAlarmDuration(String deviceid, int duration) {
        send(relay(deviceid, "setpirclip", "pirclip", duration));
    }

    public void setAlarmDuration(String deviceid, int duration, boolean enableCloud) {
        send(relay(deviceid, "setpirclip", "pirclip", duration, "enablecloud", enableCloud ? 1 : 0));
    }

    public void setAlarmSiren(String deviceid, int siren) {
        send(relay(deviceid, "setpirsiren", "pirsiren", siren));
    }

    /**
     * realtime is set by the live view's IR button, which switches IR at once.
     */
    public void setIRThreshold(String deviceid, int threshold, boolean realtime) {
        send(relay(deviceid, "setirthrd", "irthrd", threshold, "realtime", realtime));
    }

    public void setLanguage(String deviceid, String code, String gender) {
        send(relay(deviceid, "setlanguage", "language", code, "gender", gender));
    }

    public void setLanguageVolume(String deviceid, int gain) {
        send(relay(deviceid, "setgain", "gain", gain));
    }

    public void setRegion(String deviceid, String region) {
        send(relay(deviceid, "setregion", "region", region));
    }

    public void setDingDongRing(String deviceid, int index) {
        send(relay(deviceid, "setdingdong", "dingdongidx", index));
    }

    public void setOSSLine(String deviceid, int line) {
        send(relay(deviceid, "setnetline", "netline", line));
    }

    public void setLockInterval(String deviceid, int ms) {
        send(relay(deviceid, "setautolock", "autolockms", ms));
    }

    public void setOpenPush(String deviceid, int value) {
        send(relay(deviceid, "su-openpush", "openpush", value));
    }

    public void setOpenPushShot(String deviceid, int value) {
        send(relay(deviceid, "su-openpushshot", "openpushshot", value));
    }

    public void setApInfo(String deviceid, String ssid, String pwd) {
        send(relay(deviceid, "setapinfo", "ssid", ssid, "pwd", pwd));
    }

    public void setApStationInfo(String deviceid, String ssid, String pwd) {
        send(relay(deviceid, "setstationinfo", "ssid", ssid, "pwd", pwd));
    }

    /**
     * sec is WPA, WPA2, WEP, NONE or UNKNOWN.
     */
    public void wifiSetting(String deviceid, String ssid, String pwd, String sec) {
        send(relay(deviceid, "setwifi", "ssid", ssid, "pwd", pwd, "sec", sec));
    }

    public void formatSD(String deviceid) {
        send(relay(deviceid, "formatsd"));
    }

    public void umountSD(String deviceid) {
        send(relay(deviceid, "unmountsd"));
    }

    // ---------------------------------------------------------------- live / av

    public void previewVideo(String deviceid, long start, int width, int height) {
        send(request("livestart", "deviceid", deviceid, "start", start, "width", width, "height", height));
    }

    /**
     * Plays back the recording from start (seconds).
     */
    public void previewVideo(String deviceid, long start) {
        send(request("livestart", "deviceid", deviceid, "start", start));
    }

    public void previewStop(String deviceid, long time) {
        send(request("livestop", "deviceid", deviceid, "time", time));
    }

    /**
     * on 1 starts the realtime p2p stream of camera camId, 0 stops it.
     */
    public void rtp2pVideo(int on, String deviceid, int camId, boolean speedup) {
        send(request("rtp2p", "deviceid", deviceid, "on", on, "camid", camId, "speedup", speedup));
    }

    public void switchReso(String deviceid, int width, int height) {
        send(relay(deviceid, "switchreso", "width", width, "height", height));
    }

    public void switchCamId(String deviceid, int camId) {
        send(relay(deviceid, "switchcam", "camid", camId));
    }

    /**
     * mode 0 answers the door ring with video, 1 with a picture, 2 hangs up.
     */
    public void answer(String deviceid, String userid, int mode) {
        send(relay(deviceid, "answer", "userid", userid, "mode", mode));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * {"f":func, key1:value1, ...}; a null value leaves its key out.
     */
    private static JSONObject request(String func, Object... keyValues) {
        JSONObject jso = new JSONObject();
        try {
            jso.put("f", func);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                jso.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }

    /**
     * {"f":"relay","peer":deviceid,"msg":msg, key1:value1, ...}
     */
    private static JSONObject relay(String deviceid, String msg, Object... keyValues) {
        JSONObject jso = request("relay", keyValues);
        try {
            jso.put("peer", deviceid);
            jso.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }

    /**
     * Returns the client's send result, or -1 when no connection is running.
     */
    private int send(JSONObject jso) {
        STCPServerConn conn = mConn;
        if (conn == null) {
            Log.w(TAG, "not connected, dropped: " + jso.optString("f") + " " + jso.optString("msg"));
            return -1;
        }
        if (DebugConfig.debugEnabled) {
            Log.w(TAG, "======>>>   send: " + jso);
        }
        return conn.send(jso.toString());
    }
}
