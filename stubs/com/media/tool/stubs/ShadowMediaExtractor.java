// Stand-in for the native demuxer of com.media.tool.MediaExtractor (libMediaToolJNI, absent): a Robolectric
// shadow that accepts a source and stream bytes but extracts nothing; started, it reports the end of the
// file through the extractor's own onExtractorMsg, as the native side does.
package com.media.tool.stubs;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@DoNotInstrument
@Implements(className = "com.media.tool.MediaExtractor", isInAndroidSdk = false)
public class ShadowMediaExtractor {
    /** MediaExtractor.MEDIAEXTRACTOR_META_END_OF_FILE */
    private static final int META_END_OF_FILE = 100003;

    @RealObject
    private Object extractor;

    private ByteBuffer outputBuffer;

    @Implementation
    protected int setDataSource(String newURL) {
        return 0;
    }

    @Implementation
    protected int nativeSetOutputBuffer(Object buffer, int bufferSize) {
        outputBuffer = (ByteBuffer) buffer;
        return 0;
    }

    @Implementation
    protected int start() {
        outputBuffer.clear();
        outputBuffer.put((byte) 1);
        outputBuffer.flip();
        ReflectionHelpers.callInstanceMethod(extractor, "onExtractorMsg",
                ClassParameter.from(int.class, META_END_OF_FILE),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 1));
        return 0;
    }

    @Implementation
    protected int getDuration() {
        return 0;
    }

    @Implementation
    protected int seek(int msec) {
        return 0;
    }

    @Implementation
    protected int flush() {
        return 0;
    }

    @Implementation
    protected int stop() {
        return 0;
    }

    @Implementation
    protected int writeBuffer(byte[] buffer) {
        return buffer.length;
    }
}
