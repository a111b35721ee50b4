/*
 * Models cloud alarm messages and fetches their images to local storage. fromJson splits a message
 * envelope into a MsgContent record, taking deviceid and msgidx from the envelope and the rest
 * from its nested content text. MsgNotification.fromNotifyJson reads friend or bond notices the
 * same way. MsgContent derives local image and video paths from its time and deviceid under
 * AppSettings.alarmDir and creates folders as needed. downloadImage writes to that image path
 * through CloudStorage's native decrypting download when an aeskey is present, or through a plain
 * OkHttp GET otherwise, and reports through ICloudStorageCallback.
 */
package com.privaria.cloud;

import android.text.TextUtils;
import android.util.Log;

import com.privaria.AppSettings;
import com.privaria.utils.DebugConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CloudMsgInfo {
    private static final String TAG = "VEyes_CloudMsgInfo";

    /**
     * Outer message fields; fromJson below returns only the MsgContent, so these are filled by
     * whoever builds a CloudMsgInfo through the setters.
     */
    public int time;
    public String msgtype;
    public MsgContent content;
    public long msgidx;
    public MsgNotification notification;

    /**
     * Serializable, so every field type added here must stay serializable; time is in seconds and
     * drives each local path derived below.
     */
    public static class MsgContent implements Serializable {
        public int time;
        public String type;
        public String img;
        public String video;
        public long msgidx;
        public boolean selected;
        public String deviceid;
        public String aeskey;
        /**
         * kid and ksec have no accessors and are not filled by fromJson, so they stay null unless
         * assigned directly.
         */
        public String kid;
        public String ksec;
        public int downflag;
        public int flag;
        public int doorflag;
        /**
         * Defaults to "0", but fromJson overwrites it with optString, which yields an empty string
         * when the key is missing.
         */
        public String category = "0";
        public String username;
        public int eventCode;
        public int eventSource;
        public int battery;
        public int userID;
        public String extra;

        public String getAeskey() {
            return aeskey;
        }

        public int getBattery() {
            return battery;
        }

        public String getCategory() {
            return category;
        }

        public String getDeviceid() {
            return deviceid;
        }

        public int getDoorFlag() { return doorflag; }

        public int getDownFlag() {
            return downflag;
        }

        public int getEventCode() {
            return eventCode;
        }

        public int getEventSource() {
            return eventSource;
        }

        public String getExtra() {
            return extra;
        }

        public int getFlag() {
            return flag;
        }

        public String getImg() {
            return img;
        }

        /**
         * Builds alarmDir/day/deviceid/P_yyyy_MM_dd_HH_mm_ss_SSS.jpg and creates folders on the
         * way. The device folder is used only if it resolves inside the day folder and exists
         * afterwards. Otherwise a shared placeholder path under alarmDir is returned, so callers
         * always get a path, though not always a unique one.
         */
        public String getLocalImgPath() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // time is an int of seconds, so the L suffix keeps the multiply in long: 1,700,000,000
            // * 1000 would overflow an int, whose maximum is about 2.147e9.
            String subdir = sdf.format(new Date(time * 1000L));

            File alarmDir = new File(AppSettings.alarmDir, subdir);
            try {
                if (!alarmDir.exists()) {
                    alarmDir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // deviceid must be non-null, since File(File, String) throws NullPointerException on a
            // null child. A deviceid with path parts such as "../x" resolves outside alarmDir and
            // is caught by the check below.
            File deviceDir = new File(alarmDir, deviceid);
            boolean inAlarmDir = isWithinDir(alarmDir, deviceDir);

            try {
                if (inAlarmDir && !deviceDir.exists()) {
                    deviceDir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // mkdirs can fail by returning false without throwing, so existence is checked again
            // rather than trusting the earlier call.
            if (inAlarmDir && deviceDir.exists()) {
                sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
                String imgPath = deviceDir.getAbsolutePath() + "/P_" + sdf.format(new Date(time * 1000L)) + ".jpg";
                return imgPath;
            } else {
                String imgPath = AppSettings.alarmDir + "/P_placeholder.jpg";
                return imgPath;
            }
        }

        /**
         * Layout with no device folder: images from different devices in the same second map to
         * the same file in the day folder.
         */
        public String getLocalImgPathOld() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String subdir = sdf.format(new Date(time * 1000L));

            File alarmDir = new File(AppSettings.alarmDir, subdir);
            try {
                if (!alarmDir.exists()) {
                    alarmDir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }

            if (alarmDir.exists()) {
                sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
                String imgPath = alarmDir.getAbsolutePath() + "/P_" + sdf.format(new Date(time * 1000L)) + ".jpg";
                return imgPath;
            } else {
                String imgPath = AppSettings.alarmDir + "/P_placeholder.jpg";
                return imgPath;
            }
        }

        /**
         * Uses the same folder rules as getLocalImgPath, but names the file by the raw seconds
         * value, e.g. time 1700000000 gives deviceid/1700000000.mp4; the fallback is
         * V_placeholder.mp4.
         */
        public String getLocalVideoPath() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String subdir = sdf.format(new Date(time * 1000L));

            File alarmDir = new File(AppSettings.alarmDir, subdir);
            try {
                if (!alarmDir.exists()) {
                    alarmDir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            File deviceDir = new File(alarmDir, deviceid);
            boolean inAlarmDir = isWithinDir(alarmDir, deviceDir);

            try {
                if (inAlarmDir && !deviceDir.exists()) {
                    deviceDir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (inAlarmDir && deviceDir.exists()) {
                String imgPath = deviceDir.getAbsolutePath() + "/" + time + ".mp4";
                return imgPath;
            } else {
                String imgPath = AppSettings.alarmDir + "/V_placeholder.mp4";
                return imgPath;
            }
        }

        /**
         * Compares canonical paths, which resolve ".." and symbolic links. Appending
         * File.separator before startsWith stops a sibling such as /a/bc from passing for base
         * /a/b, and any I/O error while resolving counts as outside.
         */
        private static boolean isWithinDir(File baseDir, File dir) {
            try {
                String basePath = baseDir.getCanonicalPath();
                String dirPath = dir.getCanonicalPath();
                return dirPath.equals(basePath) || dirPath.startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        public long getMsgidx() {
            return msgidx;
        }

        public int getTime() {
            return time;
        }

        public String getType() {
            return type;
        }

        public String getUsername() {
            return username;
        }

        public String getVideo() {
            return video;
        }

        public int getuserID() {
            return userID;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setAeskey(String aeskey) {
            this.aeskey = aeskey;
        }

        public void setBattery(int battery) {
            this.battery = battery;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public void setDoorFlag(int doorflag) { this.doorflag = doorflag; }

        public void setDownFlag(int downflag) {
            this.downflag = downflag;
        }

        public void setEventCode(int eventCode) {
            this.eventCode = eventCode;
        }

        public void setEventSource(int eventSource) {
            this.eventSource = eventSource;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setMsgidx(long msgidx) {
            this.msgidx = msgidx;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        public void setuserID(int userID) {
            this.userID = userID;
        }

        @Override
        public String toString() {
            return "MsgContent{" +
                    "time='" + time + '\'' +
                    ", type='" + type + '\'' +
                    ", img='" + img + '\'' +
                    ", video='" + video + '\'' +
                    ", msgidx='" + msgidx + '\'' +
                    ", selected=" + selected +
                    ", deviceid=" + deviceid +
                    ", aeskey=" + aeskey +
                    ", kid=" + kid +
                    ", ksec=" + ksec +
                    ", selected=" + selected +
                    ", downflag=" + downflag +
                    ", flag=" + flag +
                    ", doorflag=" + doorflag +
                    ", category=" + category +
                    ", username=" + username +
                    ", eventCode=" + eventCode +
                    ", eventSource=" + eventSource +
                    ", battery=" + battery +
                    ", userID=" + userID +
                    '}';
        }
    }

    /**
     * Friend or bond notice carried alongside a message; type is read from the "bondtype" key.
     */
    public static class MsgNotification {
        private String f;
        private int type;
        private String sn;
        private String friendimg;
        private String friendname;
        private String frienduuid;
        private int ret;
        private int time;

        /**
         * The opt getters never throw on missing keys and give 0 or empty strings instead, so null
         * comes back only when notifyObject itself is null.
         */
        public static MsgNotification fromNotifyJson(JSONObject notifyObject) {
            try {
                MsgNotification notification = new MsgNotification();
                notification.type = notifyObject.optInt("bondtype");
                notification.sn = notifyObject.optString("sn");
                notification.time = notifyObject.optInt("time");
                notification.ret = notifyObject.optInt("ret");
                notification.f = notifyObject.optString("f");
                notification.frienduuid = notifyObject.optString("frienduuid");
                notification.friendname = notifyObject.optString("friendname");
                notification.friendimg = notifyObject.optString("friendimg");

                return notification;
            } catch (Exception e) {
                return null;
            }
        }

        public String getF() {
            return f;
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

        public int getRet() {
            return ret;
        }

        public String getSn() {
            return sn;
        }

        public int getTime() {
            return time;
        }

        public int getType() {
            return type;
        }

        public void setF(String f) {
            this.f = f;
        }

        public void setFriendeimg(String friendeimg) {
            this.friendimg = friendeimg;
        }

        public void setFriendname(String friendname) {
            this.friendname = friendname;
        }

        public void setFrienduuid(String frienduuid) {
            this.frienduuid = frienduuid;
        }

        public void setRet(int ret) {
            this.ret = ret;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Returns only the MsgContent, not a CloudMsgInfo. content is text holding JSON and is parsed
     * a second time, while deviceid and msgidx are read from the outer object. A missing or
     * non-JSON content, or a null jso, makes the method return null.
     */
    public static MsgContent fromJson(JSONObject jso) {
        try {
            MsgContent msg = new MsgContent();
            JSONObject jsoContent = new JSONObject(jso.optString("content"));
            msg.time = jsoContent.optInt("time");
            msg.type = jsoContent.optString("type");
            msg.img = jsoContent.optString("img");
            msg.video = jsoContent.optString("video");

            msg.deviceid = jso.optString("deviceid");
            msg.msgidx = jso.optLong("msgidx");
            msg.aeskey = jsoContent.optString("aeskey");
            msg.flag = jsoContent.optInt("flag");
            msg.category = jsoContent.optString("category");
            msg.downflag = jsoContent.optInt("downflag");

            msg.username = jsoContent.optString("username");
            msg.eventCode = jsoContent.optInt("eventCode");
            msg.eventSource = jsoContent.optInt("eventSource");
            msg.extra = jsoContent.optString("extra");
            msg.battery = jsoContent.optInt("battery");
            msg.userID = jsoContent.optInt("userID");

            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    public MsgContent getContent() {
        return content;
    }

    public long getMsgidx() {
        return msgidx;
    }

    public String getMsgtype() {
        return msgtype;
    }

    public MsgNotification getNotification() {
        return notification;
    }

    public int getTime() {
        return time;
    }

    public void setContent(MsgContent content) {
        this.content = content;
    }

    public void setMsgidx(long msgidx) {
        this.msgidx = msgidx;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setNotification(MsgNotification notification) {
        this.notification = notification;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * The aeskey decides the route. Non-empty means an encrypted object fetched and decrypted by
     * CloudStorage.getFile into the local path, and empty means img is a plain URL downloaded with
     * OkHttp. Both routes return before the download finishes; 0 means success, and -1 with an
     * empty name means failure.
     */
    public static void downloadImage(MsgContent content, final ICloudStorageCallback callback) {
        if (!TextUtils.isEmpty(content.aeskey)) {
            CloudConfig.curUser();
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "## downloadImg: " + content.img);
            }

            // Computed before queuing, so the folders already exist and the target path is fixed
            // when the native download starts.
            final String localImgPath = content.getLocalImgPath();

            // With no caller callback, a logging one is passed instead, so the native side always
            // receives a non-null callback.
            CloudStorage.getFile(content.img, content.aeskey, localImgPath, (callback == null) ? new ICloudStorageCallback() {
                @Override
                public void onFile(int result, String fileName) {
                    Log.d(TAG, "## downloadImg, onFile: " + result + ", file:" + fileName);
                }
            } : callback);
        } else {
            // Creates a new client per call; enqueue runs the request on OkHttp's dispatcher
            // threads, so the callbacks below do not run on the caller's thread.
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().get().url(content.getImg()).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(TAG, "onFailure: ");
                    if (callback != null) {
                        // Reports failure as -1 with an empty file name, the same convention
                        // CloudStorage.getFile uses for bad input.
                        callback.onFile(-1, "");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int responseCode = response.code();
                    Log.d(TAG, "onResponse: " + response.code());

                    // The body is saved for any status code; whether the request succeeded reaches
                    // the callback only through responseCode below.
                    String localImgPath = content.getLocalImgPath();

                    File file = new File(localImgPath);
                    try {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            InputStream inputStream = response.body().byteStream();
                            // Copies in 1 KB chunks until read returns -1 at end of stream.
                            byte[] bytes = new byte[1024];
                            int len = 0;
                            while ((len = inputStream.read(bytes)) != -1) {
                                //将内容写到文件中
                                fos.write(bytes, 0, len);
                            }
                            inputStream.close();
                        } finally {
                            // Runs even when reading throws, so the file handle is not left open.
                            fos.close();
                        }
                    } catch (IOException e) {
                        // a connection lost in the body fails like one lost before the response
                        onFailure(call, e);
                        return;
                    } finally {
                        // Closes the response on every exit, including the failure return above.
                        response.close();
                    }

                    if (callback != null) {
                        // HTTP 200 maps to 0, so callers test for 0 as on the native route; any
                        // other status, e.g. 404, is passed through unchanged together with the
                        // saved path.
                        callback.onFile((responseCode == 200) ? 0 : responseCode, localImgPath);
                    }
                }
            });
        }
    }
}
