// Stand-in for the native muxer of com.media.tool.MediaMuxer (libvpaimedia, absent): a Robolectric shadow
// that writes the encoded bytes it is given, one after another, into the output file (no container is
// built) and reports started/stopped through the muxer's own nativeCallback.
package com.media.tool.stubs;

import android.util.Log;

import com.media.tool.MediaMuxer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;

/**
 * Calls need an order: MuxerSetOutput before MuxerStart, then writes and MuxerStop. Writes or a
 * stop with no open file do nothing. Every handle argument is ignored, so one shadow keeps one
 * output at a time.
 */
@DoNotInstrument
@Implements(value = MediaMuxer.class, isInAndroidSdk = false)
public class ShadowMediaMuxer {
    private static final String TAG = "ShadowMediaMuxer";

    @RealObject
    private MediaMuxer muxer;

    private String outputFile;
    private OutputStream out;

    @Implementation
    protected long MuxerInit(int format) {
        return 1;
    }

    @Implementation
    protected void MuxerSetOutput(long handle, String file) {
        outputFile = file;
    }

    @Implementation
    protected void MuxerConfigAudio(long handle, int sampleRate, int channelCount, int bitrate) {
    }

    @Implementation
    protected void MuxerConfigVideo(long handle, int videoWidth, int videoHeight, int bitrate, int fps, int iFrame) {
    }

    @Implementation
    protected int MuxerStart(long handle) {
        try {
            out = new FileOutputStream(outputFile);
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + outputFile, e);
            muxer.nativeCallback(MediaMuxer.MEDIA_MUXER_ERROR, 0, 0, outputFile);
            return -1;
        }
        muxer.nativeCallback(MediaMuxer.MEDIA_MUXER_STARTED, 0, 0, outputFile);
        return 0;
    }

    @Implementation
    protected void MuxerWriteEncodedData(long handle, int dataType, long pts, byte[] buffer, int size, int flags) {
        if (out == null) {
            return;
        }
        try {
            out.write(buffer, 0, size);
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
        }
    }

    @Implementation
    protected void MuxerStop(long handle) {
        if (out == null) {
            return;
        }
        try {
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        out = null;
        muxer.nativeCallback(MediaMuxer.MEDIA_MUXER_STOPPED, 0, 0, outputFile);
    }

    @Implementation
    protected void MuxerRelease(long handle) {
    }
}
