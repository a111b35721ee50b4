package com.media.tool.interfaces;

import android.graphics.Bitmap;

/**
 * Messages of MediaProcess: msgType is MSG_CONVERT_PROGRESS or MSG_THUMBNAIL; bitmap is set only
 * for thumbnails.
 */
public interface MediaProcessListener {
    void MediaProcessCallback(int msgType, int value, Bitmap bitmap);
}
