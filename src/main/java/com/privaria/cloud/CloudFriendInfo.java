package com.privaria.cloud;

import org.json.JSONObject;

/**
 * A user who shares a device with the current user, read from one entry of a "friendlist" reply
 * or from the rtp2p relay that names the user already watching a device.
 */
public class CloudFriendInfo {
    public String nickname;
    public String frienduuid;

    /**
     * Missing keys read as "".
     */
    public static CloudFriendInfo fromJson(JSONObject jo) {
        CloudFriendInfo info = new CloudFriendInfo();
        info.nickname = jo.optString("nickname");
        info.frienduuid = jo.optString("frienduuid");
        return info;
    }
}
