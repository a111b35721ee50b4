package com.media.tool;

/**
 * One GPS point recorded with a video, as VideoPlayer reads it from a GPS packet.
 */
public class GPSData {
    /** Both top bits of the packed word set: plain GPS (WGS-84) coordinates. */
    public static final int COORD_TYPE_GPS = 3;

    /** Time of the point as the device wrote it. */
    public int time;
    /** Degrees. */
    public double latitude;
    public double longitude;
    /** The top two bits of the packed word. */
    public int coordType;
    public int altitude;
    /** Heading, 0 to 511. */
    public int angle;
    /** 0 to 127. */
    public int speed;

    @Override
    public String toString() {
        return "GPSData{time=" + time + ", latitude=" + latitude + ", longitude=" + longitude
                + ", coordType=" + coordType + ", altitude=" + altitude + ", angle=" + angle
                + ", speed=" + speed + "}";
    }
}
