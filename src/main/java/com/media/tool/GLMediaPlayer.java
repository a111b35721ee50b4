/*
 * Displays video frames and photos on an OpenGL ES 2.0 surface and connects a native media player
 * to app callbacks, touch gestures and the rotation-vector sensor. The view is its own
 * GLSurfaceView.Renderer, but drawing and geometry go to an IMediaRenderer built by setPlayerType.
 * setPlayerType must therefore run before the GL surface is created, because every GL and gesture
 * path dereferences mRenderer. onEvent turns player events into callbacks posted to mHandler and
 * into redraw requests, and rendering stays on demand until the renderer signals an animation.
 * Gestures and sensor orientation are forwarded to the renderer, each followed by requestRender.
 */
package com.media.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.media.tool.interfaces.Callback;
import com.media.tool.interfaces.CallbackList;
import com.media.tool.interfaces.CallbackList.CallbackRunnable;
import com.media.tool.interfaces.IMediaRenderer;
import com.media.tool.interfaces.RendererCallback;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLMediaPlayer extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String TAG = "GLMediaPlayer";
    private static final boolean DEBUG_ORIENTATION = false;
    private static final boolean DEBUG = false;

    /**
     * In a MEDIA_BUFFERING event, BUFFERING_TYPE_* arrives in extra and BUFFERING_BEGIN/END in
     * param; onEvent reports only video buffering.
     */
    public static final int BUFFERING_TYPE_AUDIO = 0;
    public static final int BUFFERING_TYPE_VIDEO = 1;
    public static final int BUFFERING_BEGIN = 1;
    public static final int BUFFERING_END = 0;

    /**
     * These are the first argument of IMediaRenderer.onSensor: registerSensor sends SENSOR_ON,
     * unregisterSensor sends SENSOR_OFF, and each rotation-vector update sends SENSOR_CHANGED with
     * angles.
     */
    public static final int SENSOR_OFF = -1;
    public static final int SENSOR_ON = 1;
    public static final int SENSOR_CHANGED = 0;

    // Requests a redraw without a newly decoded frame.
    public static final int VIDEO_FRAME_FAKE = 999;

    // Player events delivered by the native layer to onEvent().
    public static final int MEDIA_PREPARED = 1;
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    public static final int MEDIA_BUFFERING = 3; // if param is BUFFERING_BEGIN
    public static final int MEDIA_SEEK_COMPLETE = 4;
    /**
     * This event is only logged; the size the renderer and listeners use comes from
     * VIDEO_FRAME_COME instead.
     */
    public static final int MEDIA_SET_VIDEO_SIZE = 5;

    public static final int MEDIA_ERROR = 100; // param is the error code

    // For MEDIA_INFO, param is one of MEDIA_INFO_* and extra carries the value.
    public static final int MEDIA_INFO = 200;
    /**
     * Sent as its own event rather than as a MEDIA_INFO subtype, and reported through onEndOfFile.
     */
    public static final int MEDIA_EOF = 201;

    /**
     * Subtypes of MEDIA_INFO carried in param; onEvent maps them to onStartUnixTime,
     * onDownloadSize, onRecorderDone and onStreamMode, and ignores any other value.
     */
    public static final int MEDIA_INFO_STARTTIME = 0;
    public static final int MEDIA_INFO_DOWNLOAD_SIZE = 1;
    public static final int MEDIA_INFO_RECORD_FINISH = 2;
    public static final int MEDIA_INFO_STREAM_MODE = 3;

    // For VIDEO_FRAME_COME, extra holds (width / 8) << 8 | (height / 8).
    public static final int VIDEO_FRAME_COME = 1000;
    /**
     * Accepted by onEvent but needs no action there.
     */
    public static final int AUDIO_FRAME_COME = 1001;

    // The recorded file reached its maximum size.
    public static final int VIDEO_RECORD_FILE_TOO_BIG = 2000;

    public static final int SCALE_MODE_BEST_FIT = 0;
    public static final int SCALE_MODE_FULL_SCREEN = 1;

    public static final String MEDIA_DECREYPT_KEY = "media-decrypt-key";
    /**
     * setPlayerType passes this parameter name to setParameter, with "1" for a spherical renderer
     * and "0" for a rectangular one.
     */
    public static final String MEDIA_PANORAMA_VIDEO = "media-panorama-video";
    // Error codes
    public static final int ERROR_CODE_NO_ERROR = 0;
    /**
     * playAudioStream and playAudioStreamWithId return ERROR_CODE_NO_ERROR whatever the write
     * outcome.
     */
    public static final int ERROR_CODE_NO_DATA = -1;
    public static final int ERROR_CODE_INVALID_PARAMETER = -2;
    public static final int ERROR_CODE_INVALID_DATA = -3;
    public static final int ERROR_CODE_OPEN_FILE_FAILED = -4;



    /**
     * Cleared by the first VIDEO_FRAME_COME handled on a ready surface and never set back, so
     * onFirstFrame fires at most once per view.
     */
    private boolean mFirstFrameCome = true;
    /**
     * Set at the end of onSurfaceCreated and onSurfaceChanged; until then, frame events neither
     * request renders nor update the video size.
     */
    private boolean mIsSurfaceReady = false;
    /**
     * Bound to the looper of the thread that constructs the view, so listeners run on that thread
     * rather than on the GL or native thread.
     */
    private final Handler mHandler = new Handler();

    private CallbackList<Callback> mCallbacks = new CallbackList<Callback>();
    /**
     * These stay -1 until a VIDEO_FRAME_COME with a non-zero size arrives, so getVideoWidth and
     * getVideoHeight report -1 before then.
     */
    private int mVideoW = -1;
    private int mVideoH = -1;
    /**
     * Set by setPlayerType; only type 0 forwards surface creation, change and destruction to the
     * native layer.
     */
    private int mMediaType = 0;
    /**
     * A value of 0 selects RectangularRenderer and disables interactive mode; any other value
     * selects SphericalRenderer.
     */
    private int mRendererType = 0;
    /**
     * Stored by setDataSource(long) and logged by surfaceCreated when positive.
     */
    private long mDataSourceHandle;
    private AudioTrackManager mATManager;
    private AudioTrackManager mATManagerWithId;
    private int mAudioSessionId;
    /**
     * Static, so every instance shares it; refreshed in init and onSurfaceChanged and read by the
     * sensor listener to choose the axis remapping.
     */
    private static int mDeviceRotation;
    private IMediaRenderer mRenderer;
    /**
     * Static sizes shared across instances, written only through setAbsoluteSize.
     */
    private static int mAbsWidth;
    private static int mAbsHeight;
    /**
     * Lets the renderer switch to continuous rendering while it animates and back to on-demand
     * rendering afterwards, and lets it draw the native frame from within its own drawing.
     */
    RendererCallback mRendererCallback = new RendererCallback() {
        public void onAnimationEnd() {
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        public void onAnimationStart() {
            setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
        // Returns whatever the native draw reports; face, flip and rotation come straight from the
        // renderer.
        public int onDrawFrame(int frameMode, int flipMode, int rotation) {
            return onDrawFrameNative(frameMode, flipMode, rotation);
        }
    };

    public GLMediaPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        init(context);
    }

    public GLMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GLMediaPlayer(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor ends here. GLSurfaceView requires the GL version before setRenderer and
     * the render mode after it; RENDERMODE_WHEN_DIRTY means a frame is drawn only after
     * requestRender.
     */
    private void init(Context context) {
        Log.d(TAG, "API OK," + Build.VERSION.SDK_INT);
        setEGLContextClientVersion(2);
        setFocusable(true);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGestureDetector = new GestureDetector(getContext(), mDragListener);
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), mScaleListner);
        // Each event goes to the scale detector first, but the listener returns only the gesture
        // detector's result. That result is true on a down event because mDragListener.onDown
        // returns true, so the view keeps receiving the rest of the gesture.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                mScaleGestureDetector.onTouchEvent(event);
                return mGestureDetector.onTouchEvent(event);
            }
        });
        // The context must be an Activity, or the cast throws ClassCastException; the rotation
        // read here seeds mDeviceRotation before the first onSurfaceChanged.
        Activity activity = (Activity) getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        mDeviceRotation = display.getRotation();
    }


    /**
     * Writes length samples from buffer to the track of mATManager and calls play after each
     * write. It does nothing when no manager or track exists.
     */
    private int playAudioStream(short[] buffer, int length) {
        if (mATManager != null && mATManager.getAudioTrack() != null) {
            int writeByte = mATManager.getAudioTrack().write(buffer, 0, length);
            Log.d(TAG, "audio track write size:" + writeByte);
            mATManager.getAudioTrack().play();
        }
        return ERROR_CODE_NO_ERROR;  //write sample to AudioTrack
    }

    /**
     * Works like playAudioStream, but through the session-bound track of mATManagerWithId that
     * startAudioTrackSessionId creates.
     */
    private int playAudioStreamWithId(short[] buffer, int length) {
        if ((mATManagerWithId != null) && (mATManagerWithId.getAudioTrackWithId() != null)) {
            int writeByte = mATManagerWithId.getAudioTrackWithId().write(buffer, 0, length);
            Log.d(TAG, "audio track write size:" + writeByte);
            mATManagerWithId.getAudioTrackWithId().play();
        }

        return ERROR_CODE_NO_ERROR;  //write sample to AudioTrack

    }

    /**
     * Pairs bytes into little-endian 16-bit samples, e.g. {0x34, 0x12} becomes 0x1234 (4660); a
     * trailing odd byte is dropped because the length is halved with a shift.
     */
    private short[] toShortArray(byte[] bytes) {
        int shortLen = bytes.length >> 1;
        short[] res = new short[shortLen];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN) // low byte first
                .asShortBuffer().get(res);
        return res;
    }

    /**
     * Mute
     *
     * @param mute true to mute, false to unmute
     */
    public native void mute(boolean mute);

    public native void pause();

    public native void seekTo(int msec);

    /**
     * Start screen shot for displaying frame.
     *
     * @param Path the image bmpFile Path for save
     */
    public native int snapshot(String Path);

    /**
     * Start Record file
     *
     * @param Path     the record bmpFile Path for save
     * @param filesize the max file size
     */
    public native int startRecord(String Path, int filesize);

    /**
     * Stop Record file
     */
    public native void stopRecord();

    /**
     * Setup player source.
     **/
    private native boolean setDataSourceHandle(long handle, boolean bOrientation);

    /**
     * Setup player source.
     **/
    public native boolean setDataSourceUrl(String file, boolean bOrientation);

    /**
     * Start play of the player.
     **/
    public native void start();

    /**
     * Stop play of the player.
     **/
    public native boolean stop();

    public native int getDuration();

    public native int getCurrentPosition();

    public native int writeBuffer(byte[] buffer);

    public native void setParameter(String parameter, String value);

    public native int sendData(String parameter, byte[] data);

    private native void onSurfaceChangedNative(int w, int h);

    private native int onDrawFrameNative(int face, int flip, int rotate);

    private native void onSurfaceCreatedNative();

    private native void onSurfaceDestroyedNative();

    /**
     * Most events reach listeners through mCallbacks.postCall on mHandler, so they run later on
     * the handler thread with the captured param and extra. Frame events instead call
     * requestRender directly, which GLSurfaceView allows from any thread.
     */
    private void onEvent(final int event, final int param,
                         final int extra, final byte[] frame) {
        switch (event) {
            case MEDIA_PREPARED:
                mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                    public void fireEvent(Callback callback) {
                        callback.onMediaPrepared();
                        Log.d(TAG, "onMediaPrepared:" + param + "," + extra);
                    }
                });
                break;
            case MEDIA_PLAYBACK_COMPLETE:
                mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                    public void fireEvent(Callback callback) {
                        callback.onPlaybackComplete();
                    }
                });
                break;
            case MEDIA_BUFFERING:
                mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                    public void fireEvent(Callback callback) {
                        // Audio buffering (extra == BUFFERING_TYPE_AUDIO) is dropped; for video,
                        // param BUFFERING_BEGIN reports true and any other value reports false.
                        if (extra == BUFFERING_TYPE_VIDEO) {
                            callback.onBuffering(param == BUFFERING_BEGIN ? true : false);
                        }
                    }
                });
                break;
            case MEDIA_SEEK_COMPLETE:
                mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                    public void fireEvent(Callback callback) {
                        callback.onMediaSeekComplete();
                        Log.d(TAG, "onMediaSeekComplete:" + param + "," + extra);
                    }
                });
                break;
            case MEDIA_SET_VIDEO_SIZE:
                Log.d(TAG, "Video size is " + param + "x" + extra);
                break;

            case MEDIA_EOF:
                mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                    public void fireEvent(Callback callback) {
                        callback.onEndOfFile();
                        Log.d(TAG, "EOF reach!");
                    }
                });
                break;
            case MEDIA_ERROR:
                mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                    public void fireEvent(Callback callback) {
                        callback.onMediaErr(param);
                        Log.d(TAG, "Media error status code:" + param);
                    }
                });
                break;
            case MEDIA_INFO:
                mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                    public void fireEvent(Callback callback) {
                        if (param == MEDIA_INFO_STARTTIME) {
                            callback.onStartUnixTime(extra);
                        } else if (param == MEDIA_INFO_DOWNLOAD_SIZE) {
                            callback.onDownloadSize(extra);
                        } else if (param == MEDIA_INFO_RECORD_FINISH) {
                            callback.onRecorderDone();
                        } else if (param == MEDIA_INFO_STREAM_MODE) {
                            callback.onStreamMode(extra);
                        }
                    }
                });
                break;
            case VIDEO_FRAME_FAKE:
                // Only a redraw request; mVideoW, mVideoH and the first-frame flag are left
                // untouched.
                if (mIsSurfaceReady) {
                    requestRender();
                }
                break;
            case VIDEO_FRAME_COME:
                // Frames that arrive before the surface is ready are ignored entirely, including
                // their size, so the size is taken from a later frame.
                if (mIsSurfaceReady) {
                    requestRender();
                    // Decodes extra: e.g. 1920x1080 arrives as (240 << 8) | 135 = 61575; the low
                    // byte 135 << 3 gives 1080 and the next byte 240 << 3 gives 1920. Each side is
                    // a multiple of 8 and at most 255 * 8 = 2040.
                    final int height = (extra & 0xFF) << 3;
                    final int width = ((extra >> 8) & 0xFF) << 3;
                    // A zero byte means no size was sent, so the stored size is kept.
                    if (height > 0 && width > 0) {
                        // Only a change reaches the renderer and listeners, so a run of same-size
                        // frames fires onVideoResolutionChanged once.
                        if (width != mVideoW || height != mVideoH) {
                            mVideoW = width;
                            mVideoH = height;
                            mRenderer.setFrameSize(width, height);
                            // The posted runnable reports the size captured when it is posted,
                            // not the fields as they stand when it runs on the handler thread.
                            mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                                public void fireEvent(Callback callback) {
                                    callback.onVideoResolutionChanged(width, height);
                                    Log.d(TAG, "onVideoResolutionChanged: " + width + "x" + height);
                                }
                            });
                        }
                    }
                    // The first ready frame fires onFirstFrame even when its size bytes are zero.
                    if (mFirstFrameCome) {
                        mFirstFrameCome = false;
                        mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                            public void fireEvent(Callback callback) {
                                callback.onFirstFrame();
                            }
                        });
                    }
                }
                break;
            case AUDIO_FRAME_COME:
                break;
            case VIDEO_RECORD_FILE_TOO_BIG:
                Log.w(TAG, "video reached max file size, force stop record!");
                break;
            default:
                Log.w(TAG, "unsupported video event, type:" + event + ",param:" + param);
                break;
        }
    }

    /**
     * Releases only the renderer's resources; the native surface teardown happens in
     * surfaceDestroyed.
     */
    public void destroy() {
        mRenderer.onSurfaceDestroyed();
    }

    public boolean getSplitStatus() {
        return mRenderer.getSplitStatus();
    }

    public int getVideoHeight() {
        return mVideoH;
    }

    public int getVideoWidth() {
        return mVideoW;
    }

    /**
     * Runs on the GL thread for each requested or continuous frame; the renderer draws and may
     * call back into onDrawFrameNative through mRendererCallback.
     */
    public void onDrawFrame(GL10 gl) {
        mRenderer.onDrawFrame();
    }


    /**
     * After each layout pass, the current static sizes are passed back through setAbsoluteSize.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top,
                            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setAbsoluteSize(mAbsWidth, mAbsHeight);
    }

    public void onMode(int value) {
        mRenderer.onPanoMode(value);
    }

    /**
     * GLSurfaceView calls this on the GL thread after creation and on each resize; the rotation is
     * read again here so sensor remapping follows orientation changes.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "onSurfaceChanged");
        Activity activity = (Activity) getContext();
        Display display = activity.getWindowManager().getDefaultDisplay();
        mDeviceRotation = display.getRotation();

        mRenderer.onSurfaceChanged(width, height);
        if (mMediaType == 0) {
            onSurfaceChangedNative(width, height);
        }

        // mIsSurfaceReady is set only after this call, so on a first surface this fake event
        // requests no render; the flag then lets later frame events through.
        onEvent(VIDEO_FRAME_FAKE, 0, 0, null); // send event.
        mIsSurfaceReady = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Log.d(TAG, "onSurfaceCreated");
        mRenderer.onSurfaceCreated(getWidth(), getHeight());

        if (mMediaType == 0) {
            onSurfaceCreatedNative();
        }

        onEvent(VIDEO_FRAME_FAKE, 0, 0, null); // send event.
        mIsSurfaceReady = true;
        Log.i(TAG, "onSurfaceCreated1");

    }

    /**
     * register callback.
     **/
    public void registerCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Returns early if already registered. When the device has no rotation-vector sensor, it logs
     * and returns without notifying the renderer, so mSensorRegistered stays false and gestures
     * are not rotated. SENSOR_DELAY_GAME gives frequent updates, and each one triggers a redraw.
     */
    public void registerSensor() {
        if (mSensorRegistered) return;

        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotationVector = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (rotationVector == null) {
            Log.e(TAG, "TYPE_ROTATION_VECTOR sensor not support!");
            return;
        }
        sensorManager.registerListener(sensorListener, rotationVector, SensorManager.SENSOR_DELAY_GAME);
        mRenderer.onSensor(SENSOR_ON, 0.0f, 0.0f, 0.0f);
        mSensorRegistered = true;
    }

    /**
     * Writes static fields, so the size is shared by every GLMediaPlayer.
     */
    public void setAbsoluteSize(int width, int height) {
        mAbsWidth = width;
        mAbsHeight = height;
    }

    public void setBig() {
        mRenderer.setBig();

    }

    /**
     * Setup player source.
     **/
    public void setDataSource(long data, boolean bOrientation) {
        mDataSourceHandle = data;
        setDataSourceHandle(data, bOrientation);
    }

    public void setDataSource(String file, boolean bOrientation) {
        setDataSourceUrl(file, bOrientation);
    }

    /**
     * Mode 1 turns off fling, scroll and pinch handling; modes 1 and 3 follow the rotation sensor.
     * The mode stays 0 while the renderer type is 0.
     */
    private int mInteractiveMode;

    public void setInteractiveMode(int mode) {
        if (mRendererType == 0) return; // Rectangle not support interactive mode
        mInteractiveMode = mode;
        // modes 1 and 3 use the rotation sensor
        if (mInteractiveMode == 3 || mInteractiveMode == 1) {
            registerSensor();
            Log.d(TAG, "setInteractiveMode: registerSensor");
        } else {
            unregisterSensor();
            Log.d(TAG, "setInteractiveMode: unregisterSensor");
        }
    }

    public void setLinkage(boolean bLinkage) {
        mRenderer.onLinkage(bLinkage);
    }

    /**
     * requestRender is needed because the view draws only on demand.
     */
    public void setPhoto(Bitmap bmp) {
        mRenderer.setPhoto(bmp);
        requestRender();
        Log.d(TAG, "setPhoto: " + bmp);
    }

    public void setPlayerRotate(int rotate) {
        mRenderer.setRotate(rotate);
    }

    /**
     * Each call replaces the renderer. It must run before the surface exists and before gestures
     * arrive, because those paths use mRenderer without a null check. The panorama flag sent to
     * native code is 1 for any non-zero renderType.
     */
    public void setPlayerType(int mediaType, int renderType) {
        Log.d(TAG, "setPlayerType: mMediaType=" + mediaType + ", mRendererType=" + renderType);
        mMediaType = mediaType;
        mRendererType = renderType;
        if (mRendererType == 0) {
            mRenderer = new RectangularRenderer(getContext(), mMediaType);
        } else {
            mRenderer = new SphericalRenderer(getContext(), mMediaType);
        }
        setParameter(MEDIA_PANORAMA_VIDEO, String.valueOf(mRendererType == 0 ? 0 : 1)); //Set  panorama video   0:no 1:yes
        mRenderer.setCallback(mRendererCallback);
    }

    public void setVR(boolean bVR) {
        mRenderer.onPanoEnableVR(bVR);
        requestRender();
    }

    /**
     * Stops any previous session track before replacing mATManagerWithId, then starts playback
     * from a fixed test.pcm path under external storage.
     */
    public void startAudioTrackSessionId(int sessionId) {
        this.mAudioSessionId = sessionId;
        stopAudioTrackSessionId();
        mATManagerWithId = new AudioTrackManager(sessionId);
        String pcmPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VPaiHome/test.pcm";
        mATManagerWithId.startPlay(pcmPath);
    }

    /**
     * mATManagerWithId stays assigned after it is stopped.
     */
    public void stopAudioTrackSessionId() {
        if (mATManagerWithId != null) {
            mATManagerWithId.stopPlay();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.i(TAG, "surfaceCreated");
        super.surfaceCreated(holder);
        if (mDataSourceHandle > 0) {
            Log.i(TAG, "datasource = " + mDataSourceHandle);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i(TAG, "surfaceDestroyed");
        if (mMediaType == 0) {
            onSurfaceDestroyedNative();
        }
        if (mRendererType == 1) {
            unregisterSensor();
        }
        super.surfaceDestroyed(holder);
    }

    /**
     * unregister callback.
     **/
    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Does nothing unless registerSensor succeeded; afterwards SENSOR_OFF goes to the renderer and
     * scroll and fling deltas are no longer rotated.
     */
    public void unregisterSensor() {
        if (!mSensorRegistered) return;
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(sensorListener);
        mRenderer.onSensor(SENSOR_OFF, 0.0f, 0.0f, 0.0f);
        mSensorRegistered = false;
    }

    private GestureDetector mGestureDetector;

    /**
     * Each handler forwards to the renderer and calls requestRender, since the view draws only on
     * demand.
     */
    private GestureDetector.SimpleOnGestureListener mDragListener =
            new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(final MotionEvent event) {
                    // Hands the tap point in view pixels to the renderer, then posts onDoubleClick
                    // to listeners.
                    if (mHandler != null) {
                        PointF point = new PointF(event.getX(), event.getY());
                        mRenderer.onDoubleTap(point);
                        requestRender();
                        mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                            public void fireEvent(Callback callback) {
                                callback.onDoubleClick();
                            }
                        });
                        return true;
                    }
                    return false;
                }

                // Returning true is required for GestureDetector to go on reporting scrolls,
                // flings and taps for this gesture.
                public boolean onDown(MotionEvent event) {
                    mRenderer.onDown(event.getX(), event.getY());
                    requestRender();
                    return true;
                }

                public boolean onFling(MotionEvent event1, MotionEvent event2,
                                       float velocityX, float velocityY) {
                    // When the sensor is active, the velocity is rotated by the angle a =
                    // mOrientation[1]: vX = vY*sin(a) + vX*cos(a), vY = vY*cos(a) - vX*sin(a). At
                    // a = 0 nothing changes; at a = pi/2 a velocity of (100, 0) becomes (0, -100).
                    // The y component is then negated for the renderer.
                    if ((mHandler != null) && mInteractiveMode != 1) {
                        if (mSensorRegistered) {
                            float vX = (float) (velocityY * Math.sin(mOrientation[1]) + velocityX * Math.cos(mOrientation[1]));
                            float vY = (float) (velocityY * Math.cos(mOrientation[1]) - velocityX * Math.sin(mOrientation[1]));
                            velocityX = vX;
                            velocityY = vY;
                        }
                        mRenderer.onFling(velocityX, -velocityY);
                        requestRender();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                        float distanceX, float distanceY) {

                    // Uses the same rotation as onFling, but passes distanceY to the renderer
                    // without negating it.
                    if ((mHandler != null) && mInteractiveMode != 1) {
                        if (mSensorRegistered) {
                            float vX = (float) (distanceY * Math.sin(mOrientation[1]) + distanceX * Math.cos(mOrientation[1]));
                            float vY = (float) (distanceY * Math.cos(mOrientation[1]) - distanceX * Math.sin(mOrientation[1]));
                            distanceX = vX;
                            distanceY = vY;
                        }
                        mRenderer.onScroll(distanceX, distanceY);
                        requestRender();
                        return true;
                    }
                    return false;

                }

                // GestureDetector calls this only when no second tap follows, so a double tap
                // posts onDoubleClick without an onClick.
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    mCallbacks.postCall(mHandler, new CallbackRunnable<Callback>() {
                        public void fireEvent(Callback callback) {
                            callback.onClick();
                        }
                    });
                    return true;
                }
            };

    private ScaleGestureDetector mScaleGestureDetector;
    private ScaleGestureDetector.SimpleOnScaleGestureListener mScaleListner =
            new ScaleGestureDetector.SimpleOnScaleGestureListener() {

                // The scale factor is the ratio to the previous scale event, and the focus point
                // is in view pixels; pinching is ignored in interactive mode 1.
                public boolean onScale(ScaleGestureDetector detector) {
                    if ((mHandler != null) && mInteractiveMode != 1) {
                        PointF point = new PointF(detector.getFocusX(), detector.getFocusY());
                        mRenderer.onScale(detector.getScaleFactor(), point);
                        requestRender();
                        return true;
                    }
                    return false;
                }

                // Must return true, or the detector ignores the rest of the pinch and onScale is
                // never called.
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return true;
                }

                public void onScaleEnd(ScaleGestureDetector detector) {
                }
            };


    /**
     * True only while sensorListener is registered; it also decides whether scroll and fling
     * deltas are rotated.
     */
    private boolean mSensorRegistered = false;
    /**
     * Filled by the sensor listener; mOrientation holds azimuth, pitch and roll in radians as
     * written by SensorManager.getOrientation.
     */
    private float[] mRotationMatrix = new float[16];
    private float[] mOrientation = new float[3];
    /**
     * Static scratch matrix shared by all instances, holding the rotation before remapping.
     */
    private static float[] mTmp = new float[16];

    private SensorEventListener sensorListener = new SensorEventListener() {
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public void onSensorChanged(SensorEvent event) {
            if (mHandler != null) {
                // Readings with SENSOR_STATUS_UNRELIABLE accuracy are dropped before any state
                // changes.
                if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) return;

                if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
                    // The remap depends on mDeviceRotation. Rotations 0 and 180 map device -Y and
                    // X onto the output axes, 90 uses the matrix as is, and the remaining value,
                    // ROTATION_270, remaps to -X and -Y.
                    if (mDeviceRotation == Surface.ROTATION_0 || mDeviceRotation == Surface.ROTATION_180) {
                        SensorManager.getRotationMatrixFromVector(mTmp, event.values);
                        SensorManager.remapCoordinateSystem(mTmp, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, mRotationMatrix);
                    } else if (mDeviceRotation == Surface.ROTATION_90) {
                        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                    } else {
                        SensorManager.getRotationMatrixFromVector(mTmp, event.values);
                        SensorManager.remapCoordinateSystem(mTmp, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, mRotationMatrix);
                    }

                    SensorManager.getOrientation(mRotationMatrix, mOrientation);

                    // Angles go to the renderer in the order azimuth, roll, pitch, not in the
                    // array's order.
                    mRenderer.onSensor(SENSOR_CHANGED, mOrientation[0], mOrientation[2], mOrientation[1]);

                    requestRender();
                }
            }
        }
    };


}
