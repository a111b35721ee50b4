package com.media.tool.interfaces;

import android.graphics.Bitmap;
import android.graphics.PointF;

/**
 * A GL ES 2 renderer of GLMediaPlayer: draws decoded video frames or a photo and turns touch and
 * sensor input into view changes. The surface methods run on the GL thread.
 */
public interface IMediaRenderer {
    void onSurfaceCreated(int width, int height);

    void onSurfaceChanged(int width, int height);

    void onSurfaceDestroyed();

    void onDrawFrame();

    void setCallback(RendererCallback callback);

    void setMediaType(int type);

    void setFrameSize(int width, int height);

    void setPhoto(Bitmap photo);

    /** Uploads the bitmap into a new texture; needs the GL context. */
    void getImageTexture(Bitmap bitmap);

    void setRotate(int degree);

    void setBig();

    boolean getSplitStatus();

    void onPanoMode(int mode);

    void onPanoEnableVR(boolean enabled);

    void onLinkage(boolean enabled);

    /** orientation is one of GLMediaPlayer.SENSOR_*; the angles are in radians. */
    void onSensor(int orientation, float rx, float ry, float rz);

    void onDown(float x, float y);

    void onFling(float velocityX, float velocityY);

    void onScroll(float distanceX, float distanceY);

    void onScale(float scale, PointF focusPoint);

    void onScaleBegin();

    void onScaleEnd();

    void onDoubleTap(PointF focusPoint);
}
