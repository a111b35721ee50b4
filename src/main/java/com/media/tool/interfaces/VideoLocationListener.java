package com.media.tool.interfaces;

import com.media.tool.GPSData;

import java.nio.ByteBuffer;

/**
 * Location recorded with a video.
 */
public interface VideoLocationListener {
    /** One GPS point, as the video reaches it. */
    void onVideoLocationChange(GPSData data);

    /** The whole GPS track stored in an mp4 file. */
    void onVideoLocationDataBuffer(ByteBuffer buffer);
}
