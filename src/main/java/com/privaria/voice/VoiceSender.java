package com.privaria.voice;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Handler;
import android.util.Log;

import com.media.tool.GLMediaPlayer;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudStorage;

/**
 * Real-time talk to a camera: records the microphone as 8 kHz mono 16-bit PCM and sends each
 * block through the live session of the player (sendData with realtime=1), while the voice level
 * goes to the screen's handler. One instance serves one talk: start, stop, then release.
 */
public class VoiceSender {
    private static final String TAG = "VoiceSender";
    /** Handler message carrying the voice level in arg1 (0..100 dB). */
    public static final int MSG_UPDATE_VOLUME = 1025;
    private static final int SAMPLE_RATE = 8000;
    /** 40 ms of audio per block. */
    private static final int BLOCK_SAMPLES = 320;

    private final Handler uiHandler;
    private final CloudDeviceInfo deviceInfo;
    private final String playId;
    private final GLMediaPlayer player;
    private AudioRecord audioRecord;
    private AcousticEchoCanceler echoCanceler;
    private Thread sendThread;
    private volatile boolean running;

    public VoiceSender(Context context, Handler uiHandler, CloudDeviceInfo deviceInfo, String playId, GLMediaPlayer player) {
        this.uiHandler = uiHandler;
        this.deviceInfo = deviceInfo;
        this.playId = playId;
        this.player = player;
    }

    /**
     * Starts recording and sending. With echoCancel the platform echo canceller is put on the
     * microphone where the device has one, so the camera's sound from the speaker is not sent back.
     */
    public void start(boolean echoCancel) {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BLOCK_SAMPLES * 2 * 4));
        if (echoCancel && AcousticEchoCanceler.isAvailable()) {
            echoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
            if (echoCanceler != null) {
                echoCanceler.setEnabled(true);
            }
        }
        String url = "veyes/d1/" + CloudStorage.getDeviceIDHashValue(deviceInfo.deviceid) + "/voice//playid=" + playId + "//realtime=1";
        if (deviceInfo.isForceRelayInP2PMode()) {
            url += "//forcerelay=1";
        }
        final String sendUrl = url;
        audioRecord.startRecording();
        running = true;
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                short[] samples = new short[BLOCK_SAMPLES];
                while (running) {
                    int n = audioRecord.read(samples, 0, samples.length);
                    if (n <= 0) {
                        continue;
                    }
                    byte[] data = new byte[n * 2];
                    long sum = 0;
                    for (int i = 0; i < n; i++) {
                        // little-endian PCM, as the player plays it
                        data[i * 2] = (byte) samples[i];
                        data[i * 2 + 1] = (byte) (samples[i] >> 8);
                        sum += samples[i] * samples[i];
                    }
                    player.sendData(sendUrl, data);
                    double rms = Math.sqrt((double) sum / n);
                    int dB = rms > 1 ? (int) (20 * Math.log10(rms)) : 0;
                    uiHandler.obtainMessage(MSG_UPDATE_VOLUME, dB, 0).sendToTarget();
                }
            }
        }, TAG);
        sendThread.start();
        Log.d(TAG, "voice talk started: " + sendUrl);
    }

    /** Stops recording and sending; waits for the last block to go out. */
    public void stop() {
        running = false;
        if (sendThread != null) {
            try {
                sendThread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sendThread = null;
        }
        if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop();
        }
        Log.d(TAG, "voice talk stopped");
    }

    /** Frees the microphone; call after stop. */
    public void release() {
        if (echoCanceler != null) {
            echoCanceler.release();
            echoCanceler = null;
        }
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
    }
}
