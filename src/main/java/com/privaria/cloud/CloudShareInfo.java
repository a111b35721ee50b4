/*
 * Holds one device-share record and builds it from a flat JSON object whose keys match the field
 * names, with a getter and setter for each field.
 */
package com.privaria.cloud;

import org.json.JSONObject;

public class CloudShareInfo {

    private String friendname;
    private String frienduuid;
    private String devicesn;
    private String deviceid;
    private int time;
    private int type;
    private String friendimg;
    /**
     * Read with optLong, unlike time and type, which are read as int.
     */
    private long msgidx;

    /**
     * Unlike the message parsers, this reads every key from the top level with no nested content.
     * Missing keys give 0 or empty strings, so null is returned only when jso itself is null and
     * the first optString throws.
     */
    public static CloudShareInfo fromJson(JSONObject jso) {
        try {
            CloudShareInfo devInfo = new CloudShareInfo();
            devInfo.friendname = jso.optString("friendname");
            devInfo.frienduuid = jso.optString("frienduuid");
            devInfo.devicesn = jso.optString("devicesn");
            devInfo.deviceid = jso.optString("deviceid");
            devInfo.time = jso.optInt("time");
            devInfo.type = jso.optInt("type");
            devInfo.friendimg = jso.optString("friendimg");
            devInfo.msgidx = jso.optLong("msgidx");

            return devInfo;
        } catch (Exception e) {
            return null;
        }
    }

    public String getDeviceid() {
        return deviceid;
    }

    public String getDevicesn() {
        return devicesn;
    }

    public String getFriendimg() {
        return friendimg;
    }

    public String getFriendname() {
        return friendname;
    }

    public String getFrienduuid() {
        return frienduuid;
    }

    public long getMsgidx() {
        return msgidx;
    }

    public int getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public void setDevicesn(String devicesn) {
        this.devicesn = devicesn;
    }

    public void setFriendimg(String friendimg) {
        this.friendimg = friendimg;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }

    public void setFrienduuid(String frienduuid) {
        this.frienduuid = frienduuid;
    }

    public void setMsgidx(long msgidx) {
        this.msgidx = msgidx;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }
}
