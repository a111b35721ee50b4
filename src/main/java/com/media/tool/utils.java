/*
 * Reads H.264 Annex B streams and ADTS AAC headers to extract codec setup data. Three scanners
 * find 4-byte start codes and split out the parameter sets ahead of the first slice.
 * retriveCSDfromAACPacket rebuilds the two-byte AudioSpecificConfig from an ADTS header. Returned
 * offsets point at a start code's first byte.
 */
package com.media.tool;

import android.util.Log;

import java.nio.ByteBuffer;

class utils {

    private static final int IDR_TYPE = 5;
    private static final int SLICE_TYPE = 1;
    private static final int SPS_TYPE = 7;
    private static final int SEI_TYPE = 6;
    private static final int PPS_TYPE = 8;

    private static String TAG = "MT_utils";

    static public ByteBuffer findPPSSize(byte[] data) {

        int spos = 0;
        int epos = 0;

        // Shifts in one byte per step and equals 1 only right after 00 00 00 01, when iter - 3 is
        // the start code's first byte; for example, 00 00 00 01 68 gives offset 0 and NAL type
        // 0x68 & 0x1F = 8.
        int marker = 0;

        for (int iter = 0; iter < data.length; iter++) {
            marker <<= 8;
            marker = (marker | data[iter]);

            if (marker == 1) {

                // The NAL type is taken from the low five bits of the byte right after the start
                // code.
                int tmp = data[iter + 1] & 0x1F;

                if (tmp == PPS_TYPE) {
                    // A later PPS start code overwrites this; with no PPS before the slice, the
                    // buffer starts at offset 0.
                    spos = iter - 3;
                }

                if (tmp == IDR_TYPE || tmp == SLICE_TYPE) {
                    epos = iter - 3;

                    // The buffer's position is spos and its limit is the slice's start code, so it
                    // holds the PPS and any NAL units between it and the slice.
                    return ByteBuffer.wrap(data, spos, epos - spos);
                }
            }
        }
        return ByteBuffer.wrap(data);
    }

    /**
     * Returns the offset of the first IDR or non-IDR slice start code, which is the byte count of
     * everything before it, or data.length when there is none.
     */
    static public int findSPSPPSSize(byte[] data) {

        int spos = 0;

        int marker = 0;

        for (int iter = 0; iter < data.length; iter++) {
            marker <<= 8;
            marker = (marker | data[iter]);

            if (marker == 1) {
                int tmp = data[iter + 1] & 0x1F;

                if (tmp == IDR_TYPE || tmp == SLICE_TYPE) {
                    spos = iter - 3;

                    Log.d(TAG, "Find NAL " + tmp + " after SPS, Pos = " + spos);

                    return spos;
                }
            }
        }
        return data.length;
    }

    /**
     * Returns bytes from offset 0 up to the first PPS start code, or the whole array when no PPS
     * is found.
     */
    static public ByteBuffer findSPSSize(byte[] data) {

        int spos = 0;

        int marker = 0;

        for (int iter = 0; iter < data.length; iter++) {
            marker <<= 8;
            marker = (marker | data[iter]);

            if (marker == 1) {
                int tmp = data[iter + 1] & 0x1F;

                if (tmp == PPS_TYPE) {
                    spos = iter - 3;

                    Log.d(TAG, "Find NAL " + tmp + " after SPS, Pos = " + spos);

                    return ByteBuffer.wrap(data, 0, spos);
                }
            }
        }
        return ByteBuffer.wrap(data);
    }

    // ADTS sample rates by sampling-frequency index, and channel counts by channel configuration.
    static final int SAMPLERATE_TAB[] = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    static final int CHN_TAB[] = new int[]{0, 1, 2, 3, 4, 5, 6, 8};

    public static ByteBuffer retriveCSDfromAACPacket(byte[] data) {
        // Accepts only the ADTS sync word with MPEG-4 ID, layer 0 and no CRC, so a header that
        // carries a CRC (0xF0) returns null.
        if (data[0] != (byte) 0xFF || data[1] != (byte) 0xF1) {
            Log.e(TAG, "Only Support ADTS AAC now " + data[0] + " " + data[1]);
            return null;
        }

        byte[] AAC_CSD = new byte[2];

        final byte tmp1 = data[2];
        final byte tmp2 = data[3];

        int samplerate_index = (tmp1 >> 2) & 0x0F;
        int chn_index = ((tmp1 & 0x01) << 2) | ((tmp2 >> 6) & 0x03);

        // ADTS stores the audio object type minus one, hence the + 1. For AAC LC at index 4 (44100
        // Hz) with 2 channels, profile is 2, AAC_CSD[0] = (2 << 3) + 2 = 0x12 and AAC_CSD[1] = (0
        // << 7) + (2 << 3) = 0x10.
        int profile = ((tmp1 >> 6) & 0x03) + 1;

        // Profile
        AAC_CSD[0] = (byte) ((profile & 0x1F) << 3);
        // Sample
        AAC_CSD[0] = (byte) (AAC_CSD[0] + (byte) ((samplerate_index >> 1) & 0x07));
        // Sample
        AAC_CSD[1] = (byte) ((samplerate_index & 0x01) << 7);
        // CHN
        AAC_CSD[1] = (byte) (AAC_CSD[1] + (byte) ((chn_index & 0x0F) << 3));

        // SAMPLERATE_TAB covers indexes 0 to 12 and CHN_TAB covers channel configs 0 to 7. Other
        // sample-rate indexes throw ArrayIndexOutOfBoundsException here.
        Log.d(TAG, "Audio samplerate: " + SAMPLERATE_TAB[samplerate_index] + " channel: " + CHN_TAB[chn_index]);
        return ByteBuffer.wrap(AAC_CSD);
    }
}
