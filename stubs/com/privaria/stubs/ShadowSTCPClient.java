// Stand-in for the native cloud link library of com.privaria.cloud.STCPClient: a Robolectric shadow that
// carries the app's JSON messages over loopback TCP to the cloud server stand-in (stubs/.../server/CloudServer),
// framed like TCPSocket ('A' 'P' + 16-bit big-endian length + UTF-8 JSON), and calls back
// onConnEvent / onPackageArrived on its own thread as the native library does.
package com.privaria.stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.privaria.cloud.STCPClient", isInAndroidSdk = false)
public class ShadowSTCPClient {
    // status codes of STCPClient.onConnEvent
    private static final int STCP_CLOSED = 0;
    private static final int STCP_CONNECTING = 1;
    private static final int STCP_CONNECTED = 2;
    private static final int STCP_DESTROY = 4;
    private static final int STCP_NETWORK_ERR = 5;
    private static final int KEEPALIVE = 6;

    private static final int CONNECT_TIMEOUT_MS = 500;
    private static final int RETRY_DELAY_MS = 1000;
    private static final long KEEPALIVE_INTERVAL_MS = 30000;
    private static final AtomicLong ids = new AtomicLong();

    @RealObject
    private Object realClient;

    /** "host:port" in the order added; the newest is tried first (the last one added is the resolved server). */
    private final List<String> servers = new CopyOnWriteArrayList<>();
    private final String key = UUID.randomUUID().toString().replace("-", "");
    private volatile boolean running;
    private volatile Socket socket;
    private volatile String connectedTo = "";
    private Thread worker;

    @Implementation
    protected long create() {
        return ids.incrementAndGet();
    }

    @Implementation
    protected synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                runLink();
            }
        }, "STCPClient-" + key.substring(0, 6));
        worker.setDaemon(true);
        worker.start();
    }

    @Implementation
    protected void stop() {
        Thread w;
        synchronized (this) {
            running = false;
            w = worker;
            worker = null;
        }
        closeSocket();
        if (w != null && w != Thread.currentThread()) {
            w.interrupt();
            try {
                w.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Implementation
    protected void destroy() {
        stop();
        event(STCP_DESTROY, 0);
    }

    @Implementation
    protected int send(String data) {
        return sendBytes(data.getBytes(StandardCharsets.UTF_8));
    }

    @Implementation
    protected int sendBytes(byte[] data) {
        Socket s = socket;
        if (s == null || data.length > 0xFFFF) {
            return -1;
        }
        try {
            LinkFrame.write(s, data);
            return data.length;
        } catch (IOException e) {
            closeSocket();
            return -1;
        }
    }

    @Implementation
    protected void addServerAddress(String host, int port) {
        String addr = host + ":" + port;
        if (!servers.contains(addr)) {
            servers.add(addr);
        }
    }

    @Implementation
    protected void clearServerAddress() {
        servers.clear();
    }

    @Implementation
    protected String getHostIP(String domainName) {
        try {
            return InetAddress.getByName(domainName).getHostAddress();
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected String getDumpMessage() {
        return "servers=" + servers + ", connected=" + connectedTo;
    }

    @Implementation
    protected int setLoggerLevel(String levels) {
        return 0;
    }

    @Implementation
    protected boolean isConnected() {
        return socket != null;
    }

    /** No P2P here: the NAT type is NATUnknown (1). */
    @Implementation
    protected int getP2PNatType() {
        return 1;
    }

    @Implementation
    protected String getP2PPublicAddr() {
        Socket s = socket;
        return s == null ? "" : s.getLocalAddress().getHostAddress() + ":" + s.getLocalPort();
    }

    @Implementation
    protected void enableRTPSession(String sessionName, boolean enable) {
    }

    @Implementation
    protected String getKey() {
        return key;
    }

    @Implementation
    protected boolean isApMode() {
        return false;
    }

    /** Connects, reads frames until the link drops, and reconnects while started. */
    private void runLink() {
        while (running) {
            event(STCP_CONNECTING, 0);
            Socket s = connectAny();
            if (s == null) {
                if (!running) {
                    break;
                }
                event(STCP_NETWORK_ERR, 0);
                sleep(RETRY_DELAY_MS);
                continue;
            }
            socket = s;
            if (!running) {
                closeSocket();
                break;
            }
            Thread keepAlive = startKeepAlive(s);
            event(STCP_CONNECTED, 0);
            try {
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (running) {
                    byte[] body = LinkFrame.read(in);
                    if (body == null) {
                        throw new IOException("bad frame header");
                    }
                    int len = 0;
                    while (len < body.length && body[len] != 0) {
                        len++;
                    }
                    arrived(new String(body, 0, len, StandardCharsets.UTF_8), len);
                }
            } catch (IOException e) {
                // link dropped or closed by stop()
            }
            keepAlive.interrupt();
            closeSocket();
            event(STCP_CLOSED, 0);
            if (running) {
                sleep(RETRY_DELAY_MS);
            }
        }
    }

    /** Tries the newest untried address first, so an address added while connecting is taken next. */
    private Socket connectAny() {
        Set<String> tried = new HashSet<>();
        while (running) {
            String next = null;
            for (int i = servers.size() - 1; i >= 0; i--) {
                if (!tried.contains(servers.get(i))) {
                    next = servers.get(i);
                    break;
                }
            }
            if (next == null) {
                return null;
            }
            tried.add(next);
            int colon = next.lastIndexOf(':');
            Socket s = new Socket();
            try {
                s.connect(new InetSocketAddress(next.substring(0, colon), Integer.parseInt(next.substring(colon + 1))), CONNECT_TIMEOUT_MS);
                s.setTcpNoDelay(true);
                connectedTo = next;
                return s;
            } catch (IOException | RuntimeException e) {
                try {
                    s.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /** The native library's heartbeat: a KEEPALIVE tick, on which the app sends its keepalive request. */
    private Thread startKeepAlive(final Socket s) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running && socket == s) {
                    try {
                        Thread.sleep(KEEPALIVE_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (running && socket == s) {
                        event(KEEPALIVE, 0);
                    }
                }
            }
        }, "STCPClient-keepalive");
        t.setDaemon(true);
        t.start();
        return t;
    }

    private void closeSocket() {
        Socket s = socket;
        socket = null;
        connectedTo = "";
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
        }
    }

    private void event(int status, int detail) {
        call("onConnEvent", new Class<?>[]{int.class, int.class}, status, detail);
    }

    private void arrived(String json, int len) {
        call("onPackageArrived", new Class<?>[]{String.class, int.class}, json, len);
    }

    /** STCPClient is package-private, so its callbacks are reached by reflection. */
    private void call(String name, Class<?>[] types, Object... args) {
        try {
            Method m = realClient.getClass().getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(realClient, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
