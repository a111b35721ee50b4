/*
 * Keeps one TCP connection to a device and exchanges JSON messages with it in frames made of two
 * marker bytes, a two-byte big-endian body length and the body. connect() queues work on a private
 * HandlerThread, whose handleMessage opens the socket through connectCheck, retries, promotes the
 * state to connected and closes. Once the socket is open, an input thread appends raw bytes to a
 * shared buffer, and an output thread drains a shared queue of frames that send fills. Parsing and
 * every listener or per-cookie callback run on mHandler, which is bound to the Looper of the
 * thread that built the object. Replies that carry a cookie go to the one-shot callback registered
 * for it; all others go to the listener.
 */
package com.privaria.cloud;

import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * handleMessage below runs on the private HandlerThread, where connecting, retrying and closing
 * take place.
 */
public class TCPSocket implements Handler.Callback{

    /**
     * Receives one decoded JSON body; when registered per cookie it fires at most once.
     */
    public static interface SocketCallBack {
        public void onSocketMessage(String msg);
    }

    public static interface Listener extends SocketCallBack {
        /**
         * status is either a SOCKET_STATE_* value or one of the SOCKET_ERR_* codes; msg is the
         * error text, the timed-out message, or empty.
         */
        public void onSocketStatus(int status, String msg);
    }

    public static final int SOCKET_STATE_DISCONNECT = 1;
    public static final int SOCKET_STATE_CONNECTING = 2;
    public static final int SOCKET_STATE_CONNECTED = 3;

    public static final int SOCKET_ERR_READ = 10;
    public static final int SOCKET_ERR_WRITE = 11;
    public static final int SOCKET_ERR_TIMEOUT = 12;

    private static final String TAG = "SelfTest_TCPSocket";

    /**
     * Retries count from 1 and stop at this value, so MSG_SOCKET_OPEN makes at most four
     * connectCheck calls per connect().
     */
    private static final int CONNECT_RETRY_MAX = 5;
    /**
     * Sent raw, not as JSON, after the input stream ends or fails; if no bytes arrive within the
     * timeout, MSG_SOCKET_TIMEOUT closes the socket.
     */
    private static final String CHECK_ALIVE_MSG = "alive";
    private static final byte[] PROTOCOL = {0x41, 0x50};    // {'A','P'};

    /**
     * Codes 100 and 101 go to mHandler on the owner's Looper; codes from 200 go to mSocketHandler
     * on the socket thread.
     */
    private static final int MSG_RECEIVE_BUFFER = 100;
    private static final int MSG_ONSTATUS = 101;
    private static final int MSG_SOCKET_OPEN = 200;
    private static final int MSG_SOCKET_CLOSE = 201;
    private static final int MSG_SOCKET_OPEN_CHECK = 202;
    private static final int MSG_SOCKET_TIMEOUT = 203;
    private static final int MSG_SOCKET_NOTIFY = 204;

    /**
     * Static, as is mCaller, so setTimeout and setCaller change it for every instance. It serves
     * both as the connect timeout and as the delay before a sent message counts as timed out.
     */
    private static int mSocketTimeout = 3000;
    private static String mCaller = "app";

    private Listener mListener;

    private Socket mSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    private HandlerThread mHandlerThread;
    private Handler mSocketHandler;
    /**
     * Both worker threads loop until this is SOCKET_STATE_DISCONNECT, so its value decides when
     * they exit.
     */
    private int mStatus = SOCKET_STATE_DISCONNECT;
    private String mIp = System.getProperty("apbox.host", "192.168.100.1");
    private int mPort = 8686;

    /**
     * Next cookie handed out by sendCommand; it is post-incremented, so each command gets its own
     * value until the int wraps.
     */
    private int mCookie = 0;
    private int mConnectRetry = 0;

    /**
     * One-shot reply callbacks keyed by cookie, guarded by their own monitor because registration
     * happens on the sending thread and lookup on mHandler's thread.
     */
    private HashMap<Integer, SocketCallBack> mDeviceMessageCallbackList = new HashMap<Integer, SocketCallBack>();
    /**
     * Complete frames waiting for the output thread; it is also the lock that serializes send with
     * the output thread's writes.
     */
    private ArrayList<byte[]> mOutputBuffers = new ArrayList<byte[]>();
    /**
     * Bytes received but not yet parsed, kept in write mode: position is the count of valid bytes
     * from index 0. The input thread replaces it with a larger buffer when a chunk does not fit,
     * so it is touched only under mInputLock.
     */
    private ByteBuffer mInputBuffers = ByteBuffer.allocate(1024);
    /**
     * Header of the outgoing handshake frame; a non-null value means the handshake has not yet
     * been written on the current connection.
     */
    private byte[] mHandshakeBytes = null;
    private final Object mInputLock = new Object();
    /**
     * Set by send under the output stream's monitor, so a notify that arrives while the output
     * thread is writing rather than waiting is not lost.
     */
    private boolean mOutputPending = false;


    /**
     * Created without a Looper argument, so it binds to the Looper of the thread that constructs
     * TCPSocket; parsing and listener calls run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String json = null;
            switch (msg.what) {
                case MSG_RECEIVE_BUFFER :
                    synchronized (mInputLock) {
                        byte[] b = mInputBuffers.array();
                        int size = mInputBuffers.position();
                        // Fewer than four bytes means the header is incomplete; the next chunk
                        // schedules parsing again.
                        if (size < 4)
                            break;

                        if (b[0] != PROTOCOL[0] || b[1] != PROTOCOL[1]) {
                            break;
                        }

                        // The length is big-endian, and the mask undoes the sign extension of
                        // b[2]. For b[2]=0x01 and b[3]=0x2C the body is 300 bytes, and 0x80,0x00
                        // gives 32768 rather than a negative size.
                        int bodysize = ((b[2] << 8) | (b[3] & 0x00FF)) & 0xFFFF;
                        Log.w(TAG, "## MSG_RECEIVE_BUFFER, bodysize: " + bodysize + ", buffersize:" + size);
                        // A partial frame leaves the buffer untouched until more bytes arrive and
                        // the input thread posts another parse.
                        if (size >= 4 + bodysize) {
                            if (bodysize > 0) {
                                byte[] b_body = new byte[bodysize];
                                mInputBuffers.position(4);
                                mInputBuffers.get(b_body, 0, bodysize);
                                // Decoding stops at the first zero byte in the body.
                                json = byte2String(b_body, 0, bodysize);
                                Log.w(TAG, "## MSG_RECEIVE_BUFFER, parse message success: " + json);
                                try {
                                    JSONObject jsonObject = new JSONObject(json);
                                    int cookie = jsonObject.optInt("cookie", -1);
                                    String device = jsonObject.optString("handshake", null);
                                    // A handshake request from the peer is answered with a
                                    // handshake command placed at the head of the output queue.
                                    if (device != null && device.equals("apbox")) {
                                        sendCommand("handshake", "", null, true);
                                    }

                                    // A cookie of -1 or no cookie routes to the listener; any
                                    // other cookie goes to its one-shot callback, and an unknown
                                    // cookie is dropped.
                                    if (cookie != -1) {
                                        messageCallback(cookie, json);
                                    } else if (mListener != null) {
                                        mListener.onSocketMessage(json);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // Drops the handled frame. compact moves the bytes after it to index 0
                            // but leaves position at capacity minus the frame length, so position
                            // is reset to the true remainder. With capacity 1024, 30 bytes held
                            // and a 20-byte body, compact leaves 1000 and the reset gives 6.
                            mInputBuffers.position(4+bodysize);
                            mInputBuffers.compact();
                            mInputBuffers.position(size - 4 - bodysize);

                            // check next message
                            mHandler.removeMessages(MSG_RECEIVE_BUFFER);
                            // Several frames may sit in one buffer, so parsing repeats 50 ms later
                            // until an incomplete frame or fewer than four bytes stops it.
                            mHandler.sendEmptyMessageDelayed(MSG_RECEIVE_BUFFER, 50);
                        }
                    }
                    break;

                case MSG_ONSTATUS :
                    if (mListener != null) {
                        // An arg1 of zero or less reports the status current at delivery, not at
                        // posting; error codes arrive in arg1.
                        mListener.onSocketStatus(
                                msg.arg1 <= 0 ? mStatus : msg.arg1, (String)(msg.obj != null ? msg.obj : ""));
                    }
                    break;
            }
        }
    };

    /**
     * Reads socket bytes into mInputBuffers and schedules parsing; after the stream ends or fails,
     * it sends an alive probe and waits on mInputStream until notified.
     */
    class InputThread implements Runnable {

        byte [] buffer = new byte[4096];
        int size = 0;

        @Override
        public void run() {
            while (mStatus != SOCKET_STATE_DISCONNECT) {
                try {
                    // read blocks; -1 means the peer closed its side.
                    while ((size = mInputStream.read(buffer)) != -1) {
                        Log.i(TAG, "IutputThread    <<<<<<<<<<<<<    recv(" + size + ") : [" + new String(buffer, 0, size) + "]");
                        synchronized (mInputLock) {
                            int position = mInputBuffers.position();
                            Log.v(TAG, "IutputThread    <<<<<<<<<<<<<    InputBuffers  position: " + position);
                            // Grows to exactly the needed size: 1000 bytes held plus a 100-byte
                            // chunk gives an 1100-byte buffer, with the held bytes copied first.
                            if ((position + size) > mInputBuffers.capacity()) {
                                Log.e(TAG, ">>>>  InputThread, extend mInputBuffers");
                                ByteBuffer bb = ByteBuffer.allocate(position + size);
                                bb.put(mInputBuffers.array(), 0, position);
                                mInputBuffers.clear();
                                mInputBuffers = bb;
                            }
                            mInputBuffers.put(buffer, 0, size);
                        }
                        // Any received bytes cancel every pending timeout, not only the one for
                        // the request just answered.
                        mSocketHandler.removeMessages(MSG_SOCKET_TIMEOUT);
                        mHandler.removeMessages(MSG_RECEIVE_BUFFER);
                        // Removing and reposting debounces parsing to 50 ms after the last chunk.
                        mHandler.sendEmptyMessageDelayed(MSG_RECEIVE_BUFFER, 50);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "## InputThread read err as: " + e.getMessage());
                    e.printStackTrace();
                    if (mListener != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_ONSTATUS, SOCKET_ERR_READ, 0, e.getMessage()));
                    }
                    // From this thread, close is reposted to the socket thread, which sets the
                    // state that ends this loop.
                    close("input err");
                }

                Log.d(TAG, "IutputThread    <<<<<<<<<<<<<    wait ...");
                // Sent with cookie -1, so no callback is registered; its timeout closes the
                // connection if nothing arrives.
                send(CHECK_ALIVE_MSG, -1, null, false);
                try {
                    synchronized (mInputStream) {
                        // Woken by connectCheck, send or MSG_SOCKET_NOTIFY, after which the loop
                        // checks mStatus again.
                        mInputStream.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Log.e(TAG, "IutputThread    <<<<<<<<<<<<<    exit!");
        }
    }

    /**
     * Writes queued frames in order and then waits; the handshake frame goes out before the first
     * non-empty frame after the thread starts.
     */
    class OutputThread implements Runnable {

        /**
         * Built with mCaller as it stands when the thread object is created.
         */
        private byte [] mHandshake
                = ("{\"cookie\":-1,\"caller\":\"" + mCaller + "\",\"msg\":\"handshake\"}").getBytes();

        @Override
        public void run() {
            // Setting the header here makes each new connection's output thread send the handshake
            // once.
            mHandshakeBytes = new byte[]{PROTOCOL[0],PROTOCOL[1],
                    (byte)((mHandshake.length>>8) & 0XFF), (byte)(mHandshake.length & 0XFF)};

            while (mStatus != SOCKET_STATE_DISCONNECT) {

                try {
                    synchronized (mOutputBuffers) {
                        int i = 0;
                        // i advances only past empty frames; a written frame is removed, so the
                        // same index then holds the next one.
                        while (i < mOutputBuffers.size()) {
                            byte[] buffer = mOutputBuffers.get(i);
                            if (buffer.length > 0) {
                                Log.i(TAG, "OutputThread    >>>>>>>>>>>>>    send: " +
                                        i + "/" + mOutputBuffers.size() + ", (" + buffer.length + ") : [" + new String(buffer) + "]");
                                if (mHandshakeBytes != null) {
                                    mOutputStream.write(mHandshakeBytes);
                                    mOutputStream.write(mHandshake);
                                    mHandshakeBytes = null;
                                }
                                mOutputStream.write(buffer);
                                mOutputBuffers.remove(i);
                            } else {
                                i += 1;
                            }
                        }
                    }
                    // Runs after the queue lock is released, so send is not blocked by the flush.
                    mOutputStream.flush();

                } catch (Exception e) {
                    Log.e(TAG, "## OutputThread write err as: " + e.getMessage());
                    e.printStackTrace();
                    if (mListener != null) {
                        mHandler.sendMessage(mHandler.obtainMessage(MSG_ONSTATUS, SOCKET_ERR_WRITE, 0, e.getMessage()));
                    }
                    close("output err");
                }

                Log.d(TAG, "OutputThread    >>>>>>>>>>>>>    wait ...");
                try {
                    synchronized (mOutputStream) {
                        // Skips waiting when send posted work since the last pass; the flag is
                        // cleared either way, so the next pass waits unless send sets it again.
                        if (!mOutputPending)
                            mOutputStream.wait();
                        mOutputPending = false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            Log.e(TAG, "OutputThread    >>>>>>>>>>>>>    exit!");
        }
    }

    public TCPSocket() {
        this(null);
    }

    /**
     * Starts the HandlerThread whose Looper runs handleMessage; the constructing thread needs a
     * Looper of its own because mHandler binds to it.
     */
    public TCPSocket(Listener listener) {
        setListener(listener);
        mHandlerThread = new HandlerThread("TCPSocket");
        mHandlerThread.start();
        mSocketHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    /**
     * Counts bytes from start until size is reached (-1 means no limit), the array ends, or a zero
     * byte appears, whichever comes first. For bytes a,b,0,c with start 0 and size 4 it returns
     * "ab", decoded with the platform default charset.
     */
    public static String byte2String(byte[] bytes, int start, int size) {
        int i, valueLen = 0;
        for (i = start; (size == -1 || i < start + size) && i < bytes.length && bytes[i] != 0; i++)
            valueLen++;
        return new String(bytes, start, valueLen);
    }

    /**
     * Treats the lowest byte as the first octet: 0x0164A8C0 gives 192.168.100.1.
     */
    public static String long2ip(long ip) {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int) (ip & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) (ip >> 8 & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) (ip >> 16 & 0xff)));
        sb.append('.');
        sb.append(String.valueOf((int) (ip >> 24 & 0xff)));
        return sb.toString();
    }

    /**
     * Runs on the socket thread. It opens a new socket only when none exists, or when the socket
     * is unconnected and not mid-connect; otherwise it just wakes the worker threads.
     */
    private void connectCheck() {
        if (mSocket == null || (!mSocket.isConnected() && mStatus != SOCKET_STATE_CONNECTING)) {
            try {
                mStatus = SOCKET_STATE_DISCONNECT;
                Log.e(TAG, "## connectCheck with [" + mIp + "] ["
                        + mPort + "], mConnectRetry: " + mConnectRetry);
                mSocket = new Socket();
                InetSocketAddress address = new InetSocketAddress(mIp, mPort);
                // Blocks the socket thread for up to mSocketTimeout ms.
                mSocket.connect(address, mSocketTimeout);
                Log.d(TAG, "## connectServer connecting ...");
                // The state must leave DISCONNECT before the worker threads start, or their loops
                // would exit at once.
                mStatus = SOCKET_STATE_CONNECTING;
                if (mListener != null)
                    mHandler.sendEmptyMessage(MSG_ONSTATUS);
                // MSG_SOCKET_OPEN_CHECK moves the state to CONNECTED once the socket reports
                // connected.
                mSocketHandler.sendEmptyMessage(MSG_SOCKET_OPEN_CHECK);
                mOutputStream = mSocket.getOutputStream();
                mInputStream = mSocket.getInputStream();
                new Thread(new InputThread(), "TCPSocket InputThread").start();
                new Thread(new OutputThread(), "TCPSocket OutputThread").start();
                Log.d(TAG, "## connectServer success.");
            } catch (Exception e) {
                Log.e(TAG, "## connectServer err as: " + e.getMessage());
                e.printStackTrace();

                // A connected socket whose stream setup failed is closed. A failed connect is
                // retried in 500 ms unless an open is already pending, or it is abandoned with a
                // close once the retry limit is reached.
                if (mSocket != null && mSocket.isConnected()) {
                    close("connect err");
                } else {
                    if (mConnectRetry < CONNECT_RETRY_MAX) {
                        if (!mSocketHandler.hasMessages(MSG_SOCKET_OPEN))
                            mSocketHandler.sendEmptyMessageDelayed(MSG_SOCKET_OPEN, 500);
                    } else {
                        mSocketHandler.sendMessageDelayed(mSocketHandler.obtainMessage(MSG_SOCKET_CLOSE, "connect fail"), 50);
                    }
                }
                return;
            }
        } else {
            Log.e(TAG, "## connectCheck skip as socket no disconnect!, mStatus: " + mStatus);
        }

        // Wakes worker threads waiting after a previous pass, so they check the state and pending
        // output again.
        if (mInputStream != null) {
            synchronized (mInputStream) {
                mInputStream.notify();
            }
        }

        if (mOutputStream != null) {
            synchronized (mOutputStream) {
                mOutputStream.notify();
            }
        }
    }

    public void clearDeviceMessageCallback() {
        synchronized (mDeviceMessageCallbackList) {
            mDeviceMessageCallbackList.clear();
        }
    }

    public void close() {
        close("no reason");
    }

    public void close(String message) {
        // Off the socket thread the close is deferred 50 ms and coalesced, so the latest call's
        // message replaces a pending one.
        if (Looper.myLooper() != mSocketHandler.getLooper()) {
            mSocketHandler.removeMessages(MSG_SOCKET_CLOSE);
            mSocketHandler.sendMessageDelayed(mSocketHandler.obtainMessage(MSG_SOCKET_CLOSE, message), 50);
            return;
        }

        // Unparsed bytes and reply callbacks are discarded, so pending replies are not delivered
        // after the close.
        synchronized (mInputLock) {
            mInputBuffers.clear();
        }
        clearDeviceMessageCallback();
        // This runs only after the current method returns on the same thread, so worker threads
        // woken by it see the state set below.
        mSocketHandler.sendEmptyMessage(MSG_SOCKET_NOTIFY);

        if (mSocket != null) {
            Log.e(TAG, "## Socket close as [ " + message
                    + " ], at status: " + mSocket.isConnected()
                    + ", " + mSocket.isClosed()
                    + ", " + mSocket.isInputShutdown()
                    + ", " + mSocket.isOutputShutdown());
            try {
                mSocket.close();
                // The state changes only when the socket closes without an exception; the listener
                // learns the new state through MSG_ONSTATUS.
                mStatus = SOCKET_STATE_DISCONNECT;
                mHandler.sendEmptyMessage(MSG_ONSTATUS);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mSocket = null;
        }
        // Cleared after the socket is closed: the output thread holds this lock while it writes,
        // and closing the socket ends a write that blocks.
        synchronized (mOutputBuffers) {
            mOutputBuffers.clear();
        }
    }

    /**
     * Resets the retry count and starts the open cycle 50 ms later on the socket thread, replacing
     * any pending start.
     */
    public void connect() {
        mConnectRetry = 0;
        mSocketHandler.removeMessages(MSG_SOCKET_OPEN);
        mSocketHandler.sendEmptyMessageDelayed(MSG_SOCKET_OPEN, 50);
    }

    public void connect(String ip, int port) {
        mIp = ip;
        mPort = port;
        connect();
    }

    public void connectGetway(WifiManager wm, int port){
        // apbox.host (set for runs and tests) takes the place of the Wi-Fi gateway's address.
        if (System.getProperty("apbox.host") != null) { connect(System.getProperty("apbox.host"), port); return; }
        // Otherwise the Wi-Fi DHCP gateway becomes the host, converted by long2ip.
        DhcpInfo d = wm.getDhcpInfo();
        connect(long2ip(d.gateway), port);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SOCKET_TIMEOUT:
                Log.e(TAG, "## MSG_SOCKET_TIMEOUT msg: " + (msg.obj != null ? (String)msg.obj : ""));
                if (mListener != null) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_ONSTATUS, SOCKET_ERR_TIMEOUT, 0, msg.obj));
                }

                // Only the alive probe's timeout closes the connection; for other timeouts obj is
                // the full JSON text, so they only report SOCKET_ERR_TIMEOUT.
                if (msg.obj != null && CHECK_ALIVE_MSG.equals((String)msg.obj)) {
                    close("alive timeout");
                }
                break;

            case MSG_SOCKET_OPEN:
                // Clears duplicate opens that connectCheck's 500 ms retry and the 800 ms
                // reschedule below can leave pending.
                mSocketHandler.removeMessages(MSG_SOCKET_OPEN);
                if (mSocket != null)
                    Log.v(TAG, "## MSG_SOCKET_OPEN (" + mConnectRetry + "), Status: " + mStatus
                            + ", " + mSocket.isConnected()
                            + ", " + mSocket.isClosed()
                            + ", " + mSocket.isInputShutdown()
                            + ", " + mSocket.isOutputShutdown());
                else
                    Log.v(TAG, "## MSG_SOCKET_OPEN (" + mConnectRetry + "), NO Socket!");

                // Polls until CONNECTED. Each pass counts as a retry, so retries 1 to 4 call
                // connectCheck and the fifth closes with connect fail, even if the socket is still
                // connecting.
                if (mSocket == null || !mSocket.isConnected() || mStatus != SOCKET_STATE_CONNECTED) {
                    mConnectRetry++;
                    if (mConnectRetry < CONNECT_RETRY_MAX) {
                        connectCheck();
                        // Schedules another pass; once the state is CONNECTED, that pass does
                        // nothing and the cycle ends.
                        mSocketHandler.sendEmptyMessageDelayed(MSG_SOCKET_OPEN, 800);
                    } else {
                        mSocketHandler.sendMessageDelayed(mSocketHandler.obtainMessage(MSG_SOCKET_CLOSE, "connect fail"), 50);
                    }
                }
                break;
            case MSG_SOCKET_CLOSE:
                // Drops other pending closes so that one close runs.
                mSocketHandler.removeMessages(MSG_SOCKET_CLOSE);
                Log.v(TAG, "## >>>>> MSG_SOCKET_CLOSE, mStatus: " + mStatus);
                close(msg.obj != null ? (String)msg.obj : "");
                break;

            case MSG_SOCKET_OPEN_CHECK:
                mHandler.removeMessages(MSG_SOCKET_OPEN_CHECK);
                if (mSocket != null) {
                    Log.v(TAG, "## MSG_SOCKET_OPEN_CHECK Status: " + mSocket.isConnected()
                            + ", " + mSocket.isClosed()
                            + ", " + mSocket.isInputShutdown()
                            + ", " + mSocket.isOutputShutdown());
                    // Polls every 20 ms until the socket reports connected, then publishes
                    // CONNECTED.
                    if (mSocket.isConnected()) {
                        mStatus = SOCKET_STATE_CONNECTED;
                        mHandler.sendEmptyMessage(MSG_ONSTATUS);
                    } else
                        mSocketHandler.sendEmptyMessageDelayed(MSG_SOCKET_OPEN_CHECK, 20);
                } else
                    Log.v(TAG, "## MSG_SOCKET_OPEN_CHECK Status: NO CREATE");

                break;

            case MSG_SOCKET_NOTIFY:
                Log.v(TAG, "## MSG_SOCKET_NOTIFY ");
                try {
                    if (mInputStream != null) {
                        synchronized(mInputStream) {
                            // The notify comes before the close, so a worker waiting on the stream
                            // wakes and, with mStatus at DISCONNECT, leaves its loop.
                            mInputStream.notify();
                            mInputStream.close();
                        }

                    }
                    if (mOutputStream != null) {
                        synchronized(mOutputStream) {
                            mOutputStream.notify();
                            mOutputStream.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
        }
        return true;
    }

    /**
     * A null callback is ignored; a second registration for the same cookie replaces the first.
     */
    public void registerDeviceMessageCallback(int cookie, SocketCallBack cb) {
        if (cb != null) {
            synchronized (mDeviceMessageCallbackList) {
                mDeviceMessageCallbackList.put(cookie, cb);
            }
        }
    }

    public int sendCommand(String msg, String key, SocketCallBack cb) {
        return sendCommand(msg, key, cb, false);
    }

    /**
     * params is raw JSON member text appended after msg, with a comma added unless it is empty or
     * already starts with one. msg "x" with params "id":3 and cookie 0 gives
     * {"cookie":0,"caller":"app","msg":"x","id":3}. first=true puts the frame at the head of the
     * queue. The return is send's result, not the cookie.
     */
    public int sendCommand(String msg, String params, SocketCallBack cb, boolean first){
        String str = "{"
                + "\"cookie\":" + mCookie + ","
                + "\"caller\":\"" + mCaller + "\","
                + "\"msg\":\"" + msg + "\""
                + (TextUtils.isEmpty(params) || params.startsWith(",") ? "" : ",")
                + params
                + "}";

        return send(str, mCookie++, cb, first);
    }

    /**
     * Frames msg, queues it, registers cb under the cookie and arms a timeout carrying msg.
     * Without an output stream the frame stays queued and -1 is returned; a later connection's
     * output thread writes it unless a close clears the queue first.
     */
    private int send(String msg, int cookie, SocketCallBack cb, boolean first) {

        synchronized (mOutputBuffers) {
            byte [] bytes = msg.getBytes();

            byte [] buffer = new byte[bytes.length + 4];
            buffer[0] = PROTOCOL[0];
            buffer[1] = PROTOCOL[1];
            // The length field holds 16 bits; a 300-byte body gives the bytes 0x01 and 0x2C.
            buffer[2] = (byte)((bytes.length >> 8) & 0XFF);
            buffer[3] = (byte)(bytes.length & 0XFF);
            for (int i=0; i < bytes.length; i++)
                buffer[i+4] = bytes[i];

            Log.w(TAG, "## send cookie:" + cookie + ", count: "
                    + mOutputBuffers.size() + ", msg: "  + new String(buffer));
            if (first)
                mOutputBuffers.add(0, buffer);
            else
                mOutputBuffers.add(buffer);
            // Cookie -1 marks messages that expect no callback, such as the alive probe.
            if (cb != null && cookie != -1)
                registerDeviceMessageCallback(cookie, cb);
            if (mOutputStream == null) {
                Log.e(TAG, "## send without OutputStream!");
                return -1;
            } else {
                // Cancelled only by incoming bytes; if none arrive within mSocketTimeout ms, the
                // timeout is reported.
                mSocketHandler.sendMessageDelayed(mSocketHandler.obtainMessage(MSG_SOCKET_TIMEOUT, msg), mSocketTimeout);
                if (mOutputStream != null) {
                    synchronized (mOutputStream) {
                        mOutputPending = true;
                        mOutputStream.notify();
                    }
                }
                if (mInputStream != null) {
                    synchronized (mInputStream) {
                        mInputStream.notify();
                    }
                }
            }

            return 0;
        }
    }

    public void setCaller(String caller) {
        mCaller = caller;
    }

    public void setListener(Listener l) {
        mListener = l;
    }

    public void setTimeout(int time) {
        mSocketTimeout = time;
    }

    /**
     * Callbacks are one-shot: each is removed after delivery, and removing an unknown cookie has
     * no effect. The callback runs outside the map lock, so it may register or unregister others.
     */
    private void messageCallback(int cookie, String msg) {
        SocketCallBack cb;
        synchronized (mDeviceMessageCallbackList) {
            cb = mDeviceMessageCallbackList.get(cookie);
        }
        if (cb != null) {
            cb.onSocketMessage(msg);
            unregisterDeviceMessageCallback(cookie);
        } else
            unregisterDeviceMessageCallback(cookie);
    }

    public void unregisterDeviceMessageCallback(int cookie) {
        synchronized (mDeviceMessageCallbackList) {
            mDeviceMessageCallbackList.remove(cookie);
        }
    }
}
