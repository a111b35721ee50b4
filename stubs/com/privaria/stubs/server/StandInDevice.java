// Stand-in for a lock or camera device behind the cloud server: keeps its own state in memory and answers
// the relay commands the app sends it ("getdevinfo", "su-*" lists, add/delete/rename, passwords, settings)
// with the reply keys that STCPServerConn and the screens read.
package com.privaria.stubs.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInDevice {
    public final String deviceid;
    public final String cat;           // lock | doorbell | batcam | panocam | apbox
    public final String sn;
    public String dname;
    public String mod = "M01";
    public String man = "standin";
    /** "mt7682_<feature bits>": 16 = new P2P, 256 = face, 2048 = permanent normal passwords, 0x40000 = handprint. */
    public String plat;
    public int fw = 200;
    public int status = 1;             // 1 online
    public int flags = 0;              // setdeviceflag (per device here, not per user)
    public String owner;               // unionid of the admin, null while unbound
    public final Set<String> users = new LinkedHashSet<>();  // unionids bound to it, owner first
    public int battery = 85;

    /** The last request of each command (relay msg, or livestart/livestop/rtp2p) the device was sent. */
    public final Map<String, JSONObject> received = new java.util.concurrent.ConcurrentHashMap<>();
    /** What "getdevinfo" answers; the setting commands write into it under the same keys. */
    public final JSONObject info = new JSONObject();
    /** "finger" / "hand" / "face" -> id -> name. */
    private final Map<String, TreeMap<Integer, String>> prints = new TreeMap<>();
    private final List<String> cards = new ArrayList<>();
    private final List<String> normalPwds = new ArrayList<>();
    private String lockPwd = "888888";
    private String forcePwd = "";
    private String oneShotPwd = "";
    /** The add command whose enrolment (finger, face, palm or card at the sensor) is under way, and its name. */
    private String enrolling;
    private String enrollingName;

    public StandInDevice(String deviceid, String cat, String dname) {
        this.deviceid = deviceid;
        this.cat = cat;
        this.sn = "SN" + deviceid;
        this.dname = dname;
        this.plat = cat.equals("lock") ? "mt7682_" + (16 | 256 | 2048 | 0x40000) : "mt7682_16";
        prints.put("finger", new TreeMap<Integer, String>());
        prints.put("hand", new TreeMap<Integer, String>());
        prints.put("face", new TreeMap<Integer, String>());
        try {
            info.put("ssid", "standin-wifi").put("mac", "020000000001").put("zone", 480)
                    .put("sdsize", 0).put("frsize", 0).put("newpir", 1).put("netline", 0)
                    .put("ap_ssid", "").put("audio_level", 5).put("wifi_signal_level", 4)
                    .put("workmode", 0).put("prod", mod).put("pirinterval", 6).put("pt_disabled", 0)
                    .put("flags", 0).put("rssi", -50).put("sensorrot", 0).put("sensorres", 0)
                    .put("status", 0).put("autolock", 0);
            // SettingActivity gates getdevinfo on optInt("", -1) == 0 (a blanked key in the app), so it is answered as read.
            info.put("", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device entry of bondlist / deviceonlinelist, as CloudDeviceInfo.fromJson reads it. */
    public JSONObject toJson(String unionid) throws JSONException {
        return new JSONObject().put("deviceid", deviceid).put("sn", sn).put("mac", info.optString("mac"))
                .put("mod", mod).put("man", man).put("dname", dname).put("fw", fw)
                .put("updatetime", 0).put("status", status).put("usertype", unionid != null && unionid.equals(owner) ? 1 : 0)
                .put("percent", battery).put("time", System.currentTimeMillis() / 1000).put("cat", cat)
                .put("workmode", info.optInt("workmode")).put("prod", mod).put("plat", plat);
    }

    /** The devicestatus entry. */
    public JSONObject statusJson() throws JSONException {
        return new JSONObject().put("deviceid", deviceid).put("status", status).put("time", System.currentTimeMillis() / 1000);
    }

    /**
     * Answers one relay command. Returns the reply's own keys (the server adds f, peer and msg), or null
     * when the device sends no reply. The reply keeps "result" 0 for success (what optInt("result") reads).
     */
    public synchronized JSONObject relay(String msg, JSONObject req) throws JSONException {
        received.put(msg, req == null ? new JSONObject() : req);
        // SettingActivity gates every relay reply on optInt("", -1) == 0 (a blanked key in the app): answered as read.
        JSONObject r = new JSONObject().put("result", 0).put("", 0);
        switch (msg) {
            case "getdevinfo":
                for (Iterator<String> it = info.keys(); it.hasNext(); ) {
                    String k = it.next();
                    r.put(k, info.get(k));
                }
                return r;
            case "getbattery":
                return r.put("percent", battery).put("level", battery / 25).put("state", 0);
            case "su-openlock":
                String pwd = req.optString("pwd");
                return r.put("result", pwd.equals(lockPwd) || (!forcePwd.isEmpty() && pwd.equals(forcePwd)) ? 0 : -2);
            case "factoryreset":
                lockPwd = "888888";
                forcePwd = "";
                oneShotPwd = "";
                normalPwds.clear();
                cards.clear();
                for (TreeMap<Integer, String> m : prints.values()) {
                    m.clear();
                }
                return r;
            case "su-lockdoor":
            case "answer":
            case "switchreso":
            case "switchcam":
                return r;
            case "su-lockpwd":
                if (!req.optString("oldpwd").equals(lockPwd)) {
                    return r.put("result", 1);
                }
                lockPwd = req.optString("newpwd");
                return r;
            case "su-forcepwd":
                forcePwd = req.optString("newpwd");
                return r;
            case "su-normalpwds":
                return normalPwds(req, r);
            case "su-oneshotpwd":
                // A set or a delete is answered with its result only; the query gets "pwd".
                if (req.optInt("action") == 0) {
                    oneShotPwd = "";
                } else if (req.has("pwd")) {
                    oneShotPwd = req.optString("pwd");
                } else {
                    r.put("pwd", oneShotPwd);
                }
                return r;
            case "su-fingerlist":
                return r.put("finger", list("finger"));
            case "su-handlist":
                return r.put("hand", list("hand"));
            case "su-facelist":
                return r.put("face", list("face"));
            case "su-cardlist":
                return r.put("card", join(cards));
            case "su-fingeradd":
            case "su-handadd":
            case "su-faceadd": {
                String kind = msg.substring(3, msg.length() - 3);
                if (req.optInt("id", -1) < 0) {
                    // A new one: accepted now, added when enrolled (see finishEnrolment).
                    enrolling = msg;
                    enrollingName = req.optString("name");
                    return r;
                }
                return r.put("added", add(kind, req.optInt("id"), req.optString("name")));
            }
            case "su-fingerdel":
                prints.get("finger").remove(req.optInt("id"));
                return r;
            case "su-handdel":
                prints.get("hand").remove(req.optInt("id"));
                return r;
            case "su-facedel":
                prints.get("face").remove(req.optInt("id"));
                return r;
            case "su-cardadd":
                enrolling = msg;
                enrollingName = req.optString("name");
                return r;
            case "su-cardrename": {
                int idx = req.optInt("idx");
                if (idx < 0 || idx >= cards.size()) {
                    return r.put("result", 1);
                }
                cards.set(idx, req.optString("name"));
                return r;
            }
            case "su-carddel": {
                int idx = req.optInt("idx");
                if (idx < 0 || idx >= cards.size()) {
                    return r.put("result", 1);
                }
                cards.remove(idx);
                return r;
            }
            case "su-openpush":
                info.put("openpush", req.optInt("openpush"));
                return r;
            case "su-openpushshot":
                info.put("openpushshot", req.optInt("openpushshot"));
                return r;
            case "setflags": {
                int mask = req.optInt("mask");
                int f = (info.optInt("flags") & ~mask) | (req.optInt("flags") & mask);
                info.put("flags", f);
                return null;
            }
            case "setdebugflags": {
                int mask = req.optInt("mask");
                info.put("debugflags", (info.optInt("debugflags") & ~mask) | (req.optInt("debugflags") & mask));
                return r.put("reboot", 1);
            }
            case "setpirex":
                info.put("status", "3 3".equals(req.optString("value")) ? 1 : 0);
                return null;
            case "setapinfo":
                info.put("ap_ssid", req.optString("ssid"));
                return r;
            case "setstationinfo":
            case "setwifi":
                info.put("ssid", req.optString("ssid"));
                return r;
            case "formatsd":
            case "unmountsd":
                return r.put("sdsize", info.optInt("sdsize")).put("frsize", info.optInt("frsize"));
            default:
                // The other camera settings carry the getdevinfo keys they change: store them, no ack.
                if (msg.startsWith("set")) {
                    for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                        String k = it.next();
                        if (!k.equals("f") && !k.equals("peer") && !k.equals("msg")) {
                            info.put(k, req.get(k));
                        }
                    }
                    return null;
                }
                return r.put("result", -1);
        }
    }

    /**
     * The finger, face, palm or card of the pending add has been read by the sensor: stores it and gives the
     * device's second reply to that add ("added" id-name, or the card's "name"), or null when none is pending.
     */
    public synchronized JSONObject finishEnrolment() throws JSONException {
        if (enrolling == null) {
            return null;
        }
        JSONObject r = new JSONObject().put("result", 0);
        if (enrolling.equals("su-cardadd")) {
            cards.add(enrollingName);
            r.put("name", enrollingName);
        } else {
            r.put("added", add(enrolling.substring(3, enrolling.length() - 3), -1, enrollingName));
        }
        r.put("msg", enrolling);
        enrolling = null;
        return r;
    }

    /** Both keys absent: query (answered with "pwd"); new "" : delete old; otherwise add new or replace old with new. */
    private JSONObject normalPwds(JSONObject req, JSONObject r) throws JSONException {
        String oldPwd = req.has("oldpwd") ? req.optString("oldpwd") : null;
        String newPwd = req.has("newpwd") ? req.optString("newpwd") : null;
        if (newPwd != null) {
            int at = oldPwd == null ? -1 : normalPwds.indexOf(oldPwd);
            if (newPwd.isEmpty()) {
                if (at >= 0) {
                    normalPwds.remove(at);
                }
            } else if (at >= 0) {
                normalPwds.set(at, newPwd);
            } else {
                normalPwds.add(newPwd);
            }
        } else {
            r.put("pwd", join(normalPwds));
        }
        return r;
    }

    /** id -1 adds under the next free id, another id renames it; answers the "id-name" entry. */
    private String add(String kind, int id, String name) {
        TreeMap<Integer, String> m = prints.get(kind);
        if (id < 0) {
            id = m.isEmpty() ? 1 : m.lastKey() + 1;
        }
        m.put(id, name);
        return id + "-" + name;
    }

    private String list(String kind) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<Integer, String> e : prints.get(kind).entrySet()) {
            out.add(e.getKey() + "-" + e.getValue());
        }
        return join(out);
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String s : items) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }
}
