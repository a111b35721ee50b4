/*
 * Turns a cloud message envelope in JSON into a LockContent record and maps that record to a local
 * image path under the app's alarm folder, with one subfolder per day.
 */
package com.privaria.cloud;

import com.privaria.AppSettings;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CloudLockInfo {
    private static final String TAG = "CloudVisitInfo";

    public long msgidx;
    public String msgtype;
    public LockContent content;

    public static class LockContent implements Serializable {
        public long time;
        public String type;
        public String img;
        public String deviceid;
        public long msgidx;
        public String aeskey;
        public int flag;
        public String video;
        public String lasttime;

        /**
         * Treats time as seconds, multiplied by 1000 in long arithmetic, and formats it in the
         * default time zone. It creates the day folder on demand and ignores whether mkdirs
         * succeeds. Because time has no milliseconds, SSS is always 000, so records from the same
         * second share a file name.
         */
        public String getLocalImgPath() {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String subdir = sdf.format(new Date(time * 1000));

            File alarmDir = new File(AppSettings.alarmDir, subdir);
            if (!alarmDir.exists()) {
                alarmDir.mkdirs();
            }
            sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
            String imgPath = alarmDir.getAbsolutePath() + "/P_" + sdf.format(new Date(time * 1000)) + ".jpg";
            return imgPath;
        }
    }

    public static LockContent fromJson(JSONObject jso) {
        try {
            LockContent visitInfo = new LockContent();
            // content holds JSON as text and is parsed a second time, while deviceid and msgidx
            // come from the outer envelope. If content is absent or not JSON, the parse throws and
            // null is returned.
            JSONObject jsoContent = new JSONObject(jso.optString("content"));
            visitInfo.time = jsoContent.optLong("time");
            visitInfo.type = jsoContent.optString("type");
            visitInfo.img = jsoContent.optString("img");
            visitInfo.deviceid = jso.optString("deviceid");
            visitInfo.msgidx = jso.optLong("msgidx");
            visitInfo.aeskey = jsoContent.optString("aeskey");
            visitInfo.flag = jsoContent.optInt("flag");
            visitInfo.video = jsoContent.optString("video");
            visitInfo.lasttime = jsoContent.optString("lasttime");

            return visitInfo;
        } catch (Exception e) {
            return null;
        }
    }
}
