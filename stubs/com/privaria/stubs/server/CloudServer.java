// Stand-in for the vendor cloud server: one loopback program that keeps accounts, sessions, bound devices,
// shares, friends and messages in memory from the requests it gets, relays device commands to StandInDevice,
// speaks the cloud link framing of ShadowSTCPClient ('A' 'P' + 16-bit big-endian length + UTF-8 JSON), and
// serves over HTTP the message pictures and alarm clips, CloudStorage files, the firmware file, the account API
// (mail account, phone code) and the /admin/api/ queries (device serial list, app and firmware update checks,
// tracking). Tests post device events (with a clip and a time of the device's own) and change a device's status.
package com.privaria.stubs.server;

import com.privaria.stubs.LinkFrame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {
    /** Usage: CloudServer <link port> [<http port> [<https port> <keystore.p12> <password>]] */
    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer();
        int port = Integer.parseInt(args[0]);
        server.start(port, args.length > 1 ? Integer.parseInt(args[1]) : port + 1);
        if (args.length > 4) {
            server.startHttps(Integer.parseInt(args[2]), args[3], args[4]);
        }
        System.out.println("cloud link on 127.0.0.1:" + server.getPort() + ", http on " + server.getHttpPort());
    }

    static class Account {
        final String unionid;
        String passwd;
        String nickname = "";
        String token = "";
        final int id;

        Account(String unionid, String passwd, int id) {
            this.unionid = unionid;
            this.passwd = passwd;
            this.id = id;
        }
    }

    /** One connected app. unionid is null until its login succeeds and again after logout or being kicked. */
    class Session {
        final Socket socket;
        volatile String unionid;

        Session(Socket socket) {
            this.socket = socket;
        }

        void send(JSONObject o) {
            try {
                LinkFrame.write(socket, o.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                close(this);
            }
        }
    }

    static class Message {
        final long msgidx;
        final String msgtype;   // event | cmd
        final String deviceid;
        final String to;        // unionid
        final JSONObject content;

        Message(long msgidx, String msgtype, String deviceid, String to, JSONObject content) {
            this.msgidx = msgidx;
            this.msgtype = msgtype;
            this.deviceid = deviceid;
            this.to = to;
            this.content = content;
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();            // email or mobile -> verification code
    private final Map<String, StandInDevice> devices = new LinkedHashMap<>();
    private final Map<String, String[]> shares = new HashMap<>();         // t -> {deviceid, dstoken}
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();             // /files/... -> content
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final Random random = new Random();
    private int nextUserId = 1001;
    private long nextMsgIdx = 1;
    private long bondUpdateTime = 1;
    private ServerSocket link;
    private HttpServer http;
    private ServerSocket https;
    /** The app build that the update check (appcheck) offers, null for none; the test sets it and its package. */
    public volatile JSONObject appUpdate;
    /** The package served at /download/ (the url that appUpdate gives). */
    public volatile byte[] appPackage;
    /** The firmware that fwcheck offers to a device older than its version (version, url, url2, changelog), null for none. */
    public volatile JSONObject firmware;
    /** The firmware file served at /firmware/ (the url that firmware gives). */
    public volatile byte[] firmwarePackage;

    /** Starts with one unbound stand-in lock (LOCK0001) and one door camera (CAM00001); tests may add more. */
    public CloudServer() {
        addDevice("LOCK0001", "lock", "Door lock");
        addDevice("CAM00001", "doorbell", "Door camera");
    }

    /** Listens on 127.0.0.1: the cloud link on port, HTTP on httpPort (0 = any free port). */
    public void start(int port, int httpPort) throws IOException {
        link = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "CloudServer-link");
        t.setDaemon(true);
        t.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        addContexts(http);
        http.start();
    }

    /**
     * The same HTTP contexts over TLS, for the https:// host names (keystore: PKCS12). The TLS side relays to the
     * plain HTTP server one request per connection, percent-encoding the raw JSON that the app puts in its queries
     * ({, ", space), which HttpServer refuses with 400 while the vendor's server takes it.
     */
    public void startHttps(int port, String keystore, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = ssl.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket client = https.accept();
                        Thread relay = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                relayTls(client);
                            }
                        }, "CloudServer-https-relay");
                        relay.setDaemon(true);
                        relay.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "CloudServer-https");
        t.setDaemon(true);
        t.start();
    }

    private void relayTls(Socket client) {
        try (Socket c = client; Socket up = new Socket(InetAddress.getLoopbackAddress(), getHttpPort())) {
            final InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            String[] lines = head.toString("ISO-8859-1").split("\r\n");
            int first = lines[0].indexOf(' ');
            int last = lines[0].lastIndexOf(' ');
            StringBuilder out = new StringBuilder(lines[0].substring(0, first + 1));
            for (char ch : lines[0].substring(first + 1, last).toCharArray()) {
                out.append(ch <= ' ' || ch >= 0x7f || "\"<>\\^`{|}".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
            }
            out.append(lines[0].substring(last)).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].toLowerCase().startsWith("connection:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            final OutputStream upOut = up.getOutputStream();
            upOut.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            Thread body = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(in, upOut);
                }
            }, "CloudServer-https-body");
            body.setDaemon(true);
            body.start();
            copy(up.getInputStream(), c.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buf = new byte[8192];
        try {
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }

    public void stop() {
        try {
            link.close();
        } catch (IOException ignored) {
        }
        for (Session s : sessions) {
            close(s);
        }
        http.stop(0);
        if (https != null) {
            try {
                https.close();
            } catch (IOException ignored) {
            }
        }
    }

    public int getPort() {
        return link.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    public synchronized StandInDevice addDevice(String deviceid, String cat, String dname) {
        StandInDevice d = new StandInDevice(deviceid, cat, dname);
        devices.put(deviceid, d);
        return d;
    }

    public synchronized StandInDevice getDevice(String deviceid) {
        return devices.get(deviceid);
    }

    /** An account made beforehand, as its registration would leave it (passwd: the MD5 the app sends). */
    public synchronized void addAccount(String unionid, String passwd) {
        newAccount(unionid, passwd);
    }

    public synchronized boolean hasAccount(String unionid) {
        return accounts.containsKey(unionid);
    }

    /** The user holds the finger, face, palm or card of a pending add to the device's sensor: its result is relayed. */
    public synchronized void enrol(String deviceid) throws JSONException {
        StandInDevice d = devices.get(deviceid);
        JSONObject done = d.finishEnrolment();
        if (done != null) {
            for (String u : d.users) {
                pushToUser(u, done.put("f", "relay").put("peer", deviceid));
            }
        }
    }

    /** How many messages (events and commands) the server keeps for the account. */
    public synchronized int messageCount(String unionid) {
        int n = 0;
        for (Message m : messages) {
            n += m.to.equals(unionid) ? 1 : 0;
        }
        return n;
    }

    /**
     * A device that got the Wi-Fi by QR code or smart connection binds itself to the account whose uuid came with it
     * (the app sends its user id less 1000000000): the account becomes its admin, gets "bond" (bondtype 1) and a
     * new bondlist.
     */
    public synchronized void deviceBond(String deviceid, long uuid) throws JSONException {
        StandInDevice d = devices.get(deviceid);
        for (Account a : accounts.values()) {
            if (a.id - 1000000000L == uuid) {
                d.owner = a.unionid;
                d.users.add(a.unionid);
                pushToUser(a.unionid, reply("bond", 0).put("deviceid", deviceid).put("bondtype", 1).put("bondstatus", 0));
                bondListChanged(d);
            }
        }
    }

    /** The last verification code sent to an email or mobile number (what the user would read in the mail/SMS). */
    public synchronized String verifyCode(String account) {
        return codes.get(account);
    }

    /** A share code of the device as its admin's "deviceshare" would give: {t, dstoken}. */
    public synchronized String[] shareCode(String deviceid) {
        String[] code = {Long.toHexString(random.nextLong() & Long.MAX_VALUE), Long.toHexString(random.nextLong() & Long.MAX_VALUE)};
        shares.put(code[0], new String[]{deviceid, code[1]});
        return code;
    }

    /** A device event (e.g. "event_pir", "event_doorbell") with a picture, now and with no clip; returns its msgidx. */
    public long postEvent(String deviceid, String type) throws JSONException {
        return postEvent(deviceid, type, System.currentTimeMillis() / 1000, null);
    }

    /**
     * A device event at the device's own time (seconds) with a picture and, when clip is not null, the alarm clip
     * that the device uploaded: the server keeps it under /files/ and the message's video is its url. The event is
     * pushed to the device's users; returns its msgidx.
     */
    public synchronized long postEvent(String deviceid, String type, long time, byte[] clip) throws JSONException {
        StandInDevice d = devices.get(deviceid);
        long idx = nextMsgIdx;
        String video = "";
        if (clip != null) {
            String path = "/files/" + deviceid + "/" + time + ".mp4";
            files.put(path, clip);
            video = "http://127.0.0.1:" + getHttpPort() + path;
        }
        JSONObject content = new JSONObject().put("time", time).put("type", type)
                .put("img", "http://127.0.0.1:" + getHttpPort() + "/img/" + idx + ".jpg").put("video", video)
                .put("aeskey", "").put("battery", d.battery);
        for (String u : d.users) {
            pushMessage(new Message(nextMsgIdx++, "event", deviceid, u, content));
        }
        return idx;
    }

    /** The device goes offline (0), online (1) or into suspend (2): its users' sessions get "devicestatus". */
    public synchronized void setDeviceStatus(String deviceid, int status) throws JSONException {
        StandInDevice d = devices.get(deviceid);
        d.status = status;
        for (String u : d.users) {
            pushToUser(u, reply("devicestatus", 0).put("list", new JSONArray().put(d.statusJson())));
        }
    }

    // ---- cloud link ----

    private void acceptLoop() {
        while (!link.isClosed()) {
            try {
                final Session s = new Session(link.accept());
                sessions.add(s);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLoop(s);
                    }
                }, "CloudServer-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Session s) {
        try {
            DataInputStream in = new DataInputStream(s.socket.getInputStream());
            while (true) {
                byte[] body = LinkFrame.read(in);
                if (body == null) {
                    break;
                }
                try {
                    handle(s, new JSONObject(new String(body, StandardCharsets.UTF_8)));
                } catch (JSONException e) {
                    System.err.println("CloudServer: bad request " + e);
                }
            }
        } catch (IOException e) {
            // connection closed
        }
        close(s);
    }

    private void close(Session s) {
        sessions.remove(s);
        try {
            s.socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Whether the accounts follow the WeChat official account (what setmppushstatus answers). */
    public volatile boolean wechatMpSubscriber;

    /** Every request received after login, as "f" (relays as "relay:" + msg), and each "fwcheck", in order: for tests. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private synchronized void handle(Session s, JSONObject req) throws JSONException {
        String f = req.optString("f");
        if (s.unionid != null) {
            requests.add(f.equals("relay") ? "relay:" + req.optString("msg") : f);
        }
        if (f.equals("k")) {
            s.send(new JSONObject().put("f", "k"));
            return;
        }
        if (f.equals("login")) {
            login(s, req);
            return;
        }
        if (f.equals("logout")) {
            // also answered when no login holds (one refused with 512): the app clears its user on this reply
            s.unionid = null;
            s.send(reply("logout", 0));
            return;
        }
        if (s.unionid == null) {
            return;
        }
        Account a = accounts.get(s.unionid);
        switch (f) {
            case "userunreg":
                unregister(s, a);
                break;
            case "setmppushstatus":
                s.send(reply("setmppushstatus", 0).put("wechatmpsubscriber", wechatMpSubscriber)
                        .put("wechatmppushenabled", req.optBoolean("wechatmppushenabled")));
                break;
            case "deviceonlinelist":
                deviceOnlineList(s);
                break;
            case "bond":
                if (req.has("t")) {
                    shareRequest(s, a, req);
                } else {
                    bond(s, req);
                }
                break;
            case "unbond":
                unbond(s, req);
                break;
            case "deviceshare":
                deviceShare(s, req);
                break;
            case "bondconfirm":
                bondConfirm(s, req);
                break;
            case "deviceupdate":
                deviceUpdate(s, req);
                break;
            case "setdeviceflag":
                setDeviceFlag(s, req);
                break;
            case "wakeup":
                wakeup(s, req);
                break;
            case "msgdelete":
                msgDelete(s, req);
                break;
            case "deviceupgrade":
                deviceUpgrade(s, req);
                break;
            case "friendlist":
                friendList(s, devices.get(req.optString("deviceid")));
                break;
            case "frienddelete": {
                StandInDevice d = devices.get(req.optString("deviceid"));
                if (d != null && s.unionid.equals(d.owner)) {
                    d.users.remove(req.optString("frienduuid"));
                    s.send(reply("frienddelete", 0));
                    bondListChanged(d, req.optString("frienduuid"));
                } else {
                    s.send(reply("frienddelete", 400).put("err", "not the admin"));
                }
                break;
            }
            case "livestart":
            case "livestop":
            case "rtp2p":
                live(s, f, req);
                break;
            case "relay":
                relay(s, req);
                break;
            default:
                // pushtoken and anything unknown: nothing to answer
                break;
        }
    }

    private JSONObject reply(String f, int ret) throws JSONException {
        return new JSONObject().put("f", f).put("ret", ret);
    }

    /**
     * Email/phone accounts must be registered and give their MD5 password (523 no such account, 524 wrong
     * password). Other sign-ins (WeChat) make their account on first login; they log in by token afterwards,
     * and an old token (another login took over) gives 512. A successful login kicks any other session of
     * the account with logout ret 522, then gets bondlist, devicestatus and msglist pushed.
     */
    private void login(Session s, JSONObject req) throws JSONException {
        String unionid = req.optString("unionid");
        String passwd = req.optString("passwd");
        String token = req.optString("token");
        Account a = accounts.get(unionid);
        int ret = 0;
        if (unionid.startsWith("EM:") || unionid.startsWith("PH:")) {
            if (a == null) {
                ret = 523;
            } else if (!a.passwd.equals(passwd)) {
                ret = 524;
            }
        } else if (a == null) {
            a = newAccount(unionid, "");
        } else if (!token.isEmpty() && !token.equals(a.token)) {
            ret = 512;
        }
        if (ret != 0) {
            s.send(reply("login", ret));
            return;
        }
        for (Session other : sessions) {
            if (other != s && unionid.equals(other.unionid)) {
                other.unionid = null;
                other.send(reply("logout", 522));
            }
        }
        if (!token.equals(a.token) || a.token.isEmpty()) {
            a.token = UUID.randomUUID().toString();
        }
        a.nickname = req.optString("nickname");
        s.unionid = unionid;
        s.send(reply("login", 0).put("token", a.token).put("id", a.id).put("flags", 0)
                .put("wechatmpsubscriber", wechatMpSubscriber).put("wechatmppushenabled", false));
        pushBondList(s);
        pushDeviceStatus(s);
        pushMsgList(s, req.optLong("maxmsg"));
    }

    private Account newAccount(String unionid, String passwd) {
        Account a = new Account(unionid, passwd, nextUserId++);
        accounts.put(unionid, a);
        return a;
    }

    private void unregister(Session s, Account a) throws JSONException {
        for (StandInDevice d : devices.values()) {
            unbind(d, a.unionid);
        }
        accounts.remove(a.unionid);
        s.unionid = null;
        s.send(reply("userunreg", 0));
    }

    private void pushBondList(Session s) throws JSONException {
        JSONArray list = new JSONArray();
        for (StandInDevice d : devices.values()) {
            if (d.users.contains(s.unionid)) {
                list.put(d.toJson(s.unionid));
            }
        }
        s.send(reply("bondlist", 0).put("but", bondUpdateTime).put("list", list));
    }

    private void pushDeviceStatus(Session s) throws JSONException {
        JSONArray list = new JSONArray();
        for (StandInDevice d : devices.values()) {
            if (d.users.contains(s.unionid)) {
                list.put(d.statusJson());
            }
        }
        s.send(reply("devicestatus", 0).put("list", list));
    }

    /** The account's messages after msgidx `after`. */
    private void pushMsgList(Session s, long after) throws JSONException {
        JSONArray list = new JSONArray();
        long max = after;
        for (Message m : messages) {
            if (m.to.equals(s.unionid) && m.msgidx > after) {
                list.put(new JSONObject().put("msgtype", m.msgtype).put("deviceid", m.deviceid)
                        .put("msgidx", m.msgidx).put("content", m.content.toString()));
                max = m.msgidx;
            }
        }
        s.send(reply("msglist", 0).put("maxmsg", max).put("list", list));
    }

    /** Stores a message and pushes it to the recipient's open sessions. */
    private void pushMessage(Message m) throws JSONException {
        messages.add(m);
        for (Session s : sessions) {
            if (m.to.equals(s.unionid)) {
                pushMsgList(s, m.msgidx - 1);
            }
        }
    }

    private void pushToUser(String unionid, JSONObject o) {
        for (Session s : sessions) {
            if (unionid.equals(s.unionid)) {
                s.send(o);
            }
        }
    }

    private void bondListChanged(StandInDevice d, String... alsoTo) throws JSONException {
        bondUpdateTime++;
        List<String> to = new ArrayList<>(d.users);
        for (String u : alsoTo) {
            to.add(u);
        }
        for (Session s : sessions) {
            if (s.unionid != null && to.contains(s.unionid)) {
                pushBondList(s);
            }
        }
    }

    /** Devices online that nobody has bound yet. */
    private void deviceOnlineList(Session s) throws JSONException {
        JSONArray list = new JSONArray();
        for (StandInDevice d : devices.values()) {
            if (d.owner == null) {
                list.put(d.toJson(s.unionid));
            }
        }
        s.send(reply("deviceonlinelist", 0).put("list", list));
    }

    /** The first account to bind a device becomes its admin; a device bound by someone else gives 513. */
    private void bond(Session s, JSONObject req) throws JSONException {
        StandInDevice d = devices.get(req.optString("deviceid"));
        if (d == null) {
            s.send(reply("bond", 404));
            return;
        }
        if (d.owner != null && !d.owner.equals(s.unionid)) {
            s.send(reply("bond", 513));
            return;
        }
        d.owner = s.unionid;
        d.users.add(s.unionid);
        s.send(reply("bond", 0).put("deviceid", d.deviceid).put("bondtype", 1).put("bondstatus", 0));
        bondListChanged(d);
    }

    private void unbond(Session s, JSONObject req) throws JSONException {
        StandInDevice d = devices.get(req.optString("deviceid"));
        if (d != null) {
            List<String> before = new ArrayList<>(d.users);
            unbind(d, s.unionid);
            bondListChanged(d, before.toArray(new String[0]));
        }
    }

    /** The admin leaving frees the device for everyone; a shared user leaving drops only that user. */
    private void unbind(StandInDevice d, String unionid) {
        if (unionid.equals(d.owner)) {
            d.owner = null;
            d.users.clear();
        } else {
            d.users.remove(unionid);
        }
    }

    private void deviceShare(Session s, JSONObject req) throws JSONException {
        StandInDevice d = devices.get(req.optString("deviceid"));
        if (d == null || !s.unionid.equals(d.owner)) {
            s.send(reply("deviceshare", 400));
            return;
        }
        String t = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        String dstoken = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        shares.put(t, new String[]{d.deviceid, dstoken});
        s.send(reply("deviceshare", 0).put("t", t).put("dstoken", dstoken));
    }

    /** A friend scanned the share QR: the admin gets a "bond" (bondtype 3) command message to confirm. */
    private void shareRequest(Session s, Account friend, JSONObject req) throws JSONException {
        String[] share = shares.get(req.optString("t"));
        if (share == null || !share[1].equals(req.optString("dstoken"))) {
            s.send(reply("bond", 400));
            return;
        }
        StandInDevice d = devices.get(share[0]);
        if (d.owner == null) {
            s.send(reply("bond", 404).put("err", "the device has no admin"));
            return;
        }
        JSONObject content = reply("bond", 0).put("bondtype", 3).put("deviceid", d.deviceid)
                .put("devicesn", d.sn).put("sn", d.sn).put("frienduuid", friend.unionid)
                .put("friendname", friend.nickname).put("friendimg", "").put("time", System.currentTimeMillis() / 1000);
        pushMessage(new Message(nextMsgIdx++, "cmd", d.deviceid, d.owner, content));
    }

    /** action 3 accepts (friend bound, told bondstatus 1, friend list pushed to the admin), 1 rejects (bondstatus 3). */
    private void bondConfirm(Session s, JSONObject req) throws JSONException {
        StandInDevice d = devices.get(req.optString("deviceid"));
        String friend = req.optString("frienduuid");
        long msgidx = req.optLong("msgidx");
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            if (it.next().msgidx == msgidx) {
                it.remove();
            }
        }
        if (d == null || !s.unionid.equals(d.owner)) {
            return;
        }
        boolean accept = req.optInt("action") == 3;
        if (accept) {
            d.users.add(friend);
        }
        pushToUser(friend, reply("bond", 0).put("deviceid", d.deviceid).put("bondtype", 1).put("bondstatus", accept ? 1 : 3));
        if (accept) {
            bondListChanged(d);
            friendList(s, d);
        }
    }

    /** The users the device is shared with (all but its admin), as CloudFriendInfo reads them. */
    private void friendList(Session s, StandInDevice d) throws JSONException {
        if (d == null || !s.unionid.equals(d.owner)) {
            s.send(reply("friendlist", 400).put("err", "not the admin"));
            return;
        }
        JSONArray list = new JSONArray();
        for (String u : d.users) {
            if (!u.equals(d.owner) && accounts.containsKey(u)) {
                list.put(new JSONObject().put("frienduuid", u).put("nickname", accounts.get(u).nickname).put("deviceid", d.deviceid));
            }
        }
        s.send(reply("friendlist", 0).put("list", list));
    }

    private void deviceUpdate(Session s, JSONObject req) throws JSONException {
        StandInDevice d = devices.get(req.optString("deviceid"));
        if (d == null) {
            s.send(reply("deviceupdate", 404).put("err", "no such device"));
            return;
        }
        d.dname = req.optString("nick");
        s.send(reply("deviceupdate", 0).put("deviceid", d.deviceid).put("nick", d.dname));
    }

    private void setDeviceFlag(Session s, JSONObject req) throws JSONException {
        StandInDevice d = devices.get(req.optString("deviceid"));
        if (d == null) {
            return;
        }
        int mask = req.optInt("mask");
        // the app sends value 1 to set the masked bits and 0 to clear them (setDeviceFlag(id, 128, 1))
        d.flags = req.optInt("value") != 0 ? d.flags | mask : d.flags & ~mask;
        s.send(reply("setdeviceflag", 0).put("deviceid", d.deviceid).put("flags", d.flags));
    }

    private void wakeup(Session s, JSONObject req) throws JSONException {
        StandInDevice d = devices.get(req.optString("deviceid"));
        if (d != null) {
            d.status = 1;
            s.send(reply("devicestatus", 0).put("list", new JSONArray().put(d.statusJson())));
        }
    }

    /** Deletes the listed msgidx, or else all of the device's ("" = every device) within [from, to] when to > 0. */
    private void msgDelete(Session s, JSONObject req) {
        String deviceid = req.optString("deviceid");
        JSONArray list = req.optJSONArray("list");
        long from = req.optLong("from");
        long to = req.optLong("to");
        for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
            Message m = it.next();
            if (!m.to.equals(s.unionid)) {
                continue;
            }
            boolean hit;
            if (list != null && list.length() > 0) {
                hit = false;
                for (int i = 0; i < list.length(); i++) {
                    hit |= list.optLong(i) == m.msgidx;
                }
            } else {
                long time = m.content.optLong("time");
                hit = (deviceid.isEmpty() || deviceid.equals(m.deviceid)) && (to <= 0 || (time >= from && time <= to));
            }
            if (hit) {
                it.remove();
            }
        }
    }

    /**
     * The upgrade is accepted; the stand-in device then fetches the firmware from url (else url2) on a thread of its
     * own. With the file it reports progress 100 and runs the new version (a new bondlist and devicestatus to its
     * users); without it, progress -1 and it stays on its version.
     */
    private void deviceUpgrade(Session s, JSONObject req) throws JSONException {
        final StandInDevice d = devices.get(req.optString("deviceid"));
        if (d == null) {
            s.send(reply("deviceupgrade", 404).put("err", "no such device"));
            return;
        }
        s.send(reply("deviceupgrade", 0).put("deviceid", d.deviceid).put("status", 12));
        final String url = req.optString("url");
        final String url2 = req.optString("url2");
        final int version = req.optInt("version", d.fw);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] image = fetch(url);
                if (image == null) {
                    image = fetch(url2);
                }
                try {
                    upgraded(d, image == null ? -1 : version);
                } catch (JSONException e) {
                    System.err.println("CloudServer: upgrade report " + e);
                }
            }
        }, "StandInDevice-upgrade");
        t.setDaemon(true);
        t.start();
    }

    /** What the device downloads: the body of a 200 answer that is not empty, else null. */
    private static byte[] fetch(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                byte[] body = c.getResponseCode() == 200 ? readAll(c.getInputStream()) : null;
                return body == null || body.length == 0 ? null : body;
            } finally {
                c.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** version -1: the download failed. */
    private synchronized void upgraded(StandInDevice d, int version) throws JSONException {
        JSONObject progress = new JSONObject().put("f", "relay").put("peer", d.deviceid).put("msg", "deviceupgradestatus")
                .put("ret", 0).put("progress", version < 0 ? -1 : 100);
        for (String u : d.users) {
            pushToUser(u, progress);
        }
        if (version >= 0) {
            d.fw = version;
            bondListChanged(d);
            setDeviceStatus(d.deviceid, 1);
        }
    }

    /**
     * No media is streamed by the stand-in: the request is acknowledged as it came. A start (rtp2p on 1, livestart)
     * also names its play id; rtp2p says "start" 1 and a livestart from a time gives that time back as "time".
     * A live start (not a playback) is followed by the device's SD recordings of today, the relay "historylist"
     * (pairs of start time and length): one recording from midnight until now.
     */
    private void live(Session s, String f, JSONObject req) throws JSONException {
        JSONObject answer = new JSONObject(req.toString()).put("ret", 0);
        StandInDevice d = devices.get(req.optString("deviceid"));
        if (d != null) {
            d.received.put(f, req);
        }
        long start = req.optLong("start");
        boolean starting = f.equals("livestart") || (f.equals("rtp2p") && req.optInt("on") == 1);
        if (starting) {
            answer.put("playid", "play" + random.nextInt(100000));
            if (f.equals("rtp2p")) {
                answer.put("start", 1);
            } else if (start > 0) {
                answer.put("time", start);
            }
        }
        s.send(answer);
        if (d != null && starting && start <= 0) {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.set(java.util.Calendar.HOUR_OF_DAY, 0);
            c.set(java.util.Calendar.MINUTE, 0);
            c.set(java.util.Calendar.SECOND, 0);
            long day = c.getTimeInMillis() / 1000;
            long now = System.currentTimeMillis() / 1000;
            s.send(new JSONObject().put("f", "relay").put("peer", d.deviceid).put("msg", "historylist")
                    .put("starttime", day).put("endtime", day + 86400).put("list", "[" + day + "," + (now - day) + "]"));
        }
    }

    /** Device commands go to the stand-in device of a bound user; its answer comes back as a relay. */
    private void relay(Session s, JSONObject req) throws JSONException {
        StandInDevice d = devices.get(req.optString("peer"));
        if (d == null || !d.users.contains(s.unionid)) {
            return;
        }
        String msg = req.optString("msg");
        JSONObject answer = d.relay(msg, req);
        if (answer == null) {
            return;
        }
        answer.put("f", "relay").put("peer", d.deviceid).put("msg", msg);
        s.send(answer);
        if (msg.equals("su-openlock") && answer.optInt("result") == 0) {
            JSONObject content = new JSONObject().put("time", System.currentTimeMillis() / 1000).put("type", "lock_open")
                    .put("img", "").put("aeskey", "").put("username", req.optString("nickname")).put("battery", d.battery);
            for (String u : d.users) {
                pushMessage(new Message(nextMsgIdx++, "event", d.deviceid, u, content));
            }
        }
    }

    // ---- HTTP ----

    private void addContexts(HttpServer server) {
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    serve(ex);
                } catch (Exception e) {
                    respond(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
    }

    private void serve(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/img/")) {
            respond(ex, 200, "image/jpeg", picture());
        } else if (path.startsWith("/files/") && method.equals("PUT")) {
            synchronized (this) {
                files.put(path, body);
            }
            respond(ex, 200, "text/plain", new byte[0]);
        } else if (path.startsWith("/files/")) {
            byte[] data;
            synchronized (this) {
                data = files.get(path);
            }
            respond(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
        } else if (path.startsWith("/mailaccount/api")) {
            json(ex, mailAccount(new String(body, StandardCharsets.UTF_8)));
        } else if (path.startsWith("/userapi/verifycode")) {
            json(ex, phoneCode(params(new String(body, StandardCharsets.UTF_8))));
        } else if (path.startsWith("/download/")) {
            byte[] data = appPackage;
            respond(ex, data == null ? 404 : 200, "application/vnd.android.package-archive", data == null ? new byte[0] : data);
        } else if (path.startsWith("/firmware/")) {
            byte[] data = firmwarePackage;
            respond(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
        } else if (path.startsWith("/admin/api") && appUpdate != null && String.valueOf(ex.getRequestURI().getQuery()).startsWith("d=appcheck")) {
            json(ex, appUpdate);
        } else if (path.startsWith("/admin/api") && String.valueOf(ex.getRequestURI().getQuery()).startsWith("d=fwcheck")) {
            // ?d=fwcheck{deviceid, sn, module, plat, version, language}: the firmware, for a device older than it
            JSONObject fw = firmware;
            int version = new JSONObject(ex.getRequestURI().getQuery().substring("d=fwcheck".length())).optInt("version");
            JSONObject answer = fw != null && version < fw.optInt("version") ? fw : new JSONObject().put("ret", 0);
            requests.add("fwcheck");
            json(ex, answer);
        } else if (path.startsWith("/admin/api")) {
            // ?d=switchsuspendsns{..} / appcheck{..} / useraction{..}: no serial numbers, no newer app version
            String d = ex.getRequestURI().getRawQuery();
            json(ex, new JSONObject().put("ret", 0).put("sns", d != null && d.contains("switchsuspendsns") ? new JSONArray() : null));
        } else {
            respond(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** Body "action{json}": checkemailactive (iscreate 1 register, 2 reset) sends a code; register/reset check it. */
    private synchronized JSONObject mailAccount(String body) throws JSONException {
        int brace = body.indexOf('{');
        String action = body.substring(0, brace);
        JSONObject req = new JSONObject(body.substring(brace));
        JSONObject r = new JSONObject();
        if (action.equals("checkemailactive")) {
            String email = req.optString("email");
            boolean exists = accounts.containsKey("EM:" + email);
            if (req.optInt("iscreate") == 1 && exists) {
                return r.put("ret", 530);
            }
            if (req.optInt("iscreate") == 2 && !exists) {
                return r.put("ret", 532);
            }
            sendCode(email);
            return r.put("ret", 0);
        }
        String email = req.optString("uuid");
        if (!req.optString("code").equals(codes.get(email))) {
            return r.put("ret", 512).put("err", "verification code error");
        }
        codes.remove(email);
        if (action.equals("registeremailaccount")) {
            newAccount("EM:" + email, req.optString("passwd"));
        } else if (action.equals("resetemailaccount") && accounts.containsKey("EM:" + email)) {
            accounts.get("EM:" + email).passwd = req.optString("passwd");
        } else {
            return r.put("ret", 532);
        }
        return r.put("ret", 0);
    }

    /** Without "code": sends a code to the mobile. With code and passwd: registers (or re-sets) the phone account. */
    private synchronized JSONObject phoneCode(JSONObject req) throws JSONException {
        String mobile = req.optString("mobile");
        if (!req.has("code")) {
            sendCode(mobile);
            return new JSONObject().put("ret", 0);
        }
        if (!req.optString("code").equals(codes.get(mobile))) {
            return new JSONObject().put("ret", 512).put("err", "verification code error");
        }
        codes.remove(mobile);
        Account a = accounts.get("PH:" + mobile);
        if (a == null) {
            newAccount("PH:" + mobile, req.optString("passwd"));
        } else {
            a.passwd = req.optString("passwd");
        }
        return new JSONObject().put("ret", 0);
    }

    private void sendCode(String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        System.out.println("CloudServer: verification code for " + account + ": " + code);
    }

    /** A form body (a=b&c=d) or a JSON body. */
    private static JSONObject params(String body) throws Exception {
        if (body.trim().startsWith("{")) {
            return new JSONObject(body);
        }
        JSONObject o = new JSONObject();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                o.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return o;
    }

    private byte[] picture;

    /** A small JPEG for every message picture. */
    private synchronized byte[] picture() throws IOException {
        if (picture == null) {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.DARK_GRAY);
            g.fillRect(0, 0, 320, 240);
            g.setColor(Color.ORANGE);
            g.fillOval(120, 80, 80, 80);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            picture = out.toByteArray();
        }
        return picture;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JSONObject o) throws IOException {
        respond(ex, 200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
        ex.close();
    }
}
