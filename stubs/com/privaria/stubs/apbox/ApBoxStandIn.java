// Stand-in for the AP box device (the camera's access point at 192.168.100.1): on loopback it answers TCPSocket's
// link (port 8686 on the device; 'A' 'P' + 16-bit big-endian length + UTF-8 JSON) for handshake/getconfig/setconfig
// and the HTTP POST /sysconfig.cgi (port 4678 on the device) of camera.qrcode.HttpManager, keeping its config in memory.
package com.privaria.stubs.apbox;

import com.privaria.stubs.LinkFrame;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ApBoxStandIn {
    /** Usage: ApBoxStandIn [<tcp port> [<http port>]] (defaults 8686 and 4678, the device's ports). */
    public static void main(String[] args) throws Exception {
        ApBoxStandIn box = new ApBoxStandIn();
        box.start(args.length > 0 ? Integer.parseInt(args[0]) : 8686, args.length > 1 ? Integer.parseInt(args[1]) : 4678);
        System.out.println("AP box on 127.0.0.1: link " + box.getPort() + ", http " + box.getHttpPort()
                + " (run the app with -Dapbox.host=127.0.0.1)");
    }

    /** apssid, apkey, apencry, region, stationssid, stationkey (and uuid once set), as getconfig answers them. */
    private final JSONObject config = new JSONObject();
    private final List<Socket> links = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private HttpServer http;

    public ApBoxStandIn() {
        try {
            config.put("apssid", "APBOX-0001").put("apkey", "12345678").put("apencry", "WPA2")
                    .put("region", "TW").put("stationssid", "").put("stationkey", "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Listens on 127.0.0.1: TCPSocket's link on port, sysconfig.cgi on httpPort (0 = any free port). */
    public void start(int port, int httpPort) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "ApBox-link");
        t.setDaemon(true);
        t.start();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 50);
        http.createContext("/sysconfig.cgi", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                sysconfig(ex);
            }
        });
        http.start();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : links) {
            close(s);
        }
        http.stop(0);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public int getHttpPort() {
        return http.getAddress().getPort();
    }

    /** A copy of the current config (what the last setconfig left). */
    public synchronized JSONObject getConfig() {
        try {
            return new JSONObject(config.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presets one config value, e.g. put("apssid", "MyCam"). */
    public synchronized void put(String key, Object value) throws JSONException {
        config.put(key, value);
    }

    // ---- TCPSocket link ----

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                links.add(s);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        readLoop(s);
                    }
                }, "ApBox-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] body = LinkFrame.read(in);
                if (body == null) {
                    break;
                }
                JSONObject req;
                try {
                    req = new JSONObject(new String(body, StandardCharsets.UTF_8));
                } catch (JSONException e) {
                    continue;   // the app's "alive" probe is not JSON and gets no answer
                }
                JSONObject reply = answer(req);
                if (reply != null) {
                    send(s, reply);
                }
            }
        } catch (IOException e) {
            // connection closed
        }
        close(s);
    }

    /**
     * The app's first frame on a link is a handshake with cookie -1: the box answers {"handshake":"apbox"}, which
     * makes TCPSocket send a handshake command of its own (with a cookie), answered plainly.
     */
    private JSONObject answer(JSONObject req) throws IOException {
        try {
            int cookie = req.optInt("cookie", -1);
            String msg = req.optString("msg");
            JSONObject reply;
            if (msg.equals("handshake")) {
                reply = new JSONObject().put("cookie", cookie).put("msg", "handshake");
                if (cookie == -1) {
                    reply.put("handshake", "apbox");
                }
                return reply;
            }
            req.remove("cookie");
            req.remove("caller");
            req.remove("msg");
            reply = handle(msg, req);
            return reply.put("cookie", cookie).put("msg", msg);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void send(Socket s, JSONObject o) {
        try {
            LinkFrame.write(s, o.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            close(s);
        }
    }

    private void close(Socket s) {
        links.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    // ---- sysconfig.cgi ----

    /** POST body {"func":"getconfig"} or {"func":"setconfig", ...}; answers JSON. */
    private void sysconfig(HttpExchange ex) throws IOException {
        byte[] data;
        int code = 200;
        try {
            JSONObject req = new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            String func = req.optString("func");
            req.remove("func");
            data = handle(func, req).put("func", func).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            code = 400;
            data = "{}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    // ---- both links ----

    /** getconfig: the config; setconfig: stores every given key (apssid, apkey, stationssid, stationkey, region, uuid). */
    private synchronized JSONObject handle(String func, JSONObject params) throws JSONException {
        if (func.equals("getconfig")) {
            return getConfig().put("ret", 0);
        }
        if (func.equals("setconfig")) {
            for (Iterator<String> it = params.keys(); it.hasNext(); ) {
                String k = it.next();
                config.put(k, params.get(k));
            }
            return new JSONObject().put("ret", 0);
        }
        return new JSONObject().put("ret", -1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
