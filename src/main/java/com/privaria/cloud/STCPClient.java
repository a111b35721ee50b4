/*
 * Wraps a native connection client: the native methods open, run and close the connection and send
 * data, and the public on-methods pass connection, message and peer events on to a Listener.
 * onConnEvent also records the last reported status in mSTCPClientStatus.
 */
package com.privaria.cloud;

import android.util.Log;

import com.privaria.utils.DebugConfig;

class STCPClient {
	
    private static final String TAG = "VEyes_STCPClient";
	
    // STCP正在连接
	public static final int STCP_CONNECTING = 1;
	// STCP连接成功
	public static final int STCP_CONNECTED = 2;
	// STCP关闭
	public static final int STCP_CLOSED = 0;
	// destroy
	public static final int STCP_DESTROY = 4;
	// PING 超时
	public static final int KEEPALIVE_TIMEOUT = 3;
	
	public static final int KEEPALIVE = 6;
	
	public static final int STCP_NETWORK_ERR = 5;
	/**
	 * 最近一次连接事件上报的状态
	 * */
	public int mSTCPClientStatus = STCP_CLOSED;
	
	public static final int SERVER_PORT_BLOCKED = -1001;	// 服务器端口被封锁
	
	public native long create();
	public native void start();
	public native void stop();
	public native void destroy();
	public native int send(String data);
	public native int sendBytes(byte[] data);
	public native void addServerAddress(String host, int port);
	public native void clearServerAddress();
	public native String getHostIP(String domainName);
	public native String getDumpMessage();
	public native int setLoggerLevel(String levels);
	
	public native boolean isConnected();
	public native int getP2PNatType();
	public native String getP2PPublicAddr();
	public native void enableRTPSession(String sessionName, boolean enable);
	public native String getKey();
	public native boolean isApMode();
	private long mConn;
	private Listener mListener;
	public STCPClient(Listener listener) {
		long id = create();
		if (DebugConfig.debugEnabled) {
			// mConn is never assigned in this class, so the logged value is whatever the field
			// holds when the log line runs.
			Log.d(TAG, "## create, id: " + id + ", " + this.mConn);
			// Debug builds request "=d" and all others "=i".
			setLoggerLevel("=d");
		} else {
			setLoggerLevel("=i");
		}
		
		// The listener must be non-null, since every callback uses it without a check.
		this.mListener = listener;
	}
	
	public void onConnEvent(int status, int detail) {
		Log.d(TAG, "onConnEvent: " + this.mSTCPClientStatus + " >>> " + status);
		// Updated before the listener is called, so a listener that reads mSTCPClientStatus sees
		// the new value.
		this.mSTCPClientStatus = status;
		this.mListener.onConnEvent(status, detail);
	}
	
	/**
	 * bodyLength is not passed on; the listener receives only the message string.
	 */
	public void onPackageArrived(String message, int bodyLength) {
		this.mListener.onMessage(message);
	}
	
	public void onPeerEvent(int peerId, int peerNatType, int event) {
		this.mListener.onPeerEvent(peerId, peerNatType, event);
	}
	
	public static interface Listener {
		void onConnEvent(int status, int detail);
		void onMessage(String message);
		void onPeerEvent(int peerId, int peerNatType, int event);
	}
}
