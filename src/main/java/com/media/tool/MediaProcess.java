/*
 * Java side of a native media processor built on the ffmpeg and MediaToolJNI libraries; the type
 * given to the constructor creates it for either conversion or thumbnail work. Setup, start and
 * stop are native methods. Progress and thumbnails come back through nativeCallback, which hands
 * them to the registered listener on the main thread.
 */
package com.media.tool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.media.tool.interfaces.MediaProcessListener;

public final class MediaProcess {
    public static final int CONVERT     = 1;
    public static final int THUMBNAIL   = 2;

    public static final int MSG_CONVERT_PROGRESS = 1;
    public static final int MSG_THUMBNAIL = 2;

    private static final String TAG = "MT_MediaProcess";

    private MediaProcessListener mListener;
    private long mMediaProcess = 0;

    private Handler	mUIHandler;

    static {
        // A load failure is only logged, so the class still initializes and the first native call
        // then fails with UnsatisfiedLinkError.
        try {
            System.loadLibrary("ffmpeg");
            System.loadLibrary("MediaToolJNI");
        } catch (Throwable  e) {
            Log.e("MT_MediaProcess", "can't load JNI library:" + e.toString());
        }
    }

    /**
     * The handler binds to the main looper, so every listener callback runs on the UI thread
     * whichever thread builds this object.
     */
    public MediaProcess(int type) {
        mUIHandler = new Handler(Looper.getMainLooper());
        create(type);
    }

    /**
     * Reads the listener under the lock and drops the message if none is set. For MSG_THUMBNAIL,
     * obj must be an int pixel array; for example, param 0x02D00500 gives height 720 and width
     * 1280. A null bitmap drops the message, while an exception is logged and the listener still
     * gets a null bitmap. Other message types carry no bitmap.
     */
    private void nativeCallback(int msgType, int value, int param, Object obj) {
        MediaProcessListener listener = null;
        synchronized (this) {
            listener = this.mListener;
        }

        if (null != listener) {
            Bitmap bmp = null;
            if (msgType == MSG_THUMBNAIL) {
                int[] pixelArray = (int[])obj;
                // param packs height in the high 16 bits and width in the low 16 bits
                int height = param >> 16;
                int width = (0xffff & param);
                try {
                    bmp = Bitmap.createBitmap(pixelArray, width, height, Bitmap.Config.ARGB_8888);
                    if (bmp == null) {
                        return;
                    }
                } catch (Exception e) {
                    Log.d(TAG, e.toString());
                }
            }
            CallbackRunnable cb = new CallbackRunnable(listener, msgType, value, bmp);
            mUIHandler.post(cb);
        }
    }

    /**
     * Applies to callbacks that arrive afterwards; callbacks already posted keep the listener they
     * captured.
     */
    public void setListener(MediaProcessListener listener) {
        synchronized (this) {
            this.mListener = listener;
        }
    }

    public native void  create(int type);
    public native void  destroy();
    public native int   setInputFile(String fileName);
    public native int   writeInput(byte[] data, int offset, int length);
    public native int   setThumbnailInfo(int position, int count);
    public native int   setOutFile(String fileName);
    public native int   setOutClip(int start, int end);
    public native int   setOutResolution(int cx, int cy);
    public native int   setOutAudio(boolean enable, String codecName, int channels, int bitRate);
    public native int   start();
    public native int   stop();

    /**
     * Snapshot of one message, so the main thread delivers exactly the listener and values
     * captured when the message was posted.
     */
    private static final class CallbackRunnable implements Runnable{
        private MediaProcessListener listener;
        private int msgType;
        private int value;
        private Bitmap bmp;

        public CallbackRunnable(MediaProcessListener listener, int msgType, int value, Bitmap bmp){
            this.listener = listener;
            this.msgType = msgType;
            this.value = value;
            this.bmp = bmp;
        }

        @Override
        public void run(){
            listener.MediaProcessCallback(msgType, value, bmp);
        }
    }
}
