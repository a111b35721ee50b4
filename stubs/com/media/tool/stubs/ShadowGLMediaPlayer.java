// Stand-in for the player natives of com.media.tool.GLMediaPlayer (libMediaToolJNI, absent): a Robolectric
// shadow that decodes nothing and reports the player events the screens wait for through the player's own
// onEvent, as the native side does (with a surface ready to draw on); snapshot writes a small JPEG and
// startRecord/stopRecord write the bytes given to writeBuffer.
package com.media.tool.stubs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.media.tool.GLMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@DoNotInstrument
@Implements(value = GLMediaPlayer.class, isInAndroidSdk = false)
public class ShadowGLMediaPlayer extends ShadowGLSurfaceView {
    private static final String TAG = "ShadowGLMediaPlayer";
    /** Size the stand-in stream announces. */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    @RealObject
    private GLMediaPlayer player;

    private String source;
    private boolean prepared;
    private boolean playing;
    private int positionMs;
    private long playingSince;
    private OutputStream recordStream;
    /** A cloud clip ("url://...//ep=..//bk=..//file=..") fetched whole on open, kept for startRecord. */
    private byte[] clip;

    /** Robolectric's holder has no Surface: the stand-in's has one, as a real window gives the view. */
    private final ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
        private final Surface surface = ReflectionHelpers.callConstructor(Surface.class);

        @Override
        public Surface getSurface() {
            return surface;
        }
    };

    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    protected boolean setDataSourceUrl(String file, boolean bOrientation) {
        source = file;
        clip = null;
        prepared = false;
        playing = false;
        positionMs = 0;
        return true;
    }

    @Implementation
    protected boolean setDataSourceHandle(long handle, boolean bOrientation) {
        return setDataSourceUrl("handle://" + handle, bOrientation);
    }

    /**
     * The first start after a new source opens it: a local file that is not there gives MEDIA_ERROR,
     * anything else is prepared at once, ends buffering and shows a first frame. Later starts resume.
     */
    @Implementation
    protected void start() {
        if (source == null) {
            return;
        }
        if (!prepared) {
            if (source.startsWith("file://") && !new File(source.substring("file://".length())).exists()) {
                fire(GLMediaPlayer.MEDIA_ERROR, GLMediaPlayer.ERROR_CODE_OPEN_FILE_FAILED, 0);
                return;
            }
            if (source.startsWith("url://") && source.contains("//file=")) {
                clip = fetchClip(source);
                if (clip == null) {
                    fire(GLMediaPlayer.MEDIA_ERROR, GLMediaPlayer.ERROR_CODE_OPEN_FILE_FAILED, 0);
                    return;
                }
            }
            prepared = true;
            fire(GLMediaPlayer.MEDIA_SET_VIDEO_SIZE, VIDEO_WIDTH, VIDEO_HEIGHT);
            fire(GLMediaPlayer.MEDIA_PREPARED, 0, 0);
            fire(GLMediaPlayer.MEDIA_BUFFERING, GLMediaPlayer.BUFFERING_END, GLMediaPlayer.BUFFERING_TYPE_VIDEO);
            fire(GLMediaPlayer.MEDIA_INFO, GLMediaPlayer.MEDIA_INFO_STARTTIME, (int) (System.currentTimeMillis() / 1000));
            // No GL thread runs under Robolectric to create the surface and call onSurfaceCreated/Changed: once the
            // view is in a window (View.post runs then) its surface counts as ready, what those calls leave
            // behind, and the first frame comes.
            player.post(new Runnable() {
                @Override
                public void run() {
                    ReflectionHelpers.setField(player, "mIsSurfaceReady", true);
                    fire(GLMediaPlayer.VIDEO_FRAME_COME, 0, ((VIDEO_WIDTH / 8) << 8) | (VIDEO_HEIGHT / 8));
                    if (clip != null) {
                        // the whole clip is in: end of the download, then (nothing is decoded) end of playback
                        fire(GLMediaPlayer.MEDIA_EOF, 0, 0);
                        fire(GLMediaPlayer.MEDIA_PLAYBACK_COMPLETE, 0, 0);
                    }
                }
            });
        }
        if (!playing) {
            playing = true;
            playingSince = System.currentTimeMillis();
        }
    }

    @Implementation
    protected void pause() {
        positionMs = getCurrentPosition();
        playing = false;
    }

    @Implementation
    protected boolean stop() {
        stopRecord();
        positionMs = 0;
        playing = false;
        prepared = false;
        return true;
    }

    @Implementation
    protected void seekTo(int msec) {
        positionMs = msec;
        playingSince = System.currentTimeMillis();
        fire(GLMediaPlayer.MEDIA_SEEK_COMPLETE, msec, 0);
    }

    /** Nothing is decoded, so no length is known. */
    @Implementation
    protected int getDuration() {
        return 0;
    }

    @Implementation
    protected int getCurrentPosition() {
        if (!playing) {
            return positionMs;
        }
        return positionMs + (int) (System.currentTimeMillis() - playingSince);
    }

    @Implementation
    protected void mute(boolean mute) {
        Log.d(TAG, "mute " + mute);
    }

    @Implementation
    protected void setParameter(String parameter, String value) {
        Log.d(TAG, "setParameter " + parameter);
    }

    /** Writes a grey JPEG of the stream size. */
    @Implementation
    protected int snapshot(String path) {
        Bitmap bitmap = Bitmap.createBitmap(VIDEO_WIDTH / 4, VIDEO_HEIGHT / 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return GLMediaPlayer.ERROR_CODE_NO_ERROR;
        } catch (IOException e) {
            Log.e(TAG, "snapshot failed: " + path, e);
            return GLMediaPlayer.ERROR_CODE_OPEN_FILE_FAILED;
        } finally {
            bitmap.recycle();
        }
    }

    @Implementation
    protected int startRecord(String path, int filesize) {
        stopRecord();
        try {
            recordStream = new FileOutputStream(path);
            if (clip != null) {
                recordStream.write(clip);
            }
            return GLMediaPlayer.ERROR_CODE_NO_ERROR;
        } catch (IOException e) {
            Log.e(TAG, "startRecord failed: " + path, e);
            return GLMediaPlayer.ERROR_CODE_OPEN_FILE_FAILED;
        }
    }

    /** Closes the record file and reports MEDIA_INFO_RECORD_FINISH. */
    @Implementation
    protected void stopRecord() {
        if (recordStream == null) {
            return;
        }
        try {
            recordStream.close();
        } catch (IOException e) {
            Log.e(TAG, "stopRecord", e);
        }
        recordStream = null;
        fire(GLMediaPlayer.MEDIA_INFO, GLMediaPlayer.MEDIA_INFO_RECORD_FINISH, 0);
    }

    /** Stream bytes: kept in the record file while recording. */
    @Implementation
    protected int writeBuffer(byte[] buffer) {
        if (recordStream != null) {
            try {
                recordStream.write(buffer);
            } catch (IOException e) {
                Log.e(TAG, "writeBuffer", e);
            }
        }
        return buffer.length;
    }

    /** Data sent to the device (voice): taken and dropped; the first sends are noted as "parameter length". */
    public final java.util.List<String> sent = new java.util.concurrent.CopyOnWriteArrayList<>();

    @Implementation
    protected int sendData(String parameter, byte[] data) {
        if (sent.size() < 100) {
            sent.add(parameter + " " + data.length);
        }
        return GLMediaPlayer.ERROR_CODE_NO_ERROR;
    }

    @Implementation
    protected void onSurfaceCreatedNative() {
    }

    @Implementation
    protected void onSurfaceChangedNative(int w, int h) {
    }

    @Implementation
    protected void onSurfaceDestroyedNative() {
    }

    /** No frame is ever decoded: 0 tells the renderer there is nothing to draw. */
    @Implementation
    protected int onDrawFrameNative(int face, int flip, int rotate) {
        return 0;
    }

    /** GET http://<bk>.<ep>/<file> (the cloud storage address the app split into fields); null when it fails. */
    private static byte[] fetchClip(String source) {
        String ep = field(source, "ep"), bk = field(source, "bk"), file = field(source, "file");
        String url = "http://" + bk + "." + ep + "/" + file;
        try {
            java.net.URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                return in.readAllBytes();
            }
        } catch (IOException e) {
            Log.e(TAG, "clip download failed: " + url, e);
            return null;
        }
    }

    private static String field(String source, String name) {
        int start = source.indexOf("//" + name + "=") + name.length() + 3;
        int end = source.indexOf("//", start);
        return source.substring(start, end < 0 ? source.length() : end);
    }

    /** Calls the player's private onEvent the way the native side calls it back. */
    private void fire(int event, int param, int extra) {
        ReflectionHelpers.callInstanceMethod(player, "onEvent",
                ClassParameter.from(int.class, event),
                ClassParameter.from(int.class, param),
                ClassParameter.from(int.class, extra),
                ClassParameter.from(byte[].class, null));
    }
}
