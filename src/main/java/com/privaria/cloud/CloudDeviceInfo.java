/*
 * Represents one bound device as parsed from cloud JSON, and answers capability questions from its
 * category string, firmware number and platfeature string. Static helpers merge status and
 * low-battery updates into a device list by deviceid and hand the result to the current user's
 * DeviceBindingDao from CloudConfig, so CloudConfig.initialize must run first. init starts an
 * asynchronous fetch of serial-number prefixes. Until that fetch succeeds, the shared prefix array
 * is empty and isSupportWokeMode depends only on the flag bit. The array is swapped and read under
 * one lock.
 */
package com.privaria.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.privaria.database.DeviceBindingDao;
import com.privaria.utils.HttpManager;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudDeviceInfo implements Serializable {
    private static final String TAG = "VEyes_CloudDeviceInfo";
    public static final int sLowBattery = 20;
    public static final String CAT_BatCam = "batcam";
    public static final String CAT_DoorBell = "doorbell";
    public static final String CAT_Lock = "lock";
    public static final String CAT_PanoCam = "panocam";

    /**
     * updateDeviceList writes 0, the offline value, into every device other than the AP one.
     */
    public static int DEVICE_STATUS_OFFLINE = 0;
    public static int DEVICE_STATUS_ONLINE = 1;
    public static int DEVICE_STATUS_SUSPEND = 2;
    public static int DEVICE_STATUS_UPGRADE_PREPARING = 10;
    public static int DEVICE_STATUS_UPGRADING_ERROR = 11;
    public static int DEVICE_STATUS_UPGRADING = 12;
    public static int DEVICE_STATUS_UPGRADING_OK = 13;

    public static final int USER_TYPE_NORMAL = 0;
    public static final int USER_TYPE_ADMIN = 1;

    /**
     * Each HW_MODULE and FEATURE value here is a single bit, so several can be ORed into one mask.
     * FEATURE bits are tested against the number that isFeatureSupportEx parses out of
     * platfeature.
     */
    public static final int HW_MODULE_LOCK = 1; //电子锁硬件
    public static final int HW_MODULE_AUDIO = 2; //音频硬件
    public static final int HW_MODULE_CAMERA = 4; //摄像头硬件
    public static final int HW_MODULE_WIFI = 8; //WiFi硬件

    /**
     * 没有E屏
     */
    public static final int FEATURE_NO_PREVIEW_RESOLUTION = 1;
    /**
     * 没有阈值
     */
    public static final int FEATURE_NO_IR_THRESHOLD = 2;
    /**
     * 不显示语言设置
     */
    public static final int FEATURE_NO_CONFIG_LANGUAGE = 4;
    /**
     * 没有WOWL功能
     */
    public static final int FEATURE_NO_WAKEUP_WIFI = 8;
    /**
     * 实时音视频
     */
    public static final int FEATURE_SUPPORT_REALTIME_P2P = 16;
    /**
     * 支持上报PIR分钟级数据
     */
    public static final int FEATURE_SUPPORT_PIR_REPORT_MINUTE = 32;

    /**
     * APP不设置休眠,休眠静态标志
     */
    public static final int DEVFLAG_SUSPEND_OFF = 32;

    /**
     * APP关WIFI,进入休眠
     */
    public static final int DEVFLAG_SET_WIFI_DISCONNECT_MODE = 128;

    /**
     * 没有PIR模组
     */
    public static final int FEATURE_NO_PIR = 128;
    /**
     * 人脸识别
     */
    public static final int FEATURE_SUPPORT_FACE = 256;
    /**
     * 电子锁关wifi
     */
    public static final int FEATURE_WIFI_POWEROFF = 512;
    /**
     * 电子锁2.0
     */
    public static final int FEATURE_LOCK_V2 = 1024;
    /**
     * 普通密码永久有效
     */
    public static final int FEATURE_NORMAL_PWD_FOREVER = 2048;
    /**
     * 没有防撬防拆
     */
    public static final int FEATURE_NO_TAMPER = 4096;
    /**
     * 数字静脉识别
     */
    public static final int FEATURE_DIGITAL_VEIN = 8192;
    /**
     * 支持sleep防抖
     */
    public static final int FEATURE_ALLOW_ACTIVIE_MODE = 0x10000;
    /**
     * 可视门铃远程开锁
     */
    public static final int FEATURE_DOORBELL_OPEN_DOOR = 0x20000;
    /**
     * 手掌识别
     */
    public static final int FEATURE_SUPPORT_HANDPRINT = 0x40000;
    /**
     * 可见光摄像头
     */
    public static final int FEATURE_ONLY_CAMERA = 0x8000;
    /**
     * 毫米波雷达
     */
    public static final int FEATURE_SUPPORT_RADAR = 0x4000;
    /**
     * 双摄像头
     */
    public static final int FEATURE_DOUBLE_CAMERA = 0x80000;

    /**
     * 特征码前缀
     */
    public static final int FEATURE_PREFIX_FLAG = 0;

    public int status;
    public String serialnum;
    public String ap_ssid;
    public String ap_ip;
    public boolean apmode;
    public int firmware;
    public int mcuVer;
    public int lockVer;
    public String platfeature;
    public String module;
    public int usertype;
    /**
     * The constructor sets this to -1 and fromJson does not read it, so parsed devices keep -1
     * until updateLowBatt sets it to 0.
     */
    public int battery;
    public int updatetime;
    public int lasttime;
    public int lastlowbatt;
    public int percent;
    public int loginreason;

    public String macaddress;
    public String manufacture;

    public String deviceid;
    public String devicename;
    public String cat;
    public int expiretime;
    public int disable;
    public int workmode;
    public String prodname;
    /**
     * updateStatus and updateLowBatt set this to true on each entry they patch; the methods here
     * never set it back to false.
     */
    public boolean refresh;
    /**
     * Starts empty and is replaced as a whole by setSupportWorkModeSerialNums, never changed in
     * place, so a clone already handed out is unaffected by a later swap.
     */
    private static String[] supportWorkModeSerialNums = new String[0];
    /**
     * Guards both reads and writes of the prefix array, because the HTTP callback can run on a
     * different thread from the callers of isSupportWokeMode.
     */
    private static Object mSupportWorkModeSerialNumsLock = new Object();

    public CloudDeviceInfo() {
        this.apmode = false;
        this.battery = -1;
    }

    /**
     * Returns at once; the prefix list fills in only when the HTTP callback arrives.
     */
    public static void init() {
        ayncRequestSupportWorkModeSerialNums();
    }

    private static void ayncRequestSupportWorkModeSerialNums() {
        JSONObject obj = new JSONObject();
        try {
            // The request carries the current time in milliseconds inside a JSON object that is
            // appended to the query string.
            obj.put("time", (new Date()).getTime());
        } catch (JSONException e3) {
            e3.printStackTrace();
        }

        String instUrl = "https://iot-api.vendor-cloud.example/admin/api/?d=switchsuspendsns" + obj.toString();
        HttpManager.getInstance().getAsync(instUrl, new HttpManager.ResponseListener() {
            @Override
            public void onHttpResponse(String sResponse) {
                // A null response leaves the previous prefix list in place.
                if (sResponse != null) {
                    try {
                        JSONObject obj = new JSONObject(sResponse);
                        // optInt returns 0 when "ret" is missing, so a reply without it counts as
                        // success as long as "sns" holds entries.
                        int result = obj.optInt("ret");
                        JSONArray jSerialNumArray = obj.optJSONArray("sns");
                        if (result == 0 && jSerialNumArray != null && jSerialNumArray.length() > 0) {
                            String[] snArray = new String[jSerialNumArray.length()];
                            for (int i = 0; i < jSerialNumArray.length(); i++) {
                                // The cast throws if any element is not a string. The catch below
                                // then logs it and the old list survives, so a reply is never
                                // partly applied.
                                snArray[i] = (String) jSerialNumArray.get(i);
                            }
                            setSupportWorkModeSerialNums(snArray);
                        }
                    } catch (Exception e1) {
                        Log.e(TAG, "ayncRequestSupportWorkModeSerialNums failed: " + e1.getMessage());
                    }
                }
            }
        });
    }

    public boolean isForceRelayInP2PMode() {
        // These cut-offs mirror isSupportRealtimeVoice. A battery camera on firmware 124 is forced
        // to relay and gets realtime voice only in AP mode, while on 125 it is not forced to relay
        // and gets voice.
        if (isBatCam() && getFirmware() < 125) {
            return true;
        }
        if (isDoorBell() && getFirmware() < 120) {
            return true;
        }
        if (isPano()) {
            return true;
        }
        return false;
    }

    public boolean isSupportOssline() {
        // Only battery cameras and doorbells from firmware 137 upward qualify; every other
        // category ends up false.
        if (isBatCam() && getFirmware() >= 137) {
            return true;
        }
        if (isDoorBell() && getFirmware() >= 137) {
            return true;
        }
        if (isPano()) {
            return false;
        }
        if (isApBox()) {
        }
        return false;
    }

    public boolean isSupportRealtimeVoice() {
        // AP mode enables voice on a battery camera whatever its firmware. Locks always qualify,
        // and panoramic cameras need firmware 38 or higher.
        if (isBatCam() && (getFirmware() >= 125 || apmode)) {
            return true;
        }
        if (isDoorBell() && getFirmware() >= 120) {
            return true;
        }

        if (isPano() && getFirmware() >= 38) {
            return true;
        }

        if (isLock()) {
            return true;
        }

        return false;
    }

    /**
     * 是否支持wifi被动模式
     *
     * @return
     */
    public boolean isSupportWifiPassiveMod() {
        // A device advertising FEATURE_WIFI_POWEROFF never uses passive mode. Otherwise the
        // firmware threshold is 110 when platfeature contains "mt7682" and 182 for any other
        // platform. For example, an mt7682 device on firmware 115 without that bit returns true.
        if (isFeatureSupport(CloudDeviceInfo.FEATURE_WIFI_POWEROFF)) {
            return false;
        } else {
            if (platfeature != null && platfeature.contains("mt7682")) {
                if (!isFeatureSupport(CloudDeviceInfo.FEATURE_WIFI_POWEROFF) && this.firmware >= 110) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (firmware >= 182) {
                    return true;
                }
                return false;

            }
        }
    }

    /**
     * 是否管理员
     *
     * @return
     */
    public boolean isAdminUser() {
        return getUsertype() == CloudDeviceInfo.USER_TYPE_ADMIN;
    }

    /**
     * 是否是电子锁
     *
     * @return
     */
    public boolean isLock() {
        return CAT_Lock.equals(cat);
    }

    /**
     * 是否是摇头机
     *
     * @return
     */
    public boolean isPano() {
        return CAT_PanoCam.equals(cat);
    }

    /**
     * 是否是门铃
     *
     * @return
     */
    public boolean isDoorBell() {
        return CAT_DoorBell.equals(cat);
    }

    /**
     * 是否是电池供电类型
     *
     * @return
     */
    public boolean isBatCam() {
        return CAT_BatCam.equals(cat);
    }

    /**
     * 是否是Apbox的设备
     *
     * @return
     */
    public boolean isApBox() {
        return "apbox".equals(cat);
    }

    /**
     * 是否支持电池
     *
     * @return
     */
    public boolean hasBattery() {
        // A device with no category and firmware 103 or lower is assumed to have a battery;
        // otherwise only the battery-camera, doorbell and lock categories count.
        if (TextUtils.isEmpty(cat) && firmware <= 103) {
            return true;
        }
        return cat != null && (cat.equals(CAT_BatCam) || cat.equals(CAT_DoorBell) || cat.equals(CAT_Lock));
    }

    /**
     * 是否支持TF卡
     *
     * @return
     */
    public boolean hasSDCard() {
        // Doorbells have a card slot unless their module equals the one excluded string. Locks
        // have none, and every other category, including an empty one or apbox, returns true.
        if (isBatCam()) {
            return true;
        }
        if (isPano()) {
            return true;
        }

        if (isDoorBell()) {
            return !getModule().equals("VH820 M01");
        }

        return !isLock();
    }

    /**
     * 设备支持从手机本地OTA
     *
     * @return
     */
    public boolean isDeviceSupportOTAFromPhone() {
        return true;
    }

    public boolean isFeatureSupport(int feature) {
        return isFeatureSupportEx(feature, platfeature);
    }

    /**
     * 支持单独传入
     *
     * @param feature
     * @return
     */
    public static boolean isFeatureSupportEx(int feature, String platfeature) {
        // The prefix flag is 0, and 0 ANDed with any mask is 0, so this case instead tests only
        // for the "mt7682" marker.
        if (feature == FEATURE_PREFIX_FLAG) {
            if (platfeature != null && platfeature.contains("mt7682")) {
                return true;
            } else {
                return false;
            }
        }

        if (platfeature != null && platfeature.contains("mt7682")) {
            // The offset skips the six characters of the marker plus one separator, and the rest
            // is parsed as a decimal mask. For example, "mt7682_1040" gives 1040 = 1024 + 16, so
            // FEATURE_LOCK_V2 and FEATURE_SUPPORT_REALTIME_P2P are true and FEATURE_NO_PIR (128)
            // is false.
            String elementstr = platfeature.substring(platfeature.indexOf("mt7682") + 6 + 1);
            int elementflags = Integer.parseInt(elementstr);
            return (elementflags & feature) == 0 ? false : true;
        } else {
            return false;
        }
    }

    public static boolean isSupportWokeMode(int status, String serialNum) {
        // Bit 32 of the passed status is enough on its own; otherwise the serial must start with
        // one of the fetched prefixes. For example, with prefixes {"AB"}, serial "AB1234" and
        // status 1 returns true.
        if ((status & CloudDeviceInfo.DEVFLAG_SUSPEND_OFF) != 0) {
            return true;
        }

        if (serialNum != null) {
            String[] serialArray = getSupportWorkModeSerialNums();
            for (int i = 0; i < serialArray.length; i++) {
                if (serialNum.startsWith(serialArray[i])) {
                    return true;
                }
            }
        }

        return false;
    }

    private static String[] getSupportWorkModeSerialNums() {
        synchronized (mSupportWorkModeSerialNumsLock) {
            // Returning a clone lets the loop in isSupportWokeMode run on a fixed snapshot outside
            // the lock.
            return supportWorkModeSerialNums.clone();
        }
    }

    private static void setSupportWorkModeSerialNums(String[] serialArray) {
        synchronized (mSupportWorkModeSerialNumsLock) {
            supportWorkModeSerialNums = serialArray;
        }
    }

    @Override
    public String toString() {
        // The identity-hash prefix tells apart log lines of distinct objects whose fields are
        // equal.
        return "@" + Integer.toHexString(hashCode())
                + ">> id:" + deviceid
                + ", serial:" + serialnum + ", status:" + status
                + ", apmode:" + apmode + ", firmware:" + firmware
                + ", mcuVer:" + mcuVer
                + ", lockVer:" + lockVer
                + ", mac:" + macaddress + ", module:" + module
                + ", manufacture:" + manufacture
                + ", updatetime:" + updatetime + ", usertype:" + usertype
                + ", battery:" + this.battery + ", percent:" + percent
                + ", lasttime:" + lasttime
                + ", lastlowbatt:" + lastlowbatt
                + ", loginreason:" + loginreason
                + ", expiretime:" + expiretime
                + ", disable:" + disable;
    }

    public int getLoginreason() {
        return loginreason;
    }

    public void setAp_ip(String ap_ip) {
        this.ap_ip = ap_ip;
    }

    public void setAp_ssid(String ap_ssid) {
        this.ap_ssid = ap_ssid;
    }

    public String getAp_ip() {
        return this.ap_ip;
    }

    public String getAp_ssid() {
        return this.ap_ssid;
    }

    public String getCat() {
        return this.cat;
    }

    public int getFirmware() {
        return this.firmware;
    }

    public String getMacaddress() {
        return this.macaddress;
    }

    public int getMCUVersion() {
        return this.mcuVer;
    }

    public int getLockVersion() {
        return this.lockVer;
    }

    public String getPlatFeature() {
        return this.platfeature;
    }

    public String getManufacture() {
        return this.manufacture;
    }

    public String getModule() {
        return this.module;
    }

    public String getDeviceid() {
        return this.deviceid;
    }

    public String getSerialnum() {
        return this.serialnum;
    }

    public int getStatus() {
        return this.status;
    }

    public int getUpdatetime() {
        return this.updatetime;
    }

    public int getUsertype() {
        return this.usertype;
    }

    public String getDevicename() {
        return this.devicename;
    }

    public int getExpiretime() {
        return this.expiretime;
    }

    public int getDisable() {
        return disable;
    }

    public String getProdname() {
        return this.prodname;
    }

    public int getWorkmode() {
        return workmode;
    }

    public int getBattery() {
        return battery;
    }

    public int getPercent() {
        return percent;
    }

    public int getLasttime() {
        return lasttime;
    }

    public int getLastlowbatt() {
        return lastlowbatt;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicename(String devicename) {
        this.devicename = devicename;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public void setLastlowbatt(int lastlowbatt) {
        this.lastlowbatt = lastlowbatt;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setStatus(int state) {
        this.status = state;
    }

    public void setWorkmode(int workmode) {
        this.workmode = workmode;
    }

    /**
     * The opt getters turn absent string keys into "" and absent numbers into 0 instead of
     * failing, so the result is null only if something inside throws. Short JSON keys map to
     * longer field names, for example "sn" to serialnum and "plat" to platfeature.
     */
    public static CloudDeviceInfo fromJson(JSONObject obj) {
        CloudDeviceInfo info;
        try {
            info = new CloudDeviceInfo();

            info.deviceid = obj.optString("deviceid");
            info.serialnum = obj.optString("sn");
            info.macaddress = obj.optString("mac");
            info.module = obj.optString("mod");
            info.manufacture = obj.optString("man");
            info.devicename = obj.optString("dname");
            info.firmware = obj.optInt("fw");
            info.updatetime = obj.optInt("updatetime");
            info.status = obj.optInt("status");
            info.usertype = obj.optInt("usertype");
            info.percent = obj.optInt("percent");
            info.mcuVer = obj.optInt("mcu");
            info.lockVer = obj.optInt("lock");

            // 电池电量高低部分
            info.lasttime = obj.optInt("time");
            info.lastlowbatt = obj.optInt("lastlowbatt");
            info.loginreason = obj.optInt("loginreason");
            info.cat = obj.optString("cat");

            info.ap_ssid = obj.optString("ap_ssid");
            info.ap_ip = obj.optString("ap_ip");

            info.expiretime = obj.optInt("expiretime");
            info.disable = obj.optInt("disable");

            info.workmode = obj.optInt("workmode");
            info.prodname = obj.optString("prod");
            info.platfeature = obj.optString("plat");

            //AP
            if (obj.optInt("AP", 0) == 1) {
                info.apmode = true;
            }

        } catch (Exception e) {
            return null;
        }
        return info;
    }

    // reads only deviceid, status, time, loginreason and AP
    public static CloudDeviceInfo fromJsonStatus (JSONObject obj) {
        // Fields this skips keep the constructor defaults: strings such as cat stay null, and
        // battery stays -1.
        CloudDeviceInfo info;
        try {
            info = new CloudDeviceInfo();

            info.deviceid = obj.optString("deviceid");
            info.status = obj.optInt("status");

            // 电池电量高低部分
            info.lasttime = obj.optInt("time");
            info.loginreason = obj.optInt("loginreason");

            //AP
            if (obj.optInt("AP", 0) == 1) {
                info.apmode = true;
            }
        } catch (Exception e) {
            return null;
        }
        return info;
    }

    /**
     * The entry whose deviceid equals the AP device's is put into AP mode, and every other entry
     * is set to offline with apmode off. If no entry matched, the AP device itself is appended, so
     * after the call the AP device is represented in the list.
     */
    public static void updateDeviceList(List<CloudDeviceInfo> cloudDevices, CloudDeviceInfo apDevice) {
        boolean bAddToList = true;
        for (CloudDeviceInfo deviceInfo : cloudDevices) {
            if (deviceInfo.deviceid.equals(apDevice.deviceid)) {
                bAddToList = false;
                deviceInfo.apmode = true;
                // The name from STCPServerConn.getAPName replaces the device name only when it is
                // non-empty, both here and for an appended device.
                String wifiname = STCPServerConn.getAPName();

                if (!TextUtils.isEmpty(wifiname)) {
                    deviceInfo.setDevicename(wifiname);
                }
            } else {
                deviceInfo.apmode = false;
                deviceInfo.status = 0;  // Force other wifi-devices to offline
            }
        }
        if (bAddToList) {
            apDevice.apmode = true;
            String wifiname = STCPServerConn.getAPName();

            if (!TextUtils.isEmpty(wifiname)) {
                apDevice.setDevicename(wifiname);
            }
            cloudDevices.add(apDevice);
        }
    }

    public static void updateStatus(List<CloudDeviceInfo> devlist, List<CloudDeviceInfo> statuslist) {
        // Both lists go to the store first, and the in-memory list is patched afterwards. This
        // requires CloudConfig.initialize to have run, since getCloudStorage throws otherwise.
        DeviceBindingDao dao = CloudConfig.getCloudStorage();
        dao.updateDevices(devlist, statuslist);

        boolean changed = false;
        for (CloudDeviceInfo cdi : statuslist) {
            for (CloudDeviceInfo camera : devlist) {
                // Matching is by deviceid and stops at the first hit, so if devlist has duplicate
                // ids only the first entry is updated. Devices absent from statuslist keep their
                // values.
                if (camera.deviceid.equals(cdi.deviceid)) {
                    if (!changed && (camera.status != cdi.status || camera.lasttime != cdi.lasttime)) {
                        changed = true;
                    }
                    camera.status = cdi.status;
                    camera.lasttime = cdi.lasttime;
                    camera.loginreason = cdi.loginreason;
                    camera.refresh = true;
                    break;
                }
            }
        }
    }

    public static void updateLowBatt(List<CloudDeviceInfo> devlist, List<CloudMsgInfo.MsgContent> lastlowbattlist) {
        boolean changed = false;
        // Each low-battery message whose deviceid is in devlist writes its time into lastlowbatt
        // and drops battery to 0 for the first matching device.
        for (CloudMsgInfo.MsgContent cdi : lastlowbattlist) {
            for (CloudDeviceInfo camera : devlist) {
                if (camera.deviceid.equals(cdi.deviceid)) {
                    if (!changed && camera.lastlowbatt != cdi.time) {
                        changed = true;
                    }
                    camera.lastlowbatt = cdi.time;
                    camera.battery = 0;
                    camera.refresh = true;
                    break;
                }
            }
        }

        // The whole list is written back only if at least one lastlowbatt time differed. For
        // example, a device at lastlowbatt 100 that receives a message with time 100 is marked
        // refresh, but nothing is written.
        if (changed) {
            DeviceBindingDao dao = CloudConfig.getCloudStorage();
            dao.replaceAll(devlist);
        }
    }
}
