/*
 * Java wrapper over a native muxer that writes encoded audio and video into a TS, MP4 or FLV
 * container chosen at construction. The instance holds one native handle, created in the
 * constructor and passed to every native call. The expected order is setOutput, the config calls,
 * start, writeEncodedData repeatedly, then stop, which also releases the handle. Events from
 * native code arrive through nativeCallback and are re-posted to the main looper, where the
 * current Listener receives them.
 */
package com.media.tool;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class MediaMuxer {
    private final String TAG = "MediaMuxer";
    //native context
    public long mNativeCookie = 0;
    // save event listener
    private Listener mListener = null;
    private final Handler mUIHandler;
    /**
     * Native handle returned by MuxerInit; no method re-initializes it, so calls after stop pass a
     * released handle.
     */
    private final long mNativeObject;

    public static final int MUXER_OUT_TYPE_TS = 0;
    public static final int MUXER_OUT_TYPE_MP4 = 1;
    public static final int MUXER_OUT_TYPE_FLV = 2;

    /**
     * Data types are distinct bits (1, 2, 4), so they can be combined with OR.
     */
    public static final int MUXER_DATA_TYPE_VIDEO = 1;
    public static final int MUXER_DATA_TYPE_AUDIO = 1<<1;
    public static final int MUXER_DATA_TYPE_SUB = 1<<2;

    public static final int MUXER_DATA_MODE_UNDEF = 0;
    public static final int MUXER_DATA_MODE_RAW = 1;
    public static final int MUXER_DATA_MODE_ENCODED = 1<<1;

    // msgType
    public static final int MEDIA_MUXER_ERROR = -1;
    public static final int MEDIA_MUXER_STARTED = 1;
    public static final int MEDIA_MUXER_STOPPED = 2;
    public static final int MEDIA_MUXER_INFO = 3;

    /**
     * Bit flags for writeEncodedData's last argument; a key frame that also carries codec config
     * would be 1|2 = 3.
     */
    public static final int BUFFER_FLAG_KEY_FRAME = 1;
    public static final int BUFFER_FLAG_CODEC_CONFIG = 1<<1;

    private native long MuxerInit(int format);
    private native void MuxerSetOutput(long muxer, String file);
    private native void MuxerConfigAudio(long muxer, int sampleRate, int channelCount, int bitrate);
    private native void MuxerConfigVideo(long muxer, int videoWidth, int videoHeight, int bitrate, int fps, int IFrame);
    private native int MuxerStart(long muxer);
    private native void MuxerStop(long muxer);
    private native void MuxerRelease(long muxer);
    private native void MuxerWriteEncodedData(long muxer, int dataType, long pts, byte[] buffer, int size, int flags);

    static {
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("vpaimedia");
        } catch (Throwable e) {
            android.util.Log.e("MediaMuxer", "can't load JNI library:" + e.toString());
        }
    }

    /**
     * format is one of the MUXER_OUT_TYPE values and goes straight to MuxerInit.
     */
    public MediaMuxer(int format) {
        mNativeObject = MuxerInit(format);
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public void setOutput(String file) {
        MuxerSetOutput(mNativeObject, file);
    }

    public void configAudio(int sampleRate, int channelCount, int bitrate) {
        MuxerConfigAudio(mNativeObject, sampleRate, channelCount, bitrate);
    }

    public void configVideo(int videoWidth, int videoHeight, int bitrate, int fps, int IFrame) {
        MuxerConfigVideo(mNativeObject, videoWidth, videoHeight, bitrate, fps, IFrame);
    }

    public int start() {
       return MuxerStart(mNativeObject);
    }

    /**
     * Stop and release happen together, so this is the final call on the instance.
     */
    public void stop() {
        MuxerStop(mNativeObject);
        MuxerRelease(mNativeObject);
    }

    /**
     * The last argument is forwarded as the flags word, so it takes BUFFER_FLAG values; size, not
     * buffer.length, limits the bytes passed.
     */
    public void writeEncodedData(int type, long pts, byte[] buffer, int size, int keyFrame) {
        Log.d(TAG,"WriteEncodedData length:"+buffer.length+", pts:"+pts+", flag:"+keyFrame);
        MuxerWriteEncodedData(mNativeObject, type, pts, buffer, size, keyFrame);
    }

    // ---------------------------------------------------------
    // send listener
    private final class CallbackRunnable implements Runnable {
        private int msgType;
        private int value;
        private int value2;
        private String obj;

        /**
         * A non-null object that is not a String throws ClassCastException here, while still on
         * the calling thread.
         */
        CallbackRunnable(int msgType, int param1, int param2, Object object) {
            this.msgType = msgType;
            this.value = param1;
            this.value2 = param2;
            this.obj = (String) object;
        }

        @Override
        public void run() {
            // The listener is read when the runnable runs on the main thread, not when the event
            // was posted, so setListener(null) in between suppresses delivery.
            Listener listener = null;
            synchronized ( MediaMuxer.class ) {
                listener = mListener;
            }

            if (listener != null) {
                listener.MediaMuxerCallback(msgType, value, value2, obj);
            }
        }
    };

    /**
     * Returns at once; the listener sees the event later on the main thread, in posting order.
     */
    public void nativeCallback(int type, int value, int value2, Object obj) {
        Runnable callback = new CallbackRunnable( type, value, value2, obj);
        mUIHandler.post(callback);
        Log.d(TAG,"nativeCallback msgType = "+type+" value = "+value+ " value2 = "+value2 + " obj = "+obj);
    }

    // Sets the listener the Media Muxer notifies when a certain event happens
    public void setListener(Listener listener) {

        // Locks on the class object, so this lock is shared by every MediaMuxer instance.
        synchronized( MediaMuxer.class ) {
            mListener = listener;
        }
    }

    public interface Listener {
        void MediaMuxerCallback (int msgType, int value, int value2, String obj);
    }
}
