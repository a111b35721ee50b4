/*
 * Records microphone audio into a timestamped AMR narrow-band file in the configured voice
 * directory, using one MediaRecorder. startRecording creates the file, configures and starts the
 * recorder, and tells the listener once recording has begun. stopRecording stops and releases the
 * recorder, and discard stops it and then deletes the file. getVoiceLevel reads the live amplitude
 * only while the recording flag is set and a recorder exists.
 */
package com.privaria.voice;

import android.media.MediaRecorder;
import android.util.Log;

import com.belrolix.lock.R;
import com.privaria.AppSettings;
import com.privaria.VLockApplication;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VoiceRecorder {

    private static final String TAG = "c";
    private File file;
    private MediaRecorder recorder;
    private OnPreparedListener listener;
    private boolean recording = false;

    public VoiceRecorder() {
    }

    public void setListener(OnPreparedListener listener) {
        this.listener = listener;
    }

    public String getFilePath(){
        if (file != null){
            return file.getAbsolutePath();
        }
        return null;
    }

    public void startRecording() {
        File dir = new File(AppSettings.voiceDir);
        if(!dir.exists()) dir.mkdirs();

        // The name has month, day and time but no year, so two starts within the same second get
        // the same file name, and the exists check below then skips creating it again.
        SimpleDateFormat df = new SimpleDateFormat("MM_dd_HH_mm_ss");
        Date date = new Date(System.currentTimeMillis());
        String fileName = "voice_" + df.format(date) + ".amr";
        file = new File(AppSettings.voiceDir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "curFile path:" + file.getAbsolutePath());

        // Cleared first so getVoiceLevel returns 1 if the setup below throws; it is set true only
        // after start succeeds.
        recording = false;
        //开始录制
        try {
            // MediaRecorder needs this call order: source, output format, encoder, output file,
            // then prepare and start. A different order throws IllegalStateException, which the
            // catch below logs.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            recording = true;
            if (listener != null) {
                listener.onPrepared();
            }
        } catch (Exception e) {
            Log.w(TAG, "record prepare and start error:", e);
        }
        Log.d(TAG, "record started");
    }

    public void stopRecording() {
        try {
            // If startRecording never ran, recorder is null and this throws NullPointerException,
            // which the RuntimeException branch catches; the null check in finally then skips
            // release.
            recorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            VLockApplication.toast.showResource(R.string.tips_record_failed);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
        recorder = null;
    }

    /**
     * Scales the recorder's current amplitude to a level starting at 1.
     */
    public int getVoiceLevel(int maxVolumeLevel) {
        if (!recording || recorder == null) {
            return 1;
        }
        int level = 1;
        try {
            // getMaxAmplitude returns 0 to 32767, so the level runs from 1 to maxVolumeLevel. With
            // maxVolumeLevel 7, an amplitude of 16384 gives 7*16384/32768 = 3, plus 1 = 4.
            level = maxVolumeLevel * recorder.getMaxAmplitude() / 32768 + 1;
        } catch (Exception e) {
            Log.e(TAG, "get voice level exception");
            e.printStackTrace();
            level = 1;
        }
        return level;
    }

    public void discard() {
        // Stops first so the recorder releases the file before it is deleted; file is then
        // cleared, so getFilePath returns null.
        stopRecording();
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    public interface OnPreparedListener {
        public void onPrepared();
    }


}
