/*
 * Defines one mutable event value passed around the cloud layer: an int type from the constants
 * below, an optional int extra fixed at construction, and payload fields that the creator fills
 * through setters. The payload fields are device, friend and message lists, a URL, a result code,
 * a raw JSONObject and an AP-mode flag. Which payload matters depends on the type, and anything
 * not set stays null, 0 or false. Type and extra have no setters, so they can only be chosen
 * through a constructor.
 */
package com.privaria.cloud;

import java.util.ArrayList;

import org.json.JSONObject;

public class CloudEvent {

    /**
     * Event type codes run from 1 to 38 with 19 absent, then 50, 51, 60 and 100 to 102. The
     * numbers, not the declaration order, are what getType returns, so a new code must not reuse
     * any of these values.
     */
    public static final int LOGIN_TYPE = 1;
    public static final int CONNETED_TYPE = 2;
    public static final int GETBONDLIST_TYPE = 3;
    public static final int GETDEVICEURL_TYPE = 4;
    public static final int DISCONNETED_TYPE = 5;
    public static final int RELAY_TYPE = 6;
    public static final int LOGOUT_TYPE = 7;
    public static final int GETDEVICEONLINELIST_TYPE = 8;
    public static final int DEVICESHARE_TYPE = 9;
    public static final int MSGLIST_TYPE = 10;
    public static final int LOGIN_TOKEN_EXPIRED = 11;
    public static final int GETUSERLIST_TYPE = 12;
    public static final int DELETEUSER_TYPE = 13;
    public static final int BONDREQ_TYPE = 14;
    public static final int UPGRADEFIRMWARE_TYPE = 15;
    public static final int OPENNING_TYPE = 16;
    public static final int FCM_PUSHMSG_TYPE = 17;
    public static final int UPDATEDEVICE_TYPE = 18;
    public static final int GETDEVICESTATUS_TYPE = 20;
    public static final int NOTIFYLOWBATTERY_TYPE = 21;
    public static final int AP_CONFIG_SUCCESS_TYPE = 22;
    public static final int WECHAT_MPSUBSCRIBE_TYPE = 23;
    public static final int PLAYBACK_LASTOVER_TYPE = 24; //视频回放结束
    public static final int MESSAGE_EDIT_TYPE = 25;
    public static final int DUPLICATE_LOGIN_TYPE = 26; //重复登录，被赶下线
    public static final int P2P_START = 27;
    public static final int DEVICE_P2P_STAT = 28; //设备P2P状态
    public static final int LOGIN_EM_FAIL_TYPE_NOT_EXIST_EMAIL = 29;
    public static final int LOGIN_EM_FAIL_TYPE_WRONG_PW = 30;
    public static final int SERVER_PORT_BLOCKED = 31;
    public static final int SERVER_KEEP = 32;
    public static final int GET_VIP_LIST = 33;
    public static final int ADD_VIP = 34;
    public static final int MODIFY_VIP = 35;
    public static final int DELETE_VIP = 36;
    public static final int UPDATE_NEW_VERSION = 37;
    public static final int ACCOUNT_CANCEL_RET = 38;


    public static final int RTP2P_DEVICE_LIVING = 100;
    public static final int RTP2P_PEER_CONNECT_EVENT = 101;
    public static final int RTP2P_PEER_DISCONNECT_EVENT = 102;

    public static final int BOND_USER_INFO_UPDATE = 60;
    public static final int DEVICE_SET_FLAG = 50;
    public static final int USER_SET_WECHAT_PUSHENABLE = 51;


    /**
     * These three values 0, 1 and 2 overlap LOGIN_TYPE and CONNETED_TYPE, so a number has a single
     * meaning only once it is known which field it came from.
     */
    public static final int rtPeerClosed = 0;                             ///< 对方已经关闭sdp
    public static final int rtTimeout = 1; //连接超时
    public static final int rtExitOld = 2;


    private int type;
    private ArrayList<CloudDeviceInfo> deviceList;

    private ArrayList<CloudFriendInfo> friendList;

    private ArrayList<CloudMsgInfo.MsgContent> msgList;

    private String url;
    private int extra;
    private int result;

    /**
     * Public and never written by the class itself, so it reads false unless a caller assigns it
     * directly.
     */
    public boolean apmode;
    private JSONObject jso;

    /**
     * Leaves extra at 0; use the two-argument form when the receiver needs a second number along
     * with the type.
     */
    public CloudEvent(int type) {
        this.type = type;
    }

    public CloudEvent(int type, int extra) {
        this.type = type;
        this.extra = extra;
    }

    public ArrayList<CloudDeviceInfo> getDeviceList() {
        return deviceList;
    }

    public void setDeviceList(ArrayList<CloudDeviceInfo> deviceList) {
        this.deviceList = deviceList;
    }

    public int getExtra() {
        return extra;
    }

    public ArrayList<CloudFriendInfo> getFriendList() {
        return friendList;
    }

    public void setFriendList(ArrayList<CloudFriendInfo> friendList) {
        this.friendList = friendList;
    }

    public JSONObject getJso() {
        return jso;
    }

    public void setJso(JSONObject jso) {
        this.jso = jso;
    }

    public ArrayList<CloudMsgInfo.MsgContent> getMsgList() {
        return msgList;
    }

    public void setMsgList(ArrayList<CloudMsgInfo.MsgContent> msgList) {
        this.msgList = msgList;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


}
