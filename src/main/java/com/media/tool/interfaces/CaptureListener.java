package com.media.tool.interfaces;

/**
 * Progress of a MediaCapture recording.
 */
public interface CaptureListener {
    /** remainingMs is the capture time still to go. */
    void onCaptureProcess(int remainingMs);

    void onCaptureFinish();
}
