/*
 * Receives staged progress through onProgress (stage, total, percent) and completion through
 * onFinished.
 */
package com.privaria.camera.library;

public interface CameraCallback {
    void onFinished();
    void onProgress(int stage, int total, float percent);
}
