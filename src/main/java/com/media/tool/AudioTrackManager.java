/*
 * Plays a file's bytes unchanged through a streaming AudioTrack configured for mono 16-bit PCM at
 * 8000 Hz, on a background thread. startPlay stops any current playback, opens the file, makes
 * sure a usable track exists and starts the thread. The thread writes chunks of bufferSize bytes
 * until the file runs out or isStart is cleared, then calls stopPlay itself. Playback always uses
 * audioTrackWithId; without a session id, audioTrack refers to the same track.
 */
package com.media.tool;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;

public class AudioTrackManager {

    public static final String TAG = "AudioTrackManager";

    private AudioTrack audioTrack;
    private AudioTrack audioTrackWithId;
    private Thread recordThread;
    /**
     * Cleared by destroyThread so the playback loop stops at its next check; volatile so the
     * playback thread sees the change.
     */
    private volatile boolean isStart = false;
    /**
     * Null unless the session-id constructor ran; newTrack and ensureTrack branch on it.
     */
    private Integer sessionId;

    private static AudioTrackManager mInstance;
    // 缓冲区字节大小
    private int bufferSize = AudioTrack.getMinBufferSize(8000,
            AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT);
    /**
     * Opened by setPath, read by the playback thread and closed by stopPlay.
     */
    private DataInputStream dis;

    public AudioTrackManager() {
        audioTrack = newTrack();
    }

    /**
     * This constructor sets audioTrackWithId up front; startPlay supplies it otherwise. The
     * playback thread and stopPlay use it.
     */
    public AudioTrackManager(int sessionId) {
        this.sessionId = sessionId;
        audioTrackWithId = newTrack();
    }

    /** A mono 16-bit 8000 Hz stream track, in this manager's audio session when it has one. */
    private AudioTrack newTrack() {
        // The buffer is twice the platform minimum for this format.
        return sessionId == null
                ? new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM)
                : new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2, AudioTrack.MODE_STREAM, sessionId);
    }

    /**
     * 单例模式
     */
    public static AudioTrackManager getInstance() {
        // The first call to either getInstance creates the shared instance; later calls return it
        // unchanged.
        if (mInstance == null) {
            synchronized (AudioTrackManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioTrackManager();
                }
            }
        }

        return mInstance;
    }

    /**
     * A sessionId passed after the instance exists is ignored.
     */
    public static AudioTrackManager getInstance(int sessionId) {
        if (mInstance == null) {
            synchronized (AudioTrackManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioTrackManager(sessionId);
                }
            }
        }

        return mInstance;
    }

    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    public AudioTrack getAudioTrackWithId() {
        return audioTrackWithId;
    }

    public void setPath(String filePath) throws Exception {
        // A missing file throws FileNotFoundException to the caller.
        File file = new File(filePath);
        dis = new DataInputStream(new FileInputStream(file));
    }

    /**
     * 播放
     */
    public void startPlay(String pathName) {
        // Any failure, such as a missing file, is printed, and the steps after it are skipped, so
        // playback does not start.
        try {

            stopPlay();
            setPath(pathName);
            ensureTrack();
            startThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a session id, the default track is adopted first. A missing or uninitialized track,
     * such as one released by stopPlay, is then replaced, with audioTrack kept in step when there
     * is no session id.
     */
    private void ensureTrack() {
        if (audioTrackWithId == null && sessionId == null) {
            audioTrackWithId = audioTrack;
        }
        if (audioTrackWithId == null || audioTrackWithId.getState() == AudioTrack.STATE_UNINITIALIZED) {
            audioTrackWithId = newTrack();
            if (sessionId == null) {
                audioTrack = audioTrackWithId;
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        try {
            destroyThread();

            // stop is called only on an initialized track, and release follows either way; the
            // field keeps the released track until ensureTrack replaces it.
            if (audioTrackWithId != null) {
                if (audioTrackWithId.getState() == AudioTrack.STATE_INITIALIZED) {
                    audioTrackWithId.stop();
                }

                if (audioTrackWithId != null) {
                    audioTrackWithId.release();
                }
            }


            if (dis != null) {
                dis.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启播放线程
     */
    private void startThread() {
        // Ends any earlier playback thread before a new one reads from the shared stream.
        destroyThread();
        isStart = true;
        if (recordThread == null) {
            recordThread = new Thread(recordRunnable);
            recordThread.start();
        }
    }

    /**
     * 销毁线程方法
     */
    private void destroyThread() {
        try {
            // Set first so that a running loop exits at its next check during the join below.
            isStart = false;
            // A running thread other than the caller gets up to 500 ms to finish before the
            // interrupt. The finally block clears recordThread in every case.
            if (null != recordThread && recordThread != Thread.currentThread() && recordThread.isAlive()) {
                try {
                    recordThread.join(500);
                    recordThread.interrupt();
                } catch (Exception e) {
                    recordThread = null;
                }
            }
            recordThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            recordThread = null;
        }
    }

    /**
     * 播放线程
     */
    Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                //设置线程的优先级
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
                byte[] tempBuffer = new byte[bufferSize];
                int readCount = 0;
                // Ends when isStart is cleared or available reports no more bytes.
                while (isStart && dis.available() > 0) {
                    readCount = dis.read(tempBuffer);
                    // Reads that return 0, -1 or either AudioTrack error value are skipped without
                    // writing.
                    if (readCount == AudioTrack.ERROR_INVALID_OPERATION || readCount == AudioTrack.ERROR_BAD_VALUE || readCount == 0 || readCount == -1) {
                        continue;
                    }
                    // 当前音频的 session id
                    Log.d(TAG, "play audio track id:" + audioTrackWithId.getAudioSessionId());
                    // play is called again before each write; on a track that is already playing,
                    // it changes nothing further.
                    audioTrackWithId.play();
                    audioTrackWithId.write(tempBuffer, 0, readCount);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // At end of file or on error, this thread releases the track and closes the stream itself.
                stopPlay();
            }
        }
    };
}
