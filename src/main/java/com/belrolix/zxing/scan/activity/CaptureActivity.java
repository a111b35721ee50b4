/*
 * Runs a QR scan screen on the back camera's preview and ends with the decoded text as its result.
 * The camera is opened in onResume and released in onPause, but preview can only start once both
 * the camera is open and the surface exists, so whichever of onResume and surfaceCreated comes
 * second starts it. Frames are pulled one at a time with a one-shot preview callback and decoded
 * on a single background thread. Each failed decode re-arms the callback from the UI thread, which
 * keeps at most one frame in flight.
 */
package com.belrolix.zxing.scan.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.belrolix.lock.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Scans a QR code from the back camera's preview frames and returns its text to the caller as
 * the extra "result" with RESULT_OK. Back returns RESULT_CANCELED.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "CaptureActivity";

    private SurfaceView previewView;
    /**
     * Non-null only between a successful onResume and the next onPause; surfaceCreated and the
     * decode result runnable check it before touching the camera.
     */
    private Camera camera;
    /**
     * Tracks surface lifetime so onResume knows whether it can start preview itself or must wait
     * for surfaceCreated.
     */
    private boolean surfaceReady = false;
    /**
     * One thread, so decodes run in order and the shared reader is never used by two threads at
     * once.
     */
    private final ExecutorService decodeExecutor = Executors.newSingleThreadExecutor();
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        previewView = (SurfaceView) findViewById(R.id.capture_preview);
        // Registers for surface lifetime events; startPreview needs a created surface.
        previewView.getHolder().addCallback(this);
        findViewById(R.id.capture_toolbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called here, so the caller gets RESULT_CANCELED.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Without an id this opens the first back-facing camera and returns null when the
            // device has none.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera open failed", e);
            finish();
            return;
        }
        if (camera == null) {
            Log.e(TAG, "no back-facing camera");
            finish();
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Some devices report no focus modes at all, hence the null check before contains.
        if (parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            camera.setParameters(parameters);
        }
        // The screen is portrait while the sensor is landscape. QR decoding does not depend on
        // the frame's rotation, so only the preview is turned.
        camera.setDisplayOrientation(90);
        // The surface may already exist, for example when it was created before this resume.
        if (surfaceReady) {
            startPreview(previewView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // Clears the callback before stopping so no frame arrives for a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts a running decode and drops any queued one.
        decodeExecutor.shutdownNow();
    }

    private void startPreview(SurfaceHolder holder) {
        try {
            // On failure, preview is not started and no callback is armed, so scanning never
            // begins.
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
            return;
        }
        camera.startPreview();
        // Arms only one frame; onPreviewFrame re-arms after each miss.
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * One frame at a time: the frame is decoded off the main thread, and the next one is asked for
     * only when this one held no code.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (data == null) {
            return;
        }
        // Preview size is read per frame so the luminance source matches the frame's dimensions.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            Intent result = new Intent();
                            result.putExtra("result", text);
                            setResult(RESULT_OK, result);
                            finish();
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(CaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /** Returns the text of the QR code in an NV21 frame, or null when there is none. */
    private String decode(byte[] data, int width, int height) {
        // The first width*height bytes of an NV21 frame are the Y plane, which is all the decoder
        // needs; the crop is the whole frame.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // Covers frames with no code as well as codes that fail checksum or format checks.
            return null;
        } finally {
            // Clears reader state so the next frame starts fresh.
            reader.reset();
        }
    }
}
