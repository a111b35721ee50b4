/*
 * Routes media from a MediaExtractor to an AudioPlayer and a VideoPlayer, and copies the same
 * config and packets into an AVBufferQueue that MediaRecorder reads. The extractor calls back
 * through OnExtractorMsg, which switches on a numeric message type. Depending on the type, it
 * feeds packets to the players, records end of file, or reports duration and stream start time to
 * the OnInfoListener. Callers set a data source and then call start; pause, resume, seekTo and
 * flush go to whichever components are still non-null, and stop releases all three. A static
 * helper scans the start of a local MP4 for an embedded GPS block.
 */
package com.media.tool;

import android.util.Log;
import android.view.Surface;

import com.media.tool.interfaces.ExtractorListener;
import com.media.tool.interfaces.OnBufferListener;
import com.media.tool.interfaces.OnInfoListener;
import com.media.tool.interfaces.VideoLocationListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class MediaPlayer implements ExtractorListener {
    private static String TAG = "MT_MediaPlayer";
    private MediaExtractor mMediaExtractor = null;
    private VideoPlayer mVideoPlayer = null;
    private AudioPlayer mAudioPlayer = null;
    private String mOnlineStreamingURL = "cb://localhost";
    /**
     * Set only by message 100002 and used as the upper bound in seekTo and getCurrentPosition.
     * While it is 0, seekTo does not clamp, but getCurrentPosition caps any positive position to
     * 0.
     */
    private int mDurationSeconds = 0;
    /**
     * Holds the first byte of the 100003 message; seekTo resets it to 0 and isEOF returns it
     * unchanged.
     */
    private int mEndOfFile = 0;
    /**
     * Last requested seek target, -1 until the first seek; getCurrentPosition falls back to it
     * when no player reports a position.
     */
    private int mSeekTime = -1;
    private OnInfoListener mOnInfoListener = null;
    private VideoLocationListener mVideoLocationListener = null;

    /**
     * The MPEG transport stream sync byte (0x47), which writeRawData uses to tell TS data from raw
     * video packets.
     */
    static final int TS_SYNC_BYTE = 71;
    private AVBufferQueue mAVBufferQueue = new AVBufferQueue();
    /**
     * Running total of video packet bytes, counted with data.length rather than len;
     * setPacketDataSize can overwrite it.
     */
    private long mPacketDataSize = 0;
    /**
     * Set only by setLiveStreamingFlag. When it is 1, writeRawData sends every buffer to the
     * extractor whatever its first byte.
     */
    private int mLivingFlag = 0;
    public static final int MEDIAPLAYER_BUFFERING_START = 0;
    public static final int MEDIAPLAYER_BUFFERING_END = 1;

    public static final int MEDIA_DURATION_UPDATE = 1000;
    public static final int MEDIA_START_TIME_UPDATE = 1001;

    public static byte[] findMP4GPSData(
            String fileName) {
        byte[] mp4Gps = null;
        FileInputStream file = null;

        final String PrefixS = "file://";

        try {
            String file_name = fileName;
            if (fileName.startsWith(PrefixS)) {
                file_name = fileName.substring(PrefixS.length());
            }
            byte[] buffer = new byte[20 * 1024];
            file = new FileInputStream(new File(file_name));
            int len = file.read(buffer, 0, buffer.length);
            if (len < buffer.length) {
                Log.d(TAG, "too little File:");
                return null;
            }

            //walk the top-level atoms
            int byteArrayToInt = 0x00000000;

            ByteBuffer wbuf = ByteBuffer.wrap(buffer);
            byte[] fourcc = new byte[8];
            byte[] byteAvc = new byte[8];
            //"gpsigpsi"
            fourcc[0] = 0x67;
            fourcc[1] = 0x70;
            fourcc[2] = 0x73;
            fourcc[3] = 0x69;
            fourcc[4] = 0x67;
            fourcc[5] = 0x70;
            fourcc[6] = 0x73;
            fourcc[7] = 0x69;


            wbuf.order(ByteOrder.BIG_ENDIAN);
            while (true) {
                if (wbuf.remaining() < 4) {
                    break;
                }
                byteArrayToInt = wbuf.getInt();
                // Each atom size counts its own 4-byte size field, so a size under 4, or one
                // reaching past the buffer, ends the walk.
                if (byteArrayToInt < 4 || byteArrayToInt - 4 > wbuf.remaining()) {
                    break;
                }
                byte[] atom = new byte[byteArrayToInt - 4];
                wbuf.get(atom);
                // Atoms too short to hold an 8-byte tag are skipped.
                if (atom.length < 8) {
                    continue;
                }
                ByteBuffer wbuf2 = ByteBuffer.wrap(atom);

                //check gps type
                wbuf2.get(byteAvc);
                Log.d(TAG, "fourcc = " + byteAvc[0] + byteAvc[1] + byteAvc[2] + byteAvc[3]);
                if (Arrays.equals(byteAvc, fourcc)) {
                    if (wbuf2.remaining() < 4) {
                        break;
                    }
                    //get length
                    wbuf2.getInt();
                    // Example: a 116-byte atom leaves 112 bytes after its size field, and the tag
                    // plus the length field take 12 of them. The payload is therefore 116 - 16 =
                    // 100 bytes, exactly what remains in wbuf2.
                    mp4Gps = new byte[byteArrayToInt - 8 - 8];
                    wbuf2.get(mp4Gps);
                    break;
                }
            }
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {

                }
            }
        }

        return mp4Gps;
    }

    /**
     * The audio player is built first because the video player takes it as a constructor argument;
     * the extractor is created later, by setDataSource.
     */
    public MediaPlayer(Surface s) {
        mAudioPlayer = new AudioPlayer();
        mVideoPlayer = new VideoPlayer(s, mAudioPlayer);
    }

    @Override
    public void OnExtractorMsg(int msgType, byte[] data, int len) {
        writeExtractorData(msgType, data, len);
    }

    AVBufferQueue getAVBufferQueue() {
        return mAVBufferQueue;
    }

    public void setPacketDataSize(long size) {
        mPacketDataSize = size;
    }

    public int pause() {
        if (null != mAudioPlayer) {
            mAudioPlayer.pause();
        }
        if (null != mVideoPlayer) {
            mVideoPlayer.pause();
        }
        return 0;
    }

    public int resume() {
        if (null != mAudioPlayer) {
            mAudioPlayer.resume();
        }
        if (null != mVideoPlayer) {
            mVideoPlayer.resume();
        }
        return 0;
    }

    /**
     * Config messages (100000 audio, 100001 video) and packet types 1 (audio) and 2 (video) go
     * both to the matching player and to mAVBufferQueue. Type 3 reaches only the video player. All
     * of them are dropped once stop has nulled that player. Unknown codes are only logged.
     */
    public void writeExtractorData(int msgType, byte[] data, int len) {
        switch (msgType) {
            case 100000: {
                Log.d(TAG, "MediaExtractor Audio STATUS_CONFIG coming size :" + data.length);
                if (null != mAudioPlayer) {
                    mAudioPlayer.addAudioConfig(data);
                    mAVBufferQueue.setAudioConfigData(data);
                }
            }
            break;

            case 100001: {
                Log.d(TAG, "MediaExtractor Video STATUS_CONFIG coming size :" + data.length);
                if (null != mVideoPlayer) {
                    mVideoPlayer.addVideoConfig(data);
                    mAVBufferQueue.setVideoConfigData(data);
                }
            }
            break;

            case 1: {
                if (null != mAudioPlayer) {
                    mAudioPlayer.addAudioPacket(data, len);
                    // Tag 0 marks audio and tag 1 marks video in the queue that MediaRecorder
                    // drains.
                    mAVBufferQueue.writeAVData(data, len, 0);
                }
            }
            break;

            case 2: {
                if (null != mVideoPlayer) {
                    mVideoPlayer.addVideoPacket(data, len);
                    mPacketDataSize += data.length;
                    mAVBufferQueue.writeAVData(data, len, 1);
                }
            }
            break;

            case 3: {
                if (null != mVideoPlayer) {
                    mVideoPlayer.addGPSPacket(data, len);
                }
            }
            break;

            case 100003: {
                // Only the first byte is kept, so this message must carry at least one byte.
                mEndOfFile = data[0];
                Log.d(TAG, "End of File Reach: " + mEndOfFile);
            }
            break;

            case 100002: {
                ByteBuffer wbuf = ByteBuffer.wrap(data);
                wbuf.order(null);
                // The first four bytes of the message become the duration reported as
                // MEDIA_DURATION_UPDATE.
                mDurationSeconds = wbuf.getInt();
                Log.d(TAG, "MediaPlayer mDurationSeconds:" + mDurationSeconds);
                if (null != mOnInfoListener) {
                    mOnInfoListener.onInfo(this, MEDIA_DURATION_UPDATE, mDurationSeconds, 0);
                }
            }
            break;

            case 100004: {
                ByteBuffer wbuf = ByteBuffer.wrap(data);
                wbuf.order(null);
                int streaming_start_absolute_time = wbuf.getInt();
                Log.d(TAG, "Stream Start Absolute time is: " + streaming_start_absolute_time);
                if (null != mOnInfoListener) {
                    mOnInfoListener.onInfo(this, MEDIA_START_TIME_UPDATE, streaming_start_absolute_time, 0);
                }
            }
            break;

            default: {
                Log.e(TAG, "MediaExtractor Error Happen:" + msgType);
            }
        }
    }

    public void setAudioMute(int value) {
        mAudioPlayer.mute(value);
    }


    public void setBufferingListener(OnBufferListener bl) {
        mAudioPlayer.setBufferListener(bl);
    }

    /**
     * A null url falls back to mOnlineStreamingURL. Each call builds a new MediaExtractor that
     * reports back through OnExtractorMsg.
     */
    public int setDataSource(String url) {
        if (null == url) {
            url = mOnlineStreamingURL;
        }

        mMediaExtractor = new MediaExtractor(url);
        mMediaExtractor.setListener(this);

        Log.d(TAG, "setDataSource url=" + url);

        // Local .mp4 paths get a background GPS scan. Its result reaches mVideoLocationListener on
        // the scan thread, and nothing is delivered if the scan returns null or no listener is set
        // at that moment.
        if (url.endsWith(".mp4") && !url.startsWith("http://")) {
            final String filename = url;
            Thread gpsFindThread = new Thread() {
                public void run() {
                    Log.d(TAG, "Current File name = " + filename);
                    byte data[] = findMP4GPSData(filename);
                    if (null != mVideoLocationListener && data != null) {
                        mVideoLocationListener.onVideoLocationDataBuffer(ByteBuffer.wrap(data));
                    }
                }
            };
            gpsFindThread.start();
        }

        if (url.startsWith("p2p://")) {
            mAudioPlayer.setLiveStreamingFlag();
        }

        return 0;
    }

    /**
     * Starts audio, then video, then the extractor, so both players have started before the
     * extractor begins. The first failure returns -1 and leaves components already started
     * running. Without a prior setDataSource, only the players start.
     */
    public int start() {
        if (null != mAudioPlayer) {
            if (mAudioPlayer.start() != 0)  {
                Log.e(TAG, "AudioPlayer Start Failed");
                return -1;
            }
        }

        if (null != mVideoPlayer) {
            if (mVideoPlayer.start() != 0) {
                Log.e(TAG, "VideoPlayer Start Failed");
                return -1;
            }
        }

        if (null != mMediaExtractor) {
            if (mMediaExtractor.start() != 0) {
                Log.e(TAG, "MediaExtractor Start Failed");
                return -1;
            }
        }

        return 0;
    }

    /**
     * Stops the audio player, then the extractor, then the video player, logging failures without
     * returning them, and nulls each reference. Afterwards the null-checked methods do nothing,
     * and start returns 0 without starting anything.
     */
    public int stop() {
        if (null != mAudioPlayer) {
            if (mAudioPlayer.stop() != 0) {
                Log.e(TAG, "AudioPlayer stop Failed");
            }
            mAudioPlayer = null;
        }

        if (null != mMediaExtractor) {
            if (mMediaExtractor.stop() != 0) {
                Log.e(TAG, "MediaExtractor stop Failed");
            }
            mMediaExtractor = null;
        }

        if (null != mVideoPlayer) {
            if (mVideoPlayer.stop() != 0) {
                Log.e(TAG, "VideoPlayer stop Failed");
            }
            mVideoPlayer = null;
        }

        return 0;
    }

    /**
     * Example: with a duration of 60000, a request for 59500 is clamped to 58000; durations below
     * 2000 apply no clamp. The extractor seeks first, then flush runs on the extractor and both
     * players.
     */
    public int seekTo(int msec) {
        //Force pause state release
        if (!isPlaying()) {
            resume();
        }

        mEndOfFile = 0;

        if (mDurationSeconds >= 2000) {
            msec = Math.min(msec, mDurationSeconds - 2000);
        }

        mSeekTime = msec;
        if (null != mMediaExtractor) {
            mMediaExtractor.seek(msec);
        }
        flush();

        return 0;
    }

    /**
     * Sets mLivingFlag as well as the audio player's flag, and returns the audio player's result.
     */
    public int setLiveStreamingFlag() {
        mLivingFlag = 1;
        return mAudioPlayer.setLiveStreamingFlag();
    }

    public int setInfoListener(OnInfoListener l) {
        mOnInfoListener = l;
        return 0;
    }

    public int isEOF() {
        return mEndOfFile;
    }

    public int mute(int value) {
        if (null != mAudioPlayer) {
            mAudioPlayer.mute(value);
        }
        return 0;
    }

    public int getDuration() {
        return mDurationSeconds;
    }

    /**
     * When an audio player exists its answer is final, even if a video player also exists.
     */
    public boolean isPlaying() {
        if (null != mAudioPlayer) {
            return mAudioPlayer.isPlaying();
        }

        if (null != mVideoPlayer) {
            return mVideoPlayer.isPlaying();
        }

        return false;
    }

    public void setLocationListener(VideoLocationListener l) {
        mVideoLocationListener = l;
        if (mVideoPlayer != null) {
            mVideoPlayer.setLocationListener(l);
        }
    }

    public long getPacketDataSize() {
        return mPacketDataSize;
    }

    public void setFastMode(boolean fastMode) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setFastMode(fastMode);
        }
    }

    public void setVideoResolution(int width, int height) {
        if (mVideoPlayer != null) {
            mVideoPlayer.setVideoResolution(width, height);
        }
    }

    /**
     * Prefers the audio position, falls back to video when audio gives -1 or is gone, caps the
     * result at the duration, and uses the last seek target if it is still -1. Example: audio -1,
     * video 61000 and duration 60000 give 60000; both players at -1 before any seek give -1.
     */
    public int getCurrentPosition() {
        int cur = (null != mAudioPlayer) ? mAudioPlayer.getCurrentPosition() : -1;
        if (cur == -1 && null != mVideoPlayer) {
            cur = mVideoPlayer.getCurrentPosition();
        }

        if (cur > mDurationSeconds) {
            cur = mDurationSeconds;
        }

        if (cur == -1) {
            cur = mSeekTime;
        }
        return cur;
    }

    public int getVideoShowNumber() {
        return mVideoPlayer.getDisplayFrameNumber();
    }

    /**
     * The extractor is flushed before the audio and video players.
     */
    public void flush() {
        if (null != mMediaExtractor) {
            mMediaExtractor.flush();
        }
        if (null != mAudioPlayer) {
            mAudioPlayer.flush();
        }
        if (null != mVideoPlayer) {
            mVideoPlayer.flush();
        }
    }

    /**
     * Copies the buffer's remaining bytes, which moves its position to the limit. Data starting
     * with the TS sync byte, or any data once mLivingFlag is set, goes to the extractor and its
     * result is returned. Anything else is added as a video packet with len 0 and reported as -1,
     * as is every call after stop.
     */
    public int writeRawData(ByteBuffer frameData) {
        if (null == frameData) {
            return -1;
        }

        byte[] data = new byte[frameData.remaining()];
        frameData.get(data);

        if (data[0] == TS_SYNC_BYTE || mLivingFlag == 1) {
            if (null != mMediaExtractor) {
                return mMediaExtractor.writeBuffer(data);
            }
        } else {
            if (null != mVideoPlayer) {
                mVideoPlayer.addVideoPacket(data, 0);
            }
            return -1;
        }

        return -1;
    }

    /**
     * Returns the audio player's value unless it is 0; otherwise returns the video player's.
     */
    public int getPastDurationFromLastPlayback() {
        int ad = mAudioPlayer.getPastDurationFromLastPlayback();
        if (ad != 0) {
            return ad;
        }
        return mVideoPlayer.getPastVideoTime();
    }
}
