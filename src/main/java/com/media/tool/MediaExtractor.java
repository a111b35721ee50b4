/*
 * Java side of a native demuxer that opens a URL and hands packets back through one shared 1 MiB
 * direct buffer. The native libraries load once per class in the static block. The constructor
 * opens the source and registers the buffer. onExtractorMsg then copies each packet out of the
 * buffer into a fresh array and passes it to the ExtractorListener, tagged with one of the packet,
 * config or meta codes below.
 */
package com.media.tool;

import android.util.Log;

import com.media.tool.interfaces.ExtractorListener;

import java.nio.ByteBuffer;

class MediaExtractor {

    private static final String TAG = "MT_MediaExtractor";
    private long mNativeContext;
    private ExtractorListener mExtractorListener = null;

    private static final int DIRECT_BUFFER_SIZE = 1024 * 1024;
    private ByteBuffer mOutputDirectBuffer = null;
    static final int MEDIAEXTRACTOR_AUDIO_PACKET = 1;
    static final int MEDIAEXTRACTOR_VIDEO_PACKET = 2;
    static final int MEDIAEXTRACTOR_GPS_PACKET = 3;
    static final int MEDIAEXTRACTOR_AUDIO_CONFIG_DATA = 100000;
    static final int MEDIAEXTRACTOR_VIDEO_CONFIG_DATA = 100001;
    static final int MEDIAEXTRACTOR_META_DURATION = 100002;
    static final int MEDIAEXTRACTOR_META_END_OF_FILE = 100003;
    static final int MEDIAEXTRACTOR_META_STREAM_START_UNIXTIME = 100004;

    public static final int MEDIAEXTRACTOR_OPEN_ERROR = -1;
    public static final int MEDIAEXTRACTOR_READ_ERROR = -2;

    /**
     * Copies packet_size bytes from the buffer's current position, then clear resets it for the
     * next fill. packet_size must not exceed the bytes remaining, or get throws. With no listener
     * the buffer is left untouched.
     */
    public void onExtractorMsg(int what, int arg, int packet_size) {
        if (mExtractorListener != null) {
            byte[] data = new byte[packet_size];
            mOutputDirectBuffer.get(data, 0, packet_size);
            mOutputDirectBuffer.clear();
            mExtractorListener.OnExtractorMsg(what, data, arg);
        }
    }

    static {
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("MediaToolJNI");
        } catch (Throwable e) {
            android.util.Log.e(TAG, "can't load libMediaToolJNI.so library:" + e.toString());
        }
    }

    /** Ctor */
    MediaExtractor(String url) {
        // The source is opened before the output buffer exists, and the buffer is registered with
        // native code only after that.
        setDataSource(url);
        mOutputDirectBuffer=ByteBuffer.allocateDirect(DIRECT_BUFFER_SIZE);
        nativeSetOutputBuffer(mOutputDirectBuffer, DIRECT_BUFFER_SIZE);
    }

    /** Call this to open a URL and to talk to it. */
    native public int setDataSource(String newURL);
    native public int start();
    native public int getDuration();
    native public int seek(int msec);
    native public int flush();
    native public int stop();
    native public int writeBuffer(byte[] buffer);
    private native int nativeSetOutputBuffer(Object buffer, int bufferSize);
    void setListener(ExtractorListener listener) {
        mExtractorListener = listener;
    }
}
