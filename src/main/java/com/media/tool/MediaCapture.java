/*
 * Records a live MPEG transport stream to a temporary file for a requested length of time, then
 * remuxes it into the output file. The public methods run on the caller's thread and only post
 * messages to a dedicated HandlerThread. On that thread CaptureHandler opens the file, writes and
 * scans each buffer, and on stop closes the streams, runs MediaProcess and quits the thread. The
 * mCapturing flag, guarded by mObject, is the state both threads share: it gates incoming packets
 * and is cleared by cancel, by stop or once the duration has elapsed. The remaining time is
 * counted down from PCR timestamps carried on one PID. Progress and completion are reported to the
 * CaptureListener.
 */
package com.media.tool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.media.tool.interfaces.CaptureListener;
import com.media.tool.interfaces.MediaProcessListener;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCapture implements MediaProcessListener{

    /**
     * PID whose adaptation-field PCR values drive the duration countdown in parseTSPacket; packets
     * on other PIDs are written but never timed.
     */
    private static final int PCR_PID = 0x01e3;

    private static final int MSG_CAPTURE_START = 0;
    private static final int MSG_CAPTURE_PACKET = 1;
    private static final int MSG_CAPTURE_STOP = 2;
    private static final int MSG_CAPTURE_CANCEL = 3;
    /**
     * Lock guarding mCapturing, and the listener assignment in setCaptureListener, between the
     * caller thread and the worker thread.
     */
    private final Object mObject = new Object();
    private String TAG = "MT_MediaCapture";

    /**
     * 1 while packets are accepted, 0 once capture was cancelled, stopped or ran out of time;
     * WriteTSData and parseTSPacket both check it.
     */
    private int mCapturing = 0;
    /**
     * PCR time in milliseconds of the previous timed packet, or -1 until the first PCR after
     * startCapture is seen.
     */
    private long mStartTimeMS = -1;
    private CaptureHandler mCaptureHandler = null;

    private String mFileName = null;
    private String mTmpFileName;
    /**
     * Milliseconds still to record; it is reduced by each PCR delta and reported through
     * onCaptureProcess.
     */
    private long mCaptureDuration = 0;

    private CaptureListener mCaptureListener = null;

    private FileOutputStream mOutputStream = null;
    private DataOutputStream mDataStream = null;

    private HandlerThread mWorkThread = null;

    /**
     * Runs on mWorkThread's looper, so every message is handled in posting order and the file
     * streams are touched by one thread only.
     */
    private class CaptureHandler extends Handler {

        CaptureHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_CAPTURE_START:
                    try {
                        // Opens in append mode, so bytes already in an existing temp file are kept
                        // ahead of the new data.
                        mOutputStream = new FileOutputStream(mTmpFileName,true);
                        mDataStream = new DataOutputStream(new BufferedOutputStream(mOutputStream,2048));
                        Log.d(TAG,"startCapture filename:"+mTmpFileName+" captureDuration=" +mCaptureDuration);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    break;

                case MSG_CAPTURE_PACKET:
                    ByteBuffer buf = (ByteBuffer)msg.obj;
                    parseTSPacket(buf);
                    break;

                case MSG_CAPTURE_STOP:
                    synchronized (mObject) {
                        mCapturing = 0;
                    }
                    // Packets posted before STOP were already handled because the queue is FIFO;
                    // this drops the ones queued after it.
                    removeMessages(MSG_CAPTURE_PACKET);
                    try {
                        if (mDataStream != null) {
                            mDataStream.close();
                        }
                        if (mOutputStream != null) {
                            mOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Runs only after both streams are closed, so the converter reads a fully
                    // flushed temp file.
                    ConvertfromTStoMP4(mTmpFileName,mFileName);
                    if (mCaptureListener != null) {
                        mCaptureListener.onCaptureFinish();
                        mCaptureListener = null;
                        synchronized (mObject) {
                            mCapturing = 0;
                        }
                    }
                    // Ends the looper, so this instance's handler processes no further messages
                    // after a stop.
                    mWorkThread.quit();
                    break;

                case MSG_CAPTURE_CANCEL:
                     // Unlike STOP, cancel neither converts nor notifies the listener; mCapturing
                     // was already cleared by cancelCapture.
                     removeMessages(MSG_CAPTURE_PACKET);
                     try {

                        if (mDataStream != null) {
                            mDataStream.close();
                        }
                        if (mOutputStream != null) {
                            mOutputStream.close();
                        }

                      } catch (IOException e) {
                              e.printStackTrace();
                      }
                      mWorkThread.quit();
                      break;

            }
        }
    };

    /**
     * Each instance starts its own worker thread, and getLooper waits until that thread's looper
     * exists.
     */
    public MediaCapture() {
        mWorkThread = new HandlerThread("CaptureThread");
        mWorkThread.start();
        mCaptureHandler = new CaptureHandler(mWorkThread.getLooper());
    }

    /**
     * filename is the temporary TS path and outfile the converted result. For durationMs 5000 the
     * countdown starts at 5999, so the 999 ms pad is consumed by PCR deltas before completion
     * fires.
     */
    public int startCapture(String filename, String outfile, long durationMs) {
        synchronized (mObject) {
            mCapturing = 1;
            mStartTimeMS = -1;
            mFileName = outfile;
            mTmpFileName = filename;

            // Push it out 999 milliseconds
            mCaptureDuration = durationMs + 999;

            Message msg = mCaptureHandler.obtainMessage(MSG_CAPTURE_START);
            mCaptureHandler.sendMessage(msg);
        }

        return 0;
    }

    public int setCaptureListener(CaptureListener listener) {
        synchronized (mObject) {
            mCaptureListener = listener;
        }

        return 0;
    }

    /**
     * The state check runs under the lock, but the post does not, so a packet can still slip in
     * after a concurrent cancel; parseTSPacket rechecks the flag for that case.
     */
    public int WriteTSData(ByteBuffer buf) {
        synchronized (mObject) {
            if (mCapturing != 1) {
                return 0;
            }
        }

        Message msg = mCaptureHandler.obtainMessage(MSG_CAPTURE_PACKET, buf);
        mCaptureHandler.sendMessage(msg);
        return 0;
    }

    public int stopCapture() {
        synchronized (mObject) {
            Message msg = mCaptureHandler.obtainMessage(MSG_CAPTURE_STOP);
            mCaptureHandler.sendMessage(msg);
        }
        return 0;
    }

    /**
     * Clears the flag at once, so later WriteTSData calls drop their buffers even before the
     * worker processes CANCEL.
     */
    public int cancelCapture(){
        synchronized (mObject) {
            mCapturing = 0;
            Message msg = mCaptureHandler.obtainMessage(MSG_CAPTURE_CANCEL);
            mCaptureHandler.sendMessage(msg);
        }
        return 0;
    }

    public int isCapturing() {
        synchronized (mObject) {
            return mCapturing;
        }
    }
    /**
     * MediaProcess is started and destroyed in sequence here, and the TS input file is deleted
     * after both return.
     */
    private int ConvertfromTStoMP4(String infile, String outfile) {
        Log.d(TAG,"mTmpFileName "+mTmpFileName+" =>");
        Log.d(TAG,"mFileName "+mFileName);
        MediaProcess mMediaProcess = new MediaProcess(1);

        mMediaProcess.setInputFile(infile);
        mMediaProcess.setOutFile(outfile);
        mMediaProcess.setListener(this);
        mMediaProcess.start();
        mMediaProcess.destroy();
        File tmpFile = new File(infile);
        tmpFile.delete();
        return 0;
    }

    /**
     * Writes the whole buffer to the temp file, then walks it in 188-byte transport packets to
     * update the countdown. Bytes beyond the last full 188-byte packet are written but not
     * scanned.
     */
    private int parseTSPacket(ByteBuffer buf) {
        long pcr_high = 0, pcr_low = 0;
        byte[] b = new byte[188];
        byte[] src_data;

        synchronized (mObject) {
            if (mCapturing == 0) {
                return 0;
            }
        }

        if(mDataStream != null) {
            try {
                // Writes through the backing array without moving the position, so the scan below
                // still starts at the first packet; buf must be array-backed, since array() throws
                // for direct buffers.
                mDataStream.write(buf.array(), buf.arrayOffset() + buf.position(), buf.remaining());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Each get advances the buffer's position, so the caller's buffer is consumed by the scan.
        while (buf.remaining() >= b.length) {
            buf.get(b);
            // Matches the 13-bit PID from bytes 1 and 2, then requires the adaptation-field flag
            // in byte 3, a non-zero adaptation length in byte 4 and the PCR flag in byte 5.
            if (((((b[1] << 8) & 0x1F00) | (b[2] & 0xFF)) == PCR_PID)
                    && (b[3] & 0x20) != 0 && (b[4] & 0xFF) > 0 && (b[5] & 0x10) != 0) {
                src_data = b;
                // Assembles the 33-bit PCR base, in 90 kHz units, from bytes 6 to 10, and the
                // 9-bit extension from bytes 10 and 11.
                pcr_high = (src_data[6] & 0xFFl) << 25 | (src_data[7] & 0xFFl) << 17 | (src_data[8] & 0xFFl) << 9
                        | (src_data[9] & 0xFFl) << 1 |(src_data[10] & 0xFFl) >> 7;
                pcr_low = (src_data[10] & 0x1L) << 8 | (src_data[11] & 0xFFl);
                // The 27 MHz clock is base*300+extension; for example base 90000 and extension 0
                // give 27,000,000 ticks, /27 = 1,000,000 µs, /1000 = 1000 ms.
                int timeMS = (int) ((pcr_high * 300 + pcr_low) / 27 / 1000);
                Log.d(TAG,"The First pcr_high " + pcr_high + " pcr_low = " + pcr_low +" timeMS = "+ timeMS);
                if (mStartTimeMS == -1 && timeMS != -1) {
                    mStartTimeMS = timeMS;
                    Log.d(TAG,"The First mStartTimeMS = " + mStartTimeMS);
                }
                if (mStartTimeMS != -1) {
                    // Subtracts the time since the previous PCR: 1000 then 1040 ms takes 40 off. A
                    // backwards jump, as on a clock wrap, instead costs a fixed 500 ms.
                    if (timeMS >= mStartTimeMS)
                        mCaptureDuration -= (timeMS - mStartTimeMS);
                    else
                        mCaptureDuration -= 500;
                    Log.d(TAG,"mStartTimeMS = " + mStartTimeMS + " timeMS = " + timeMS+" mCaptureDuration = "+mCaptureDuration);
                    mStartTimeMS = timeMS;
                    // Completion and the stop flag are set in this branch only when a listener is
                    // registered; the listener is dropped after one onCaptureFinish.
                    if (mCaptureDuration <= 0) {
                        if (mCaptureListener != null) {
                            mCaptureListener.onCaptureFinish();
                            mCaptureListener = null;
                            synchronized (mObject) {
                                mCapturing = 0;
                            }
                            break;
                        }
                    } else {
                        if (mCaptureListener != null) {
                            mCaptureListener.onCaptureProcess((int) mCaptureDuration);
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Callback from the MediaProcess run in ConvertfromTStoMP4; the result is only logged.
     */
    @Override
    public void MediaProcessCallback(int msgType, int value, Bitmap bitmap) {
        Log.d(TAG,"MediaProcessCallback msgType "+msgType +" value " +value);
    }

}
