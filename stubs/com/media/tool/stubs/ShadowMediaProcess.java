// Stand-in for the native converter of com.media.tool.MediaProcess (libMediaToolJNI, absent): a Robolectric
// shadow that converts nothing. A CONVERT run copies the input bytes (the input file, else what was given to
// writeInput) into the output file and reports 100% progress; a THUMBNAIL run reports plain grey thumbnails.
// Both go through the process's own nativeCallback, as the native side does.
package com.media.tool.stubs;

import android.util.Log;

import com.media.tool.MediaProcess;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * What start does depends on the earlier setters. create's type chooses thumbnails or a copy, and
 * setThumbnailInfo's count sets how many frames come, each with param (90<<16)|160 as height and
 * width. The clip, resolution and audio settings are ignored. If the copy fails to read or write,
 * start returns -1 and no callback comes.
 */
@DoNotInstrument
@Implements(value = MediaProcess.class, isInAndroidSdk = false)
public class ShadowMediaProcess {
    private static final String TAG = "ShadowMediaProcess";
    private static final int THUMB_WIDTH = 160;
    private static final int THUMB_HEIGHT = 90;

    @RealObject
    private MediaProcess process;

    private int type;
    private String inputFile;
    private String outFile;
    private int thumbnailCount;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();

    @Implementation
    protected void create(int type) {
        this.type = type;
    }

    @Implementation
    protected void destroy() {
    }

    @Implementation
    protected int setInputFile(String fileName) {
        inputFile = fileName;
        return 0;
    }

    @Implementation
    protected int writeInput(byte[] data, int offset, int length) {
        input.write(data, offset, length);
        return length;
    }

    @Implementation
    protected int setThumbnailInfo(int position, int count) {
        thumbnailCount = count;
        return 0;
    }

    @Implementation
    protected int setOutFile(String fileName) {
        outFile = fileName;
        return 0;
    }

    @Implementation
    protected int setOutClip(int start, int end) {
        return 0;
    }

    @Implementation
    protected int setOutResolution(int cx, int cy) {
        return 0;
    }

    @Implementation
    protected int setOutAudio(boolean enable, String codecName, int channels, int bitRate) {
        return 0;
    }

    @Implementation
    protected int start() {
        if (type == MediaProcess.THUMBNAIL) {
            int[] pixels = new int[THUMB_WIDTH * THUMB_HEIGHT];
            Arrays.fill(pixels, 0xff808080);
            for (int i = 0; i < thumbnailCount; i++) {
                callback(MediaProcess.MSG_THUMBNAIL, i, (THUMB_HEIGHT << 16) | THUMB_WIDTH, pixels.clone());
            }
            return 0;
        }
        try {
            byte[] bytes = inputFile != null ? Files.readAllBytes(Paths.get(inputFile)) : input.toByteArray();
            Files.write(Paths.get(outFile), bytes);
        } catch (IOException e) {
            Log.e(TAG, "convert failed: " + inputFile + " -> " + outFile, e);
            return -1;
        }
        callback(MediaProcess.MSG_CONVERT_PROGRESS, 100, 0, null);
        return 0;
    }

    @Implementation
    protected int stop() {
        return 0;
    }

    private void callback(int msgType, int value, int param, Object obj) {
        ReflectionHelpers.callInstanceMethod(process, "nativeCallback",
                ClassParameter.from(int.class, msgType),
                ClassParameter.from(int.class, value),
                ClassParameter.from(int.class, param),
                ClassParameter.from(Object.class, obj));
    }
}
