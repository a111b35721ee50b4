/*
 * Caches recent media packets with one read cursor for replay. writeAVData appends under the
 * object lock, trims the head to a video key frame once the PTS span passes the limit, and
 * notifies a reader, while readAVData walks forward from the cursor that startRead sets.
 */
package com.media.tool;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class AVBufferQueue {

    private static final String TAG = "MT_AVBufferQueue";

    /**
     * Compared against getBufferTime, which truncates, so trimming starts only once the span
     * reaches 11 units.
     */
    private final int BUFFER_TIME = 10;//本地缓存只保留10秒钟的有效数据
    /**
     * -1 means no reader, startRead sets 0, and deleteFirstItem lowers it when the head is removed
     * so it keeps pointing at the same packet.
     */
    private int mReadIndex;                    //缓存的读取指针，只有外部有请求时才有效
    List<MediaPacket> mAVBufferList;          //视频音频存储列表
    private byte[] mVideoConfig;               // 视频配置信息
    private byte[] mAudioConfig;               // 音频配置信息
    private byte[] mAudioPacket;

    AVBufferQueue() {
        this.mAVBufferList = new ArrayList<MediaPacket>();
        this.mReadIndex = -1;
        this.mVideoConfig = null;
        this.mAudioConfig = null;
        this.mAudioPacket = null;
    }

    /**
     * Returns true without removing when told to spare key frames and the head is one, and
     * otherwise removes the head and returns false.
     */
    private boolean deleteFirstItem(boolean bDeleteKeyFrameVideo) {
        MediaPacket avBuffer = mAVBufferList.get(0);
        if (bDeleteKeyFrameVideo == false) {
            if (avBuffer.isVideoKeyFrame()) {
                return true;
            }
        }
        mAVBufferList.remove(0);
        // At 0 the cursor stays at 0, so a reader that had not yet read the removed head now
        // starts at the next packet.
        if (mReadIndex > 0) --mReadIndex;
        return false;
    }

    private void droptoNextKeyVideo() {
        int keep = mReadIndex;
        synchronized (this) {
            // Drops the head, then keeps dropping until a key frame leads or the list empties, so
            // K1 P P K2 P leaves K2 P.
            while (getBufferTime() > BUFFER_TIME) {
                deleteFirstItem(true);
                while (mAVBufferList.size() > 0) {
                    if (deleteFirstItem(false)) break;
                }
            }
        }

        Log.d(TAG, "droptoNextKeyVideo left buffer duration " + getBufferTime() + "s "
                + "readindex " + keep + " => " + mReadIndex);
    }

    private int getBufferTime() {
        if (mAVBufferList.size() < 2) return 0;
        MediaPacket avBufferStart = mAVBufferList.get(0);
        MediaPacket AvBufferEnd = mAVBufferList.get(mAVBufferList.size() - 1);

        // Integer division truncates, so PTS 1000 to 12500 gives 11500 / 1000 = 11, which exceeds
        // BUFFER_TIME.
        return (AvBufferEnd.mPTS - avBufferStart.mPTS) / 1000;
    }

    byte[] getAudioConfigData() {
        synchronized (this) {
            return mAudioConfig;
        }

    }

    byte[] getAudioPacket() {
        synchronized (this) {
            return mAudioPacket;
        }
    }

    byte[] getVideoConfigData() {
        synchronized (this) {
            return mVideoConfig;
        }
    }

    /**
     * 读缓存
     *
     * @return MediaPacket
     */
    MediaPacket readAVData() {
        synchronized (this) {
            if (this.mReadIndex == this.mAVBufferList.size()) {
                try {
                    // Returns null after at most 5 ms even if a write arrives, so the caller must
                    // poll again.
                    wait(5);
                    return null;
                } catch (InterruptedException e) {
                    Log.e(TAG, "wait error: " + e);
                    Thread.currentThread().interrupt();
                    return null;
                }
            }

            MediaPacket avBuffer = this.mAVBufferList.get(this.mReadIndex);
            ++mReadIndex;
            Log.d("MT_MediaRecorder", "readAVData mReadIndex = " + this.mReadIndex + " size = " + this.mAVBufferList.size());
            return avBuffer;
        }
    }

    void setAudioConfigData(byte[] buffer) {
        synchronized (this) {
            this.mAudioConfig = new byte[buffer.length];
            System.arraycopy(buffer, 0, this.mAudioConfig, 0, buffer.length);
        }
        Log.d(TAG, "setAudioConfigData audioConfig size = " + buffer.length);
    }

    void setVideoConfigData(byte[] buffer) {
        synchronized (this) {
            this.mVideoConfig = new byte[buffer.length];
            System.arraycopy(buffer, 0, this.mVideoConfig, 0, buffer.length);
        }
        Log.d(TAG, "setVideoConfigData videoConfig size = " + buffer.length);
    }

    void startRead() {
        synchronized (this) {
            this.mReadIndex = 0;
        }
    }

    void stopRead() {
        synchronized (this) {
            this.mReadIndex = -1;
        }
    }

    void writeAVData(byte[] buffer, int nSize, int flag) {
        synchronized (this) {
            MediaPacket avBuf = new MediaPacket(buffer, nSize, flag);
            this.mAVBufferList.add(avBuf);
            if (getBufferTime() > BUFFER_TIME) {
                droptoNextKeyVideo();
            }

            if (mAudioPacket == null && avBuf.isAudio()) {
                // Only the first audio packet is kept, copied at the full array length rather than
                // nSize.
                mAudioPacket = new byte[buffer.length];
                System.arraycopy(buffer, 0, this.mAudioPacket, 0, buffer.length);
            }

            notify();
        }
    }
}
