package com.privaria.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Push-to-talk button for voice messages. Its owner puts it into the recording state (usually on
 * a long press); from then on the button records through a VoiceRecorder while the finger stays
 * down. Sliding the finger up away from the button marks the recording to be cancelled, sliding
 * back marks it to be sent. Lifting the finger ends the recording and tells the
 * RecordFinishListener with the state as permit level.
 */
public class AudioRecorderButton extends ImageView {
    public static final int STATE_NORMAL = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_WANT_TO_CANCEL = 3;
    /** Permit level of a recording too short to keep; it is already deleted. */
    public static final int STATE_TOO_SHORT = 4;

    private static final float MIN_SECONDS = 1.0f;
    private static final int CANCEL_DISTANCE_DP = 50;

    private final VoiceRecorder recorder = new VoiceRecorder();
    private RecordFinishListener listener;
    private int state = STATE_NORMAL;
    private boolean recording;
    private long startTime;

    public interface RecordFinishListener {
        /**
         * seconds is the recorded length, name the file (null when nothing was kept), permitLevel
         * STATE_RECORDING to send, STATE_WANT_TO_CANCEL when the user cancelled, or
         * STATE_TOO_SHORT.
         */
        void onRecordFinish(float seconds, String name, int permitLevel);
    }

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recorder.setListener(new VoiceRecorder.OnPreparedListener() {
            @Override
            public void onPrepared() {
                recording = true;
                startTime = System.currentTimeMillis();
            }
        });
    }

    public void setOnRecordFinishListener(RecordFinishListener listener) {
        this.listener = listener;
    }

    /** Back to the normal state, forgetting any recording in progress. */
    public void reset() {
        if (state != STATE_NORMAL) {
            recorder.discard();
        }
        state = STATE_NORMAL;
        recording = false;
        startTime = 0;
    }

    /**
     * Entering STATE_RECORDING from the normal state starts a new recording; between
     * STATE_RECORDING and STATE_WANT_TO_CANCEL only the mark changes.
     */
    public void setState(int newState) {
        if (newState == state) {
            return;
        }
        if (state == STATE_NORMAL && newState == STATE_RECORDING) {
            recorder.startRecording();
        }
        state = newState;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state != STATE_NORMAL) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    float cancelDistance = CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                    setState(event.getY() < -cancelDistance ? STATE_WANT_TO_CANCEL : STATE_RECORDING);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    finishRecording();
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(event);
    }

    private void finishRecording() {
        float seconds = recording ? (System.currentTimeMillis() - startTime) / 1000f : 0f;
        int permitLevel = state;
        String name = null;
        if (!recording || seconds < MIN_SECONDS) {
            recorder.discard();
            permitLevel = STATE_TOO_SHORT;
        } else {
            recorder.stopRecording();
            name = recorder.getFilePath();
        }
        state = STATE_NORMAL;
        reset();
        if (listener != null) {
            listener.onRecordFinish(seconds, name, permitLevel);
        }
    }
}
