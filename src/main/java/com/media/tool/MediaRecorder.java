/*
 * Records the stream a MediaPlayer is receiving into an MPEG-4 file on its own thread, reading
 * from the player's AVBufferQueue. startRecord opens an Android MediaMuxer at the path given to
 * setOutputFile, starts the queue's reading and launches the thread. run adds video and audio
 * tracks from the queued config, then writes packets until stopRecord sets the exit flag and stops
 * the queue, and finally releases the muxer. Being a Thread, an instance can record only once.
 */
package com.media.tool;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaRecorder extends Thread {
    private AVBufferQueue   mAVBufferQueue = null;
    /**
     * Guarded by this object's monitor; startRecord and stopRecord write it, and run polls it.
     */
    private boolean         mExit = false;
    private String          mRecordFile = null;
    private android.media.MediaMuxer mMediaMuxer = null;
    /**
     * -1 means the track was not added; packets for that track are then dropped.
     */
    private int             mAudioTrackIndex = -1;
    private int             mVideoTrackIndex = -1;
    private String          TAG = "MT_MediaRecorder";

    public MediaRecorder(MediaPlayer mp) {
        mAVBufferQueue = mp.getAVBufferQueue();
        Log.d(TAG, "MediaRecorder mAVBufferQueue = " + mAVBufferQueue);
    }

    /**
     * True when the array holds at least a 7-byte header that starts with the 12-bit ADTS
     * syncword, all bits set.
     */
    private static boolean hasAdtsHeader(byte[] p) {
        return p != null && p.length >= 7 && (p[0] & 0xFF) == 0xFF && (p[1] & 0xF0) == 0xF0;
    }

    /**
     * Adds an H.264 track at a fixed 1280x720, with SPS and PPS taken from the video config. Adds
     * an AAC track whose csd-0 is built from the packet returned by getAudioPacket. With neither
     * config present, the muxer is released and nulled, which makes run exit before writing.
     */
    private void writeHeader() {
        byte[] vc = mAVBufferQueue.getVideoConfigData();
        byte[] ac = mAVBufferQueue.getAudioConfigData();
        byte[] audioPacket = mAVBufferQueue.getAudioPacket();

        if (vc != null) {
            //create video format
            MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720);

            //set csd-0 and csd-1
            ByteBuffer csd0 = utils.findSPSSize(vc);
            ByteBuffer csd1 = utils.findPPSSize(vc);
            videoFormat.setByteBuffer("csd-0", csd0);
            videoFormat.setByteBuffer("csd-1", csd1);

            //add video track
            mVideoTrackIndex = mMediaMuxer.addTrack(videoFormat);
        }

        if (ac != null) {
            //create audio format
            int sampleRate = 8000;
            int channels = 1;
            if (hasAdtsHeader(audioPacket)) {
                // The sampling-frequency index is bits 2-5 of byte 2; the 3-bit channel
                // configuration spans the low bit of byte 2 and the top two bits of byte 3.
                // Example: byte 2 = 0x50 and byte 3 = 0x80 give index 4 and channel value 2. A
                // channel value of 0 keeps mono.
                int idx = (audioPacket[2] >> 2) & 0x0F;
                if (idx < utils.SAMPLERATE_TAB.length) {
                    sampleRate = utils.SAMPLERATE_TAB[idx];
                }
                int ch = ((audioPacket[2] & 0x01) << 2) | ((audioPacket[3] >> 6) & 0x03);
                if (ch > 0) {
                    channels = utils.CHN_TAB[ch];
                }
            }
            MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);

            //set config
            Log.d(TAG, "writeHeader config: " + new String(ac));
            audioFormat.setByteBuffer("csd-0", utils.retriveCSDfromAACPacket(audioPacket));

            //add audio track
            mAudioTrackIndex = mMediaMuxer.addTrack(audioFormat);
        }

        if (mVideoTrackIndex == -1 && mAudioTrackIndex == -1) {
            Log.e(TAG, "writeHeader no config data available");
            mMediaMuxer.release();
            mMediaMuxer = null;
            return;
        }

        //start muxer
        mMediaMuxer.start();

        Log.d(TAG, "writeHeader mVideoTrackIndex = " + mVideoTrackIndex + " mAudioTrackIndex " + mAudioTrackIndex);
    }

    /**
     * presentationTimeUs is mPTS times 1000. Every audio packet is flagged as a key frame; video
     * packets are flagged only when they are key frames.
     */
    private void writePacket(MediaPacket mp) {
        MediaCodec.BufferInfo bi = new MediaCodec.BufferInfo();
        bi.offset = 0;
        bi.size = mp.size();
        bi.presentationTimeUs = mp.mPTS * 1000;
        bi.flags =  mp.isAudio() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : (mp.isVideoKeyFrame() ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        ByteBuffer bb = ByteBuffer.wrap(mp.mData);

        if (mp.isAudio() && mAudioTrackIndex != -1) {
            // skip the 7-byte ADTS header
            bi.offset = 7;
            // Example: a 300-byte audio packet is written as 293 bytes starting at offset 7.
            bi.size = mp.size() - 7;
            mMediaMuxer.writeSampleData(mAudioTrackIndex, bb, bi);
        }

        if (mp.isVideo() && mVideoTrackIndex != -1) {
            mMediaMuxer.writeSampleData(mVideoTrackIndex, bb, bi);
        }
    }

    private void writeTailer() {
        mMediaMuxer.release();
    }

    @Override
    public void run() {
        //read data from AVBufferQueue queue
        Log.d(TAG, "MediaRecorder Thread Start");

        // The muxer exists only if startRecord created it, so running the thread any other way
        // exits here.
        if (mMediaMuxer == null) {
            return;
        }

        writeHeader();
        if (mMediaMuxer == null) {
            return;
        }
        // When readAVData returns null the loop polls again without waiting, and the exit flag is
        // checked only between packets.
        while (true) {
            synchronized (this) {
                if (mExit) {
                    break;
                }
            }

            //read data
            MediaPacket mp = mAVBufferQueue.readAVData();
            if (mp == null) {
                continue;
            }

            //write packet
            writePacket(mp);
        }
        // Releases the muxer after the loop ends, on this recording thread.
        writeTailer();

        Log.d(TAG, "MediaRecorder Thread Exit");
    }

    public void setOutputFile(String fileName) {
        File f = new File(fileName);
        String strParent = f.getParent();

        if (strParent != null) {
            File fileParent = new File(strParent);
            if(!fileParent.exists()) {
                fileParent.mkdirs();// 能创建多级目录
            }
        }
        mRecordFile = fileName;
        Log.d(TAG, "setOutputFile mRecordFile = " + mRecordFile);
    }

    /**
     * Returns -1 if the thread was already started, because a Thread runs only once, or if the
     * muxer cannot be created. setOutputFile must have set mRecordFile first.
     */
    public int startRecord() {
        if (getState() != Thread.State.NEW) {
            Log.e(TAG, "startRecord thread already started");
            return -1;
        }
        synchronized (this) {
            mExit = false;
        }

        //create media muxer
        try {
            mMediaMuxer = new android.media.MediaMuxer(mRecordFile, android.media.MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e(TAG, "MediaMuxer Create Failed:" + e);
            return -1;
        }

        //start avbuffer
        mAVBufferQueue.startRead();

        //start thread
        super.start();

        Log.d(TAG, "startRecord");

        return 0;
    }

    /**
     * Only signals the thread and does not wait for it, so the muxer is released later, when run
     * leaves its loop.
     */
    public void stopRecord() {
        //stop thread
        synchronized (this) {
            mExit = true;
        }

        //stop read
        mAVBufferQueue.stopRead();

        Log.d(TAG, "stopRecord");
    }
}
