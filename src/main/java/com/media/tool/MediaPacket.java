/*
 * Holds one demuxed packet's bytes and presentation time, tagged as audio, video or GPS. The type
 * defaults to audio, so the GPS and two-argument constructors leave it audio. isVideoKeyFrame
 * recognizes H.264 key frames from the start code and NAL header.
 */
package com.media.tool;

public final class MediaPacket {
    static final int AUDIO_PACKET = 0;
    static final int VIDEO_PACKET = 1;

    public byte[] mData;
    public int mPTS;
    int mType = AUDIO_PACKET;
    boolean isGPSPacket = false;

    public MediaPacket(byte[] data, int pts, int type) {
        this(data, pts);
        mType = type;
    }

    public MediaPacket(byte[] data, int pts, boolean isGps) {
        this(data, pts);
        isGPSPacket = isGps;
    }

    public MediaPacket(byte[] data, int pts) {
        mData = data;
        mPTS = pts;
    }

    /**
     * Any type other than AUDIO_PACKET is reported as "Video".
     */
    String getPacketType() {
        if (mType == AUDIO_PACKET) {
            return "Audio";
        }

        return "Video";
    }

    boolean isAudio() {
        return mType == AUDIO_PACKET;
    }

    boolean isVideo() {
        return mType == VIDEO_PACKET;
    }

    // TODO: This is only for AVC H264 streams
    boolean isVideoKeyFrame() {
        // Needs at least five bytes of data for video packets, or the index checks throw.
        if(mType != VIDEO_PACKET) return false;
        //Check for the 00 00 00 01 start code
        if( mData[0]==0 && mData[1]==0 && mData[2]==0 && mData[3]==1)
        {
            //get the 5th byte , lower 5 bits are the NAL type
            int nalType = mData[4] & 0x1f;
            // Type 5 is an IDR slice; for example a fifth byte of 0x65 gives 0x65 & 0x1f = 5.
            if(nalType == 5) return true;
        }
        return false;
    }

    public int size() {
        return mData.length;
    }

    @Override
    public String toString() {
        return "type: " + getPacketType() + " videoKey: "
                + isVideoKeyFrame() + " size: " + size() + " time: " + mPTS;
    }
}
