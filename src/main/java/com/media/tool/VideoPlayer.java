/*
 * Decodes a stream of raw H.264 or MPEG-4 video packets with one Android MediaCodec decoder that
 * renders to a Surface, paces output against an AudioPlayer clock, and forwards embedded GPS
 * records to a listener. Producers call addVideoPacket on their own thread, which detects the
 * codec from the start code, posts config data once, applies back-pressure and posts decode
 * messages to a handler on a dedicated HandlerThread. On that thread, CONFIG creates and starts
 * the codec, DECODE fills input buffers and schedules SHOW, and SHOW drains output, sleeps to keep
 * sync and renders. mObject guards the pause, flush and frame counters that both threads share.
 * The static sMutex and sMediaCodecCount make a new decoder wait until other instances release
 * theirs, and stop() blocks until that count reaches zero.
 */
package com.media.tool;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.media.tool.interfaces.VideoLocationListener;

import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;

class VideoPlayer {
    /**
     * Message codes handled by VideoHandler on the work thread; START only logs.
     */
    private static final int MSG_VIDEO_DECODER_START = 10000;
    private static final int MSG_VIDEO_DECODER_CONFIG = 10001;
    private static final int MSG_VIDEO_DECODER_DECODE = 10002;
    private static final int MSG_VIDEO_DECODER_SHOW = 10003;
    private static final int MSG_VIDEO_DECODER_STOP = 10004;
    final private String mH264MimeString = "video/avc";
    final private String mMPEG4MimeString = "video/mp4v-es";
    /**
     * NAL type values; they are compared with the NAL header byte masked by 0xf, so only its low
     * four bits are tested.
     */
    final private int SLICE_TYPE = 1;
    final private int IDR_TYPE = 5;
    final private int SEI_TYPE = 6;
    final private int SPS_TYPE = 7;

    /**
     * Runs every codec operation on the work thread's looper, so MediaCodec calls never overlap
     * with the producer thread.
     */
    private class VideoHandler extends Handler {
        VideoHandler(Looper looper) {
            super(looper);

            android.os.Process.setThreadPriority(-16);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VIDEO_DECODER_CONFIG: {
                    Log.d(TAG, "MSG_VIDEO_DECODER_CONFIG sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
                    // mConfiged is 0 before any config, 1 once config has been posted, and 2 after
                    // CONFIG has run, so a repeated CONFIG message is ignored.
                    if (mConfiged == 2) {
                        Log.e(TAG, "Video Decoder Has been configed");
                        break;
                    }
                    synchronized (sMutex) {
                        // The count is static across all instances, so this waits for any other
                        // player to release its codec; an interrupt leaves the loop and the slot
                        // is still taken.
                        while (sMediaCodecCount > 0) {
                            try {
                                sMutex.wait();
                            } catch (InterruptedException e) {
                                break;
                            }
                        }
                        sMediaCodecCount++;
                    }

                    try {
                        mMediaCodec = MediaCodec.createDecoderByType(mMimeString);
                    } catch (Exception e) {
                        Log.e(TAG, "createDecoderByType:" + mMimeString, e);
                        mMediaCodec = null;
                    }
                    // On a failed create the slot is returned and waiters, including stop(), are
                    // woken; mConfiged stays 1, so no further config is posted and later DECODE
                    // messages are dropped because mMediaCodec is null.
                    if (mMediaCodec == null) {
                        synchronized (sMutex) {
                            Log.e(TAG, "mMediaCodec Create Failed, sMediaCodecCount=" + sMediaCodecCount);
                            if (sMediaCodecCount > 0) {
                                sMediaCodecCount--;
                            }
                            sMutex.notifyAll();
                        }
                        break;
                    } else {
                        Log.d(TAG, "mMediaCodec Create OK mMimeString = " + mMimeString + " mWidth = " + mWidth
                                + " mHeight = " + mHeight);
                    }

                    MediaFormat format = MediaFormat.createVideoFormat(mMimeString, mWidth, mHeight);

                    // The payload is the whole SPS packet, the cut SPS-to-slice range from an SEI
                    // packet, or an MPEG-4 key packet, and it becomes csd-0.
                    mConfigData = (byte[]) msg.obj;
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(mConfigData));
                    // If configure or start throws, the exception is only printed and mConfiged is
                    // still set to 2.
                    try {
                        mMediaCodec.configure(format, mSurface, null, 0);
                        mMediaCodec.start();
                        mCodecInputBuffers = mMediaCodec.getInputBuffers();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "Video Decoder confige Finish sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
                    mConfiged = 2;
                }
                    break;
                case MSG_VIDEO_DECODER_DECODE: {
                    if (mMediaCodec == null) {
                        Log.e(TAG, "mMediaCodec not inited");
                        break;
                    }
                    // Holds the work thread while paused, polling every 10 ms; SHOW runs on the
                    // same thread, so rendering stalls as well.
                    synchronized (mObject) {
                        while (mPaused == 1) {
                            try {
                                mObject.wait(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    try {
                        MediaPacket packet = (MediaPacket) msg.obj;
                        // GPS packets travel through the decode queue so location updates stay in
                        // order with the frames; they never touch mBufferedFrameNumbers.
                        if (packet.isGPSPacket) {
                            updateLocation(packet.mData);
                            break;
                        }
                        // The first packet after a flush gets PTS 0, so syncAudio paces it by
                        // interval instead of by the audio clock.
                        if ((mVideoFlush & FRAME_FLUSH) != 0) {
                            mVideoFlush = mVideoFlush & (~FRAME_FLUSH);
                            packet.mPTS = 0;
                        }
                        // Waits up to 5 ms for an input buffer; on timeout the same packet is
                        // reposted at the front to keep its order, unless stop() has set mStop.
                        int inputbufferID = mMediaCodec.dequeueInputBuffer(5000L);
                        if (inputbufferID < 0) {
                            if (mStop != 1) {
                                sendMessageAtFrontOfQueue(mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_DECODE, packet));
                            }
                        } else {
                            // rewind puts the position at 0 so put writes from the start. An
                            // oversized packet overflows: an empty buffer is queued to hand the
                            // index back to the codec, and the packet is then dropped by the outer
                            // catch.
                            mCodecInputBuffers[inputbufferID].rewind();
                            try {
                                mCodecInputBuffers[inputbufferID].put(packet.mData);
                            } catch (BufferOverflowException e) {
                                mMediaCodec.queueInputBuffer(inputbufferID, 0, 0, 0, 0);
                                throw e;
                            }

                            // The PTS is kept in milliseconds and the codec takes microseconds, so
                            // 40 becomes 40000.
                            mMediaCodec.queueInputBuffer(inputbufferID, 0, packet.size(), packet.mPTS * 1000L, 0);
                            mInputFrame++;

                            // Frees one back-pressure slot and wakes a producer waiting in
                            // addVideoPacket.
                            synchronized (mObject) {
                                mBufferedFrameNumbers--;
                                mObject.notifyAll();
                            }
                        }
                        // Every decode attempt, even a timed-out one, schedules an output drain
                        // ahead of the queued packets.
                        sendMessageAtFrontOfQueue(obtainMessage(MSG_VIDEO_DECODER_SHOW));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (BufferOverflowException e) {
                        e.printStackTrace();
                    }
                }
                    break;
                case MSG_VIDEO_DECODER_SHOW: {
                    try {
                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        int outputbufferID = mMediaCodec.dequeueOutputBuffer(bufferInfo, 1000L);
                        if (outputbufferID >= 0) {
                            // mOutputFrame is reset by flush, so AudioPlayer leaves buffering on
                            // the first decoded frame after start or after each flush.
                            if (mOutputFrame == 0) {
                                if (mAudioPlayer != null) {
                                    mAudioPlayer.fireBufferingEnd();
                                }
                            }

                            mOutputFrame++;
                            // A presentation time of 0 µs gives ptsVideo 0, which selects interval
                            // pacing in syncAudio.
                            syncAudio((int) (bufferInfo.presentationTimeUs / 1000));

                            // Renders only when no flush bit is set. After flush, mVideoFlush is
                            // 3; it reaches 0 once a key packet clears PACKET_FLUSH and a decoded
                            // packet clears FRAME_FLUSH, and until then frames are released
                            // unrendered.
                            mMediaCodec.releaseOutputBuffer(outputbufferID, mVideoFlush == 0);
                            addDisplayFrameNumber();

                            // Keeps a single pending SHOW and polls again in 30 ms to drain more
                            // output without new input; when no output is ready, nothing is
                            // reposted until the next DECODE.
                            removeMessages(MSG_VIDEO_DECODER_SHOW);
                            sendEmptyMessageDelayed(MSG_VIDEO_DECODER_SHOW, 30);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                    break;
                // Clears pause, releases the codec and its static slot, wakes stop() through
                // sMutex, and quits the looper so no later message is handled.
                case MSG_VIDEO_DECODER_STOP:
                    Log.d(TAG, "MSG_VIDEO_DECODER_STOP sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
                    synchronized (mObject) {
                        if (mPaused == 1) {
                            mPaused = 0;
                            mObject.notifyAll();
                        }
                    }
                    if (mMediaCodec != null) {
                        try {
                            mMediaCodec.stop();
                            mMediaCodec.release();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                        synchronized (sMutex) {
                            if (sMediaCodecCount > 0) {
                                sMediaCodecCount--;
                            }
                            sMutex.notifyAll();
                        }
                    }
                    mWorkThread.quit();
                    Log.d(TAG, "Video Decoder stop Finish sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
                    break;
                case MSG_VIDEO_DECODER_START:
                    Log.d(TAG, "Video Decoder start Finish sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Counts every released output buffer, rendered or not; flush resets it to 0.
     */
    private int addDisplayFrameNumber() {
        synchronized (mObject) {
            mDisplayFrameNumbers++;
        }
        return 0;
    }

    private ByteBuffer[] mCodecInputBuffers;
    private final Object mObject = new Object();
    /**
     * PACKET_FLUSH makes the packet parsers wait for a key packet, FRAME_FLUSH zeroes the PTS of
     * the next decoded packet, and rendering stays off while either bit is set.
     */
    private final int FRAME_FLUSH = 0x02;
    private final int PACKET_FLUSH = 0x01;
    /**
     * Milliseconds between frames when pacing without timestamps; addVideoPacket recomputes it
     * every 30 packets.
     */
    private long mDecodeInterval;
    private int mDisplayFrameNumbers;
    private byte[] mConfigData;
    private int mLastPacketVideoTime;
    private long mStartUnixTime;
    private boolean mFastMode;
    private int mAddFrameNumbers;
    private AudioPlayer mAudioPlayer;
    private HandlerThread mWorkThread;
    private int mHeight;
    private int mWidth;
    private String mMimeString;
    private int mInputFrame;
    private int mOutputFrame;
    private long mLastDecodeTime;
    private Surface mSurface;
    private int mConfiged;
    /**
     * Packets posted but not yet queued into the codec; the producer waits when this reaches
     * mMaxBufferFrameNumber.
     */
    private int mBufferedFrameNumbers;
    private int mMaxBufferFrameNumber;
    private int mVideoFlush;
    private int mPaused;
    private int mStop;
    private MediaCodec mMediaCodec;
    private VideoHandler mVideoHandler;
    private String TAG;
    private int mFastModeInterval;
    private VideoLocationListener mLocationListener;

    /**
     * Shared by all instances to allow one active decoder slot at a time.
     */
    private static final Object sMutex = new Object();
    private static int sMediaCodecCount;

    /**
     * The work thread starts here, but the codec is only created when config data arrives;
     * 1920x1080 is used unless setVideoResolution is called before CONFIG runs.
     */
    VideoPlayer(Surface surface, AudioPlayer audioplayer) {
        TAG = "MT_VideoPlayer";
        mMimeString = mH264MimeString;
        mSurface = null;
        mMediaCodec = null;
        mCodecInputBuffers = null;
        mWorkThread = null;
        mVideoHandler = null;
        mAudioPlayer = null;
        mWidth = 1920;
        mHeight = 1080;
        mConfiged = 0;
        mConfigData = null;
        mInputFrame = 0;
        mOutputFrame = 0;
        mLastDecodeTime = 0;
        mLastPacketVideoTime = -1;
        mStartVideoTime = -1;
        mDecodeInterval = 30;
        mStartUnixTime = -1;
        mVideoFlush = 0;
        mLocationListener = null;
        mPaused = 0;
        mStop = 0;
        mAddFrameNumbers = 0;
        mDisplayFrameNumbers = 0;

        mBufferedFrameNumbers = 0;
        mMaxBufferFrameNumber = 200;

        mFastMode = false;
        mFastModeInterval = 100;

        mSurface = surface;
        mAudioPlayer = audioplayer;
        mWorkThread = new HandlerThread("VideoPlayer");
        mWorkThread.start();

        mVideoHandler = new VideoHandler(mWorkThread.getLooper());
        Log.d(TAG, "VideoPlayer Created sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
    }

    /**
     * The NAL type is read from byte 4, just after the 4-byte start code. Returns -1 only for an
     * SPS packet, which addVideoPacket then does not queue; every other path returns 0.
     */
    private int processH264Packet(byte[] rawdata, int ptsVideo) {
        int naltype = (rawdata[4] & 0xf);
        synchronized (mObject) {
            // After a flush, an IDR, SPS or SEI packet ends the packet flush.
            if ((mVideoFlush & PACKET_FLUSH) != 0) {
                if ((naltype == IDR_TYPE) || (naltype == SPS_TYPE) || (naltype == SEI_TYPE)) {
                    mVideoFlush = mVideoFlush & (~PACKET_FLUSH);
                } else {
                    Log.d(TAG, "Skip the naltype " + naltype + " after flush");
                    return 0;
                }
            }
        }
        // An SPS is posted whole as config only the first time; later SPS packets are not queued
        // for decoding either.
        if (naltype == SPS_TYPE) {
            Log.d(TAG, "H264 Config Data Coming NALType = " + naltype);
            if (mConfiged == 0) {
                Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_CONFIG, rawdata);
                mVideoHandler.sendMessage(msg);
                mConfiged = 1;
                mMimeString = mH264MimeString;
            }
            return -1;
        } else if (naltype == SEI_TYPE) {
            if (mConfiged == 0) {
                // Look for an SPS following the SEI and cut it out up to the next slice/IDR NAL
                int sps = -1;
                int sei = -1;
                int naltype2 = -1;
                int pos;
                int max = 0;
                // max holds the last four bytes read and equals 1 right after 00 00 00 01, with
                // pos on the 01, so the start code begins at pos - 3 and the NAL header sits at
                // pos + 1. With an SPS start code at 20 and an IDR start code at 40, sps is 20,
                // sei is 40, and bytes 20 to 39 are copied.
                for (pos = 0; pos < rawdata.length - 1; pos++) {
                    max = max << 8 | rawdata[pos];
                    if (max != 1)
                        continue;
                    naltype2 = (rawdata[pos + 1] & 0xf);
                    if (naltype2 == SPS_TYPE) {
                        sps = pos - 3;
                        Log.d(TAG, "Find SPS after SEI, Pos = " + sps);
                    }
                    if ((naltype2 == IDR_TYPE) || (naltype2 == SLICE_TYPE)) {
                        sei = pos - 3;
                        Log.d(TAG, "Find NAL " + naltype2 + " after SEI, Pos = " + sei);
                        break;
                    }
                }
                Log.d(TAG, "spsstart = " + sps + " spsend = " + sei);

                // If no SPS is found, or none comes before a slice, nothing is posted and
                // mConfiged stays 0, so addVideoPacket rejects this packet.
                if (sps != -1) {
                    if (sei > sps) {
                        byte[] sps_sei = new byte[sei - sps];
                        System.arraycopy(rawdata, sps, sps_sei, 0, sei - sps);
                        Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_CONFIG, sps_sei);
                        mVideoHandler.sendMessage(msg);
                        mConfiged = 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * The first key packet (VOS or I-VOP) is used as config data and is also decoded. A key packet
     * ends the packet flush; until then, predicted VOPs return -1 and are dropped.
     */
    private int processMPEG4Packet(byte[] rawdata, int ptsVideo) {
        // A VOS header or an I-VOP (coding type 0 in the top two bits after the VOP start code)
        boolean keyPacket = ((rawdata[3] & 0xff) == 0xb0) || ((rawdata[4] & 0xc0) == 0);
        if (mConfiged == 0 && keyPacket) {
            // The MIME type is set before posting because CONFIG reads mMimeString on the work
            // thread.
            mMimeString = mMPEG4MimeString;
            Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_CONFIG, rawdata);
            mVideoHandler.sendMessage(msg);
            mConfiged = 1;
        }
        synchronized (mObject) {
            if ((mVideoFlush & PACKET_FLUSH) != 0) {
                if (!keyPacket) {
                    return -1;
                }
                mVideoFlush = mVideoFlush & (~PACKET_FLUSH);
            }
        }
        return 0;
    }

    /**
     * Sleeps the work thread before each frame is released. PTS 0 selects fixed-interval pacing, a
     * missing audio clock selects pacing by PTS deltas, and otherwise video waits for audio.
     */
    private void syncAudio(int ptsVideo) throws InterruptedException {
        if (ptsVideo == 0) {
            long decodeinterval = mDecodeInterval;
            synchronized (mObject) {
                if (mFastMode) {
                    decodeinterval = mFastModeInterval;
                }
            }
            // With a 28 ms interval and 10 ms since the last frame, this sleeps 18 ms.
            long sleeptime = decodeinterval - (System.currentTimeMillis() - mLastDecodeTime);
            if (sleeptime > 0) {
                Thread.sleep(Math.min(sleeptime, decodeinterval));
            }
            mLastDecodeTime = System.currentTimeMillis();
            return;
        }

        // checkBuffering starts from the second output frame.
        if (mOutputFrame > 1) {
            mAudioPlayer.checkBuffering();
        }
        long audioTime = mAudioPlayer.getCurrentPosition();
        if (audioTime == -1) {
            if (mLastPacketVideoTime == -1) {
                mLastPacketVideoTime = ptsVideo;
                return;
            }
            // The gap between PTS values is capped at 100 ms and reduced by any extra wall time.
            // With last PTS 1000, new PTS 1040 and 55 ms elapsed, the sleep is 40 - (55 - 40) = 25
            // ms; with 90 ms elapsed it is negative and no sleep occurs.
            long sleeptime = Math.min(Math.abs(ptsVideo - mLastPacketVideoTime), 100);
            if ((ptsVideo - mLastPacketVideoTime) < (System.currentTimeMillis() - mLastDecodeTime)) {
                sleeptime = sleeptime - (System.currentTimeMillis() - mLastDecodeTime - (ptsVideo - mLastPacketVideoTime));
            }

            mLastDecodeTime = System.currentTimeMillis();
            mLastPacketVideoTime = ptsVideo;
            if (sleeptime > 0) {
                Thread.sleep(sleeptime);
            }
            return;
        }

        // Only video ahead of audio waits, capped at 100 ms. Audio at 5000 and video at 5030 gives
        // a 30 ms sleep; video behind audio is released at once.
        int diff = (int) (audioTime - ptsVideo);
        if (diff <= 0) {
            Thread.sleep(Math.min(Math.abs(diff), 100));
        }

        // This last paced PTS is what getCurrentPosition and getPastVideoTime report.
        mLastPacketVideoTime = ptsVideo;
    }

    /**
     * Reads four 32-bit ints: time, latitude times 1e6, longitude times 1e6, and a packed word. A
     * latitude int of 31230000 gives 31.23.
     */
    private void updateLocation(byte[] data) {
        if (mLocationListener != null) {
            if (data == null || data.length < 16) {
                Log.e(TAG, "GPS data too short");
                return;
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            buffer.order(null);
            GPSData gpsdata = new GPSData();
            gpsdata.time = buffer.getInt();
            gpsdata.latitude = (double) buffer.getInt() / 1e6;
            gpsdata.longitude = (double) buffer.getInt() / 1e6;
            int otherbyte = buffer.getInt();
            // When both top bits are set, the type is GPS and altitude is otherbyte >> 16, a
            // signed value that still contains those two bits. Otherwise the top two bits give the
            // type and altitude is bits 16 to 29, sign-extended. Angle is bits 7 to 15 (0 to 511)
            // and speed is the low 7 bits (0 to 127).
            if ((otherbyte & 0xc0000000) == 0xc0000000) {
                gpsdata.coordType = GPSData.COORD_TYPE_GPS;
                gpsdata.altitude = (otherbyte >> 16);
                gpsdata.angle = (otherbyte & 0xffff) >>> 7;
                gpsdata.speed = (otherbyte & 0x7f);
            } else {
                gpsdata.coordType = otherbyte >>> 30;
                gpsdata.altitude = (otherbyte << 2) >> 18;
                gpsdata.angle = (otherbyte & 0xffff) >>> 7;
                gpsdata.speed = (otherbyte & 0x7f);
            }
            mLocationListener.onVideoLocationChange(gpsdata);
            Log.i(TAG, "data = " + gpsdata);
        } else
            Log.d(TAG, "Please set the Location Listener");
    }

    /**
     * Posts through the decode queue so updateLocation runs on the work thread in order with the
     * frames, without back-pressure.
     */
    int addGPSPacket(byte[] data, int ptsVideo) {
        MediaPacket _mediaPacket = new MediaPacket(data, ptsVideo, true);
        Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_DECODE, _mediaPacket);
        mVideoHandler.sendMessage(msg);
        return 0;
    }

    void addVideoConfig(byte[] data) {
        mConfigData = data;
    }

    int addVideoPacket(byte[] rawdata, int ptsVideo) {
        // At least five bytes are needed because the parsers read rawdata[4].
        if (rawdata == null || rawdata.length < 5) {
            return 0;
        }
        // H.264 Annex-B start code, MPEG-4 VOS/VOP start code, or "ISPG"-tagged GPS payload
        if ((rawdata[0] == 0) && (rawdata[1] == 0) && (rawdata[2] == 0) && (rawdata[3] == 1)) {
            if (-1 == processH264Packet(rawdata, ptsVideo))
                return 0;
        } else if ((rawdata[0] == 0) && (rawdata[1] == 0) && (rawdata[2] == 1) && (((rawdata[3] & 0xff) == 0xb0) || ((rawdata[3] & 0xff) == 0xb6))) {
            if (-1 == processMPEG4Packet(rawdata, ptsVideo))
                return 0;
        } else {
            // The 4-byte tag is stripped and the rest is passed on with the same PTS; packets
            // matching no pattern are dropped.
            if (((rawdata[0] == 0x49)) && (rawdata[1] == 0x53) && (rawdata[2] == 0x50) && (rawdata[3] == 0x47)) {
                byte[] gpsdata = new byte[rawdata.length - 4];
                System.arraycopy(rawdata, 4, gpsdata, 0, gpsdata.length);
                addGPSPacket(gpsdata, ptsVideo);
            }
            return 0;
        }

        // Packets that come before any config has been posted are dropped.
        if (mConfiged == 0) {
            Log.d(TAG, "Raw Stream Error, VOS/SPS should come first, Current Data " + rawdata[0] + " " + rawdata[1] + " " + rawdata[2] + " " + rawdata[3] + " " + rawdata[4]);
            return 0;
        }

        // The counter rises before the packet is posted. At the limit the producer waits at most
        // 50 ms, woken by DECODE or stop(), and then posts anyway, so the limit slows the producer
        // but does not cap the queue.
        synchronized (mObject) {
            if (++mBufferedFrameNumbers >= mMaxBufferFrameNumber) {
                try {
                    mObject.wait(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        MediaPacket _mediaPacket = new MediaPacket(rawdata, ptsVideo, false);
        Message msg = mVideoHandler.obtainMessage(MSG_VIDEO_DECODER_DECODE, _mediaPacket);
        mVideoHandler.sendMessage(msg);

        mAddFrameNumbers++;
        // The first PTS after start or flush, used by getPastVideoTime.
        if (mStartVideoTime == -1) {
            mStartVideoTime = ptsVideo;
        }

        if (mStartUnixTime == -1) {
            mStartUnixTime = System.nanoTime();
        }
        // Every 30 packets the arrival rate is measured and clamped to 15 to 30 fps, and the
        // interval becomes 1000/fps minus 5. Thirty packets in 1.5 s give 20 fps and 45 ms; 30 fps
        // gives 33 - 5 = 28 ms.
        if (mAddFrameNumbers % 30 == 0) {
            double fps = (30 * 1000.0 * 1000 * 1000) / (System.nanoTime() - mStartUnixTime);
            if (fps > 30) {
                fps = 30;
            } else if (fps < 15) {
                fps = 15;
            }
            mDecodeInterval = (long) (1000 / fps) - 5;
            mStartUnixTime = System.nanoTime();
        }
        return 0;
    }

    /**
     * MediaCodec.flush is not called here. Frames already inside the codec come out during later
     * SHOW passes and are released unrendered while a flag is set.
     */
    void flush() {
        synchronized (mObject) {
            mVideoFlush = (FRAME_FLUSH | PACKET_FLUSH);
            mDisplayFrameNumbers = 0;
            mBufferedFrameNumbers = 0;
            mLastPacketVideoTime = -1;
            mStartVideoTime = -1;
            mInputFrame = 0;
            mOutputFrame = 0;

            mAddFrameNumbers = 0;
        }
        mVideoHandler.removeMessages(MSG_VIDEO_DECODER_DECODE);
        mVideoHandler.removeMessages(MSG_VIDEO_DECODER_SHOW);
    }

    /**
     * The PTS in ms of the last paced frame, or -1 until a frame with a nonzero PTS is paced after
     * start or flush.
     */
    int getCurrentPosition() {
        return mLastPacketVideoTime;
    }

    int getDisplayFrameNumber() {
        synchronized (mObject) {
            return mDisplayFrameNumbers;
        }
    }

    private int mStartVideoTime;

    /**
     * With a start of 1000 and a last paced time of 6000, this returns 5000; while the last time
     * is still -1, a start of 1000 gives -1001.
     */
    int getPastVideoTime() {
        Log.d(TAG, "getPastVideoTime mLastPacketVideoTime = " + mLastPacketVideoTime + " mStartVideoTime = " + mStartVideoTime);
        return mLastPacketVideoTime - mStartVideoTime;
    }

    boolean isPlaying() {
        synchronized (mObject) {
            return (mPaused == 0);
        }
    }

    /**
     * The decode loop sees the flag on its next 10 ms poll.
     */
    void pause() {
        synchronized (mObject) {
            if (mPaused == 0) {
                mPaused = 1;
                mObject.notify();
            }
        }
    }

    void resume() {
        synchronized (mObject) {
            if (mPaused == 1) {
                mPaused = 0;
                mObject.notifyAll();
            }
        }
    }

    void setFastMode(boolean enable) {
        synchronized (mObject) {
            mFastMode = enable;
            if (mFastMode == true) {
                // With the 100 ms fast interval the cap becomes 30 packets, about three seconds at
                // that pace.
                mMaxBufferFrameNumber = 3000 / mFastModeInterval;
            } else {
                mMaxBufferFrameNumber = 200;
            }
        }
    }

    void setLocationListener(VideoLocationListener listener) {
        mLocationListener = listener;
    }

    /**
     * This only affects the codec if it is called before CONFIG runs.
     */
    void setVideoResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
        Log.d(TAG, "device report camera resolution " + width + "x" + height);
    }

    /**
     * Decoding does not start here; the codec is created when config data arrives.
     */
    int start() {
        Log.d(TAG, "VideoPlayer start sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
        mVideoHandler.sendEmptyMessage(MSG_VIDEO_DECODER_START);
        return 0;
    }

    /**
     * Clearing pause and setting mStop keeps DECODE from waiting or reposting, and flush drops the
     * queued work before STOP is posted. The caller then blocks until the static count reaches
     * zero, which also waits for codecs held by other instances; interrupts are ignored.
     */
    int stop() {
        Log.d(TAG, "VideoPlayer stop sMediaCodecCount = " + sMediaCodecCount + "this = " + this);
        synchronized (mObject) {
            mPaused = 0;
            mStop = 1;
            mObject.notifyAll();
        }
        flush();
        mVideoHandler.sendEmptyMessage(MSG_VIDEO_DECODER_STOP);

        synchronized (sMutex) {
            while (sMediaCodecCount > 0) {
                try {
                    sMutex.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return 0;
    }
}
