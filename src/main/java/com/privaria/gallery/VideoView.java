/*
 * Wraps a GLMediaPlayer in a layout with top and bottom bars, a seek bar, eye toggles and pano
 * controls, and drives it from both user taps and player callbacks. The owner calls init first,
 * since it stores the keys, paths and flags the rest reads, then setTitle and startPlayback.
 * startPlayback plays filePath when that file exists and otherwise streams from url. A streamed
 * clip is recorded into a temporary file that replaces filePath once the recorder finishes.
 * Progress, duration, the buffering counter and end-of-playback restarts all flow through
 * uiHandler messages, while the activity forwards pause, resume and release.
 */
package com.privaria.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.media.tool.GLMediaPlayer;
import com.media.tool.interfaces.Callback;
import com.privaria.AppSettings;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.camera.fade.FadeAnimation;
import com.privaria.camera.fade.ViewVisibilityAnimator;
import com.privaria.utils.FileOperations;
import com.privaria.widget.HorizontalImageText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoView extends RelativeLayout implements View.OnClickListener, Callback {
    private ImageView backButton;
    private TextView titleView;
    private ImageView shareButton;
    private ImageView deleteButton;

    private ImageView vrIcon;
    private ImageView linkageIcon;
    private ImageView sensorIcon;
    private RelativeLayout progressBar;

    private RelativeLayout loadingLayer;
    private TextView bufferText;
    private RelativeLayout topBar;
    private LinearLayout bottomBar;
    private LinearLayout controlBar;

    private View hiddenView;
    private FadeAnimation fadeIn;
    private FadeAnimation fadeOut;

    private GLMediaPlayer player;

    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;

    private ImageView playButton;
    private ViewVisibilityAnimator bottomBarAnimator;
    private ViewVisibilityAnimator topBarAnimator;

    private HorizontalImageText leftToggle;
    private HorizontalImageText rightToggle;
    /**
     * Index 0 is the mode-switch button and index 1 the VR button; only index 1's selection state
     * is read later.
     */
    private HorizontalImageText[] modeButtons = new HorizontalImageText[2];

    private String filePath;
    private boolean isLocal;
    private boolean isPir;
    private boolean isPano;
    private boolean playing;
    /**
     * Duration in milliseconds from onMediaPrepared; it stays 0 until then, which disables the end
     * clamp in updateProgress.
     */
    private int duration;
    private boolean fullScreen = false;
    /**
     * The pano flags mirror what was last sent to the player and which icon is shown; sensor
     * starts on, so entering full screen registers it.
     */
    private boolean linkageOn = false;
    private boolean sensorOn = true;
    private boolean vrOn = false;
    private String url;
    private Context context;
    private AlertDialog deleteDialog;

    private String aesKey;
    private String kid;
    private String keySec;

    private TextView saveButton;

    private static final int UPDATE_BUFFERING = 1003;
    private static final int UPDATE_DURATION = 1001;
    private static final int UPDATE_TOTAL_TIME = 1002;
    private static final int PLAY_END = 1004;
    /**
     * Bound to the looper of the thread that constructs the view. UPDATE_TOTAL_TIME (the literal
     * 1002 case) reschedules itself every second while playback runs, and removing pending copies
     * first keeps only one tick queued.
     */
    protected final Handler uiHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1002:
                    removeMessages(UPDATE_TOTAL_TIME);
                    sendEmptyMessageDelayed(UPDATE_TOTAL_TIME, 1000);
                    updateProgress();
                    break;
                case UPDATE_DURATION:
                    // The seek bar range is the duration in milliseconds so it matches
                    // getCurrentPosition. The view named currentTimeText shows this total, while
                    // updateProgress writes the position into totalTimeText.
                    seekBar.setMax(msg.arg1);
                    Log.d("VEyes_PirVideoActivity", "handleMessage: "+msg.arg1);
                    currentTimeText.setText(formatTime(msg.arg1));
                    break;
                case UPDATE_BUFFERING:
                    // Writing the '%' suffix keeps the format that tickBuffering parses back.
                    bufferText.setText(msg.arg1 + "%");
                    tickBuffering();
                    break;
                case PLAY_END:
                    topBar.setVisibility(View.VISIBLE);
                    playButton.setImageResource(R.drawable.ic_play_lg);
                    // Restarting through startPlayback seeks to 0 and reopens the source, so a
                    // clip loops. A stream whose recording has been renamed into place plays from
                    // the local file on the next pass.
                    startPlayback();
                    break;
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Views are inflated on every constructor path, so player and the toggles exist before
        // init is called.
        initViews();
    }

    // Temporary file the remote stream is recorded into before it replaces the target file.
    public String getTmpFilePath() {
        // Everything from the first dot on is dropped, so /x/123.mp4 becomes /x/123part.mp4.
        String ext = filePath.split("\\.")[0];
        StringBuilder builder = new StringBuilder();
        builder.append(ext).append("part.mp4");

        return builder.toString();
    }

    public void init(String aesKey, String ksec, String kid, boolean isPano, boolean isPir, String filePath, String url) {
        Log.d("VEyes_PirVideoActivity", "init: isPano = "+isPano+"  mIsPir = "+isPir+"  mFilePath = "+filePath+"  mUrl = "+url);
        this.aesKey = aesKey;
        this.keySec = ksec;
        this.kid = kid;
        this.filePath = filePath;
        this.url = url;
        this.isPir = isPir;
        this.isPano = isPano;
        if (isPano) {
            player.setPlayerType(0, 1);
        } else {
            player.setPlayerType(0, 0);
        }

        // Rotation can be encoded in the file name. The checks are exclusive, and "rotate-90" does
        // not contain "rotate90", so each tag maps to one angle. A non-zero rotate extra, applied
        // later by the activity, overrides this.
        if (filePath.contains("rotate90")) {
            player.setPlayerRotate(90);
        } else if (filePath.contains("rotate180")) {
            player.setPlayerRotate(180);
        } else if (filePath.contains("rotate-90")) {
            player.setPlayerRotate(-90);
        }

        boolean configLeftEye = false;
        // Worked values: 1 selects right only and stores 1, 2 selects left only and stores 2, and
        // 3 keeps both and stores 3. Any other value, such as 0, selects both and is rewritten as
        // 3.
        int mode = AppSettings.getInstance().getLockMode();
        // Any stored mode other than 1 (right eye only) selects the left eye, and any other than
        // 2 (left eye only) the right, so updateInteractiveMode below stores the same mode back.
        if (mode == 2 || mode != 1) {
            configLeftEye = true;
        }
        leftToggle.setSelect(configLeftEye);
        rightToggle.setSelect(mode != 2);
        updateInteractiveMode(configLeftEye, mode != 2);
    }

    private void showDeleteDialog() {
        // Prevents a second dialog from opening on repeated taps while one is showing.
        if (deleteDialog != null && deleteDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, 2);
        builder.setTitle(R.string.delete_media);
        builder.setMessage(R.string.delete_content);
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The deletion is posted to the handler, so it runs after this click returns.
                // deleteFile treats an already missing file as deleted, so that case also closes
                // the activity, which requires context to be an Activity.
                uiHandler.post(new Runnable() {
                    public void run() {
                        File targetFile = new File(filePath);
                        if (deleteFile(targetFile)) {
                            VLockApplication.showToast(R.string.delete_success);
                            ((Activity) context).finish();
                        } else {
                            VLockApplication.showToast(R.string.delete_faild);
                        }
                    }
                });
                deleteDialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteDialog.dismiss();
            }
        });
        deleteDialog = builder.create();
        deleteDialog.show();
    }

    private void initViews() {
        context = getContext();
        // Inflating with this view as root attaches view_video's children to it, so the later
        // findViewById calls on this view find them too.
        View view = LayoutInflater.from(context).inflate(R.layout.view_video, this);
        backButton = (ImageView) view.findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(R.id.title);
        player = (GLMediaPlayer) view.findViewById(R.id.player);
        player.registerCallback(this);
        bottomBar = (LinearLayout) view.findViewById(R.id.bottom_bar_layer);
        progressBar = (RelativeLayout) view.findViewById(R.id.progress_bar);
        LinearLayout controlLayout = (LinearLayout) view.findViewById(R.id.control_bar);

        topBar = (RelativeLayout) view.findViewById(R.id.top_bar_layer);
        topBarAnimator = new ViewVisibilityAnimator(topBar, R.anim.slide_out_top, R.anim.slide_in_top);
        bottomBarAnimator = new ViewVisibilityAnimator(bottomBar, R.anim.slide_out_bottom, R.anim.slide_in_bottom);

        playButton = (ImageView) view.findViewById(R.id.play_btn);
        playButton.setOnClickListener(this);
        currentTimeText = (TextView) view.findViewById(R.id.current_time_tv);
        seekBar = (SeekBar) view.findViewById(R.id.progress_seekbar);
        // Dragging pauses the player and the progress tick; releasing the thumb restores both.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                player.pause();
                uiHandler.removeMessages(UPDATE_TOTAL_TIME);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // The player always seeks; playback restarts only if it was playing when the
                // drag began. Progress is in milliseconds.
                player.seekTo(seekBar.getProgress());
                if (playing) {
                    playButton.setImageResource(R.drawable.ic_pause_lg);
                    player.start();
                }
                uiHandler.sendEmptyMessage(UPDATE_TOTAL_TIME);
            }
        });
        totalTimeText = (TextView) view.findViewById(R.id.total_time_tv);

        loadingLayer = (RelativeLayout) view.findViewById(R.id.loading_layer);
        bufferText = (TextView) view.findViewById(R.id.buffer_text);
        // Starts the loading counter from the percentage text the layout gives bufferText, which
        // must parse as an integer followed by one character.
        tickBuffering();

        shareButton = (ImageView) view.findViewById(R.id.share_btn);
        shareButton.setOnClickListener(this);
        deleteButton = (ImageView) view.findViewById(R.id.delete_btn);
        deleteButton.setOnClickListener(this);

        modeButtons[0] = (HorizontalImageText) findViewById(R.id.fulltext_btn);
        modeButtons[0].setOnClickListener(this);
        modeButtons[1] = (HorizontalImageText) findViewById(R.id.vr_btn);
        modeButtons[1].setOnClickListener(this);
        modeButtons[0].setSelect(true);
        modeButtons[1].setSelect(false);
        leftToggle = (HorizontalImageText) findViewById(R.id.left_toggle);
        leftToggle.setOnClickListener(this);
        rightToggle = (HorizontalImageText) findViewById(R.id.right_toggle);
        rightToggle.setOnClickListener(this);
        ImageView selectIcon = (ImageView) findViewById(R.id.select_mode_iv);
        hiddenView = findViewById(R.id.hidden_vew);
        hiddenView.setVisibility(GONE);
        fadeIn = new FadeAnimation(0, 1);
        fadeIn.setDuration(300);
        fadeOut = new FadeAnimation(1, 0);
        fadeOut.setDuration(300);

        saveButton = (TextView) findViewById(R.id.save_img);
        saveButton.setOnClickListener(this);

        sensorIcon = (ImageView) view.findViewById(R.id.sensor_img);
        sensorIcon.setOnClickListener(this);
        linkageIcon = (ImageView) view.findViewById(R.id.linkage_img);
        linkageIcon.setOnClickListener(this);
        vrIcon = (ImageView) view.findViewById(R.id.vr_img);
        vrIcon.setOnClickListener(this);
        controlBar = (LinearLayout) view.findViewById(R.id.control_view_pano_land_rightbar);
    }

    /**
     * Only pano clips change in full screen: the right-hand bar shows linkage, the sensor state is
     * pushed to the player again, and VR is forced off. Leaving full screen hides the bar for
     * every clip type and keeps sensor and VR as they were.
     */
    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        if (fullScreen) {
            if (isPano) {
                controlBar.setVisibility(View.VISIBLE);
                linkageIcon.setVisibility(View.VISIBLE);
                sensorIcon.setVisibility(INVISIBLE);
                vrIcon.setVisibility(INVISIBLE);
                if (sensorOn) {
                    player.registerSensor();
                    sensorIcon.setImageResource(R.drawable.sersor_open_full);
                } else {
                    player.unregisterSensor();
                    sensorIcon.setImageResource(R.drawable.sersor_close_full);
                }
                player.setVR(false);
                vrOn = false;
                vrIcon.setImageResource(R.drawable.vr_close_full);
            }

        } else {
            controlBar.setVisibility(View.GONE);
        }
    }

    protected void resume() {
        // Only local playback that was playing before the pause restarts; a stream is left as it
        // is.
        if (player != null && isLocal && playing) {
            player.start();
            playButton.setImageResource(R.drawable.ic_btn_video_pause_normal);
            uiHandler.sendEmptyMessage(UPDATE_TOTAL_TIME);
        }
    }

    protected void pause() {
        if (isLocal && player != null) {
            player.pause();
            playButton.setImageResource(R.drawable.ic_btn_video_play_normal);
        }
        // The progress tick stops even for streams, so no update runs while the activity is in the
        // background.
        uiHandler.removeMessages(UPDATE_TOTAL_TIME);
    }

    protected void release() {
        if (player != null) {
            player.stopRecord();
            player.stop();
            player.unregisterCallback(this);
            player.destroy();
        }
    }

    public void setRotationDegree(int degree) {
        player.setPlayerRotate(degree);
    }

    public void setTitle(String t) {
        String title = t;
        // PIR titles use the timestamp text passed in. Other clips are titled from the file name,
        // such as name-<yyyyMMddHHmmss>.mp4. If that does not parse, the file's last-modified time
        // is used instead.
        if (!isPir) {
            String[] filenames = filePath.split("/");
            String filename = filenames[filenames.length - 1];
            title = formatFileName(filename);
            if (title == null) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd\nHH:mm:ss", Locale.US);
                title = sdf.format(new Date(new File(filePath).lastModified()));
            }
        }
        titleView.setText(title);
    }

    private void switchMode() {
        int targetMode = 0;
        // A stored counter of 0 asks for mode 1, 1 for mode 2, and any other value for mode 0.
        switch (AppSettings.getInstance().getCounter()) {
            case 0:
                targetMode = 1;
                break;
            case 1:
                targetMode = 2;
                break;
            default:
                break;
        }
        player.onMode(targetMode);
        onModeChanged(targetMode);
    }

    private void onModeChanged(int mode) {

    }

    // Builds the player address from the bucket, endpoint and object path of the cloud URL.
    private void playRemote() {
        player.stop();
        CloudConfig.curUser();
        String[] intents = url.replace("http://", "").split("/");
        String endPoint = intents[0];
        String[] buckets = endPoint.split("\\.");
        String bucket = buckets[0];
        endPoint = endPoint.replace(bucket + ".", "");
        String file = buildPath(intents);
        String address = "url://aeskey=" + aesKey;
        // Credentials and location are appended only as complete groups: kid and ksec both have to
        // be non-empty, and ep, bk and file all three. Otherwise the address carries only the AES
        // key.
        if (!TextUtils.isEmpty(keySec) && !TextUtils.isEmpty(kid)) {
            address = address + "//kid=" + kid;
            address = address + "//ksec=" + keySec;
        }
        if (!"".equals(endPoint) && !"".equals(bucket) && !"".equals(file)) {
            address = address + "//ep=" + endPoint;
            address = address + "//bk=" + bucket;
            address = address + "//file=" + file;
        }
        // The decrypt key is also handed to the player as a parameter, separately from the
        // address.
        player.setParameter("media-decrypt-key", aesKey);
        player.setDataSource(address, false);
        player.start();
        progressBar.setVisibility(View.GONE);
    }

    private void playLocal() {
        player.stop();
        // Local files show the progress bar. PIR clips also get the save button, which copies this
        // file to the camera directory.
        progressBar.setVisibility(View.VISIBLE);
        if (isPir) {
            saveButton.setVisibility(View.VISIBLE);
        }
        player.setDataSource("file://" + filePath, false);
        player.start();
        playButton.setImageResource(R.drawable.ic_pause_lg);
        // playing is set at once rather than waiting for onMediaPrepared, which sets it again and
        // fills in the real duration.
        playing = true;
        currentTimeText.setText(formatTime(player.getDuration()));
        totalTimeText.setText(formatTime(player.getDuration()));
    }

    public void startPlayback() {
        // An empty url means nothing to play, so the player is never started; a null url passes
        // this check.
        if ("".equals(url)) {
            return;
        }
        player.seekTo(0);
        seekBar.setProgress(0);
        // The local copy wins whenever filePath exists. The isLocal value chosen here governs
        // pause, resume, recording at end of file and whether taps toggle the bottom bar.
        if (new File(filePath).exists()) {
            isLocal = true;
            playLocal();
        } else {
            isLocal = false;
            playRemote();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
                ((Activity) context).finish();
                break;
            case R.id.play_btn:
                // playing records whether the user wants playback running; the seek-bar release
                // and resume both read it.
                if (playing) {
                    playButton.setImageResource(R.drawable.ic_play_lg);
                    player.pause();
                    uiHandler.removeMessages(UPDATE_TOTAL_TIME);
                } else {
                    playButton.setImageResource(R.drawable.ic_pause_lg);
                    player.start();
                    uiHandler.sendEmptyMessage(UPDATE_TOTAL_TIME);
                }
                playing = !playing;
                break;
            case R.id.share_btn:
                if (context.getApplicationInfo().targetSdkVersion >= 26) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileOperations.getFileUri(context, new File(filePath));
                        FileOperations.getInstance().shareVideo((Activity) context, uri);
                        break;
                    }
                    FileOperations.getInstance().shareVideo((Activity) context, Uri.fromFile(new File(filePath)));
                    break;
                }
                FileOperations.getInstance().shareVideo((Activity) context, Uri.fromFile(new File(filePath)));
                break;
            case R.id.save_img:
                // The copy is named by the current local time, as livestream-<yyyyMMddHHmmss>.mp4,
                // or with the Panolivestream- prefix for pano clips. It goes in cameraDir, which
                // is created first if missing.
                String dstPath = AppSettings.cameraDir + "/livestream-" + formatFileStamp(System.currentTimeMillis()) + ".mp4";
                if(isPano){
                    dstPath = AppSettings.cameraDir + "/Panolivestream-" + formatFileStamp(System.currentTimeMillis()) + ".mp4";
                }
                File cameraDir = new File(AppSettings.cameraDir);
                if(!cameraDir.exists()){
                    cameraDir.mkdirs();
                }
                File SourceFile = new File(filePath);
                File DestFile = new File(dstPath);
                FileInputStream input = null;
                FileOutputStream output = null;
                // On IOException only a stack trace is printed and no toast appears; the finally
                // block closes both streams whether or not the copy succeeded.
                try
                {
                    input = new FileInputStream(SourceFile);//源文件
                    output = new FileOutputStream(DestFile);//空文件
                    FileChannel inputChannel = input.getChannel();//源文件通道
                    FileChannel outputChannel = output.getChannel();//空文件通道
                    outputChannel.transferFrom(inputChannel, 0, inputChannel.size());//原文件通道拷贝到空文件
                    inputChannel.close();
                    outputChannel.close();
                    VLockApplication.showToast(R.string.save_sucess);
                } catch (IOException e)
                {
                    e.printStackTrace();
                } finally {
                    closeQuietly(input);
                    closeQuietly(output);
                }
                break;
            case R.id.delete_btn:
                showDeleteDialog();
                break;
            case R.id.vr_btn:
                boolean vrEnabled = false;
                // Turning VR on also forces the right eye on and, outside full screen,
                // sensor-landscape orientation. Turning it off leaves the eye toggles as they are.
                if (modeButtons[1].isSelected()) {
                    modeButtons[1].setSelect(false);
                } else {
                    modeButtons[1].setSelect(true);
                    rightToggle.setSelect(true);
                    updateInteractiveMode(leftToggle.isSelected(), true);
                    if (!fullScreen) {
                        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                    vrEnabled = true;
                }
                player.setVR(vrEnabled);
                break;
            case R.id.fulltext_btn:
                switchMode();
                break;
            case R.id.left_toggle:
                // Refuses a tap that would clear the only selected toggle: with left on and right
                // off, tapping left returns early, so at least one eye stays selected and
                // updateInteractiveMode has a mode to store.
                if (!(!leftToggle.isSelected() || rightToggle.isSelected())) {
                    return;
                }
                leftToggle.setSelect(!leftToggle.isSelected());
                updateInteractiveMode(leftToggle.isSelected(), rightToggle.isSelected());
                break;
            case R.id.right_toggle:
                // The same guard for the right toggle: the tap returns early when right is the
                // only eye selected.
                if (!(!rightToggle.isSelected() || leftToggle.isSelected())) {
                    return;
                }
                rightToggle.setSelect(!rightToggle.isSelected());
                updateInteractiveMode(leftToggle.isSelected(), rightToggle.isSelected());
                break;
            case R.id.sensor_img:
                // Each pano toggle keeps its flag, the player setting and its icon in step.
                if (sensorOn) {
                    player.unregisterSensor();
                    sensorOn = false;
                    sensorIcon.setImageResource(R.drawable.sersor_close_full);
                } else {
                    player.registerSensor();
                    sensorOn = true;
                    sensorIcon.setImageResource(R.drawable.sersor_open_full);
                }
                break;
            case R.id.linkage_img:
                if (linkageOn) {
                    player.setLinkage(false);
                    linkageOn = false;
                    linkageIcon.setImageResource(R.drawable.linkage_close_full);
                } else {
                    player.setLinkage(true);
                    linkageOn = true;
                    linkageIcon.setImageResource(R.drawable.linkage_open_full);
                }
                break;
            case R.id.vr_img:
                if (vrOn) {
                    player.setVR(false);
                    vrOn = false;
                    vrIcon.setImageResource(R.drawable.vr_close_full);
                } else {
                    player.setVR(true);
                    vrOn = true;
                    vrIcon.setImageResource(R.drawable.vr_open_full);
                }
                break;
            default:
                break;
        }
    }

    private void closeQuietly(java.io.Closeable c) {
        // Null streams are skipped and a failing close is only logged, so one failure cannot stop
        // the other stream from being closed.
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean deleteFile(File file) {
        // A file that does not exist counts as deleted and yields true; a refused delete or an
        // exception yields false.
        boolean result = true;
        try {
            if (file.exists()) {
                result = file.delete();
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    private void updateInteractiveMode(boolean left, boolean rigth) {
        // Both eyes map to 3, left only to 2 and right only to 1; with neither selected, nothing
        // is stored or sent.
        if (left && rigth) {
            AppSettings.getInstance().setLockMode(3);
            player.setInteractiveMode(3);
        } else if (left) {
            AppSettings.getInstance().setLockMode(2);
            player.setInteractiveMode(2);
        } else if (rigth) {
            AppSettings.getInstance().setLockMode(1);
            player.setInteractiveMode(1);
        }
    }

    private void updateProgress() {
        if (player != null) {
            int currentTime = player.getCurrentPosition();
            // When the duration is known, a position at or past it is clamped to the duration, so
            // the bar ends exactly full.
            if (duration > 0 && duration - currentTime <= 0) {
                currentTime = duration;
            }
            totalTimeText.setText(formatTime(currentTime));
            seekBar.setProgress(currentTime);
        }
    }

    private String formatTime(long ms) {
        // For example, 3725000 ms is 3725 s and prints 1:02:05, while 65000 ms prints 01:05.
        // Minutes and seconds wrap at 60, but hours do not wrap.
        int timeInSecond = ((int) ms) / 1000;
        int second = timeInSecond % 60;
        int minute = (timeInSecond / 60) % 60;
        int hour = timeInSecond / 3600;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", new Object[]{Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second)}).toString();
        }
        return String.format("%02d:%02d", new Object[]{Integer.valueOf(minute), Integer.valueOf(second)}).toString();
    }

    public static String formatFileName(String filename) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            // Takes the text before the first dot and reads its last hyphen-separated part as a
            // 14-digit time stamp. A name without a dot, or a part that does not parse, ends in
            // the catch and returns null, which setTitle treats as the cue to fall back.
            String[] promts = filename.substring(0, filename.indexOf('.')).split("-");
            String intent = promts[promts.length - 1];
            Date date = sdf.parse(intent);
            sdf.applyPattern("yyyy-MM-dd\nHH:mm:ss");
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String formatFileStamp(long time) {
        // Produces the 14-digit local-time stamp that formatFileName can parse back from a saved
        // file's name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(time));
    }

    // Counts the loading percentage up by one each second until it reaches 85.
    private void tickBuffering() {
        CharSequence seq = bufferText.getText();
        // Drops the last character, expected to be '%', and parses the rest; each tick schedules
        // the next UPDATE_BUFFERING one second later. Starting from 0%, the text stops at 85%
        // after 85 seconds, and the chain runs whether or not the loading layer is still shown.
        int progress = Integer.parseInt((String) seq.subSequence(0, seq.length() - 1));
        if (progress != 85) {
            Message msg = new Message();
            msg.what = UPDATE_BUFFERING;
            progress++;
            msg.arg1 = progress;
            uiHandler.sendMessageDelayed(msg, 1000);
        }
    }

    private String buildPath(String[] intents) {
        // Rejoins elements 1 onward with '/' and no trailing slash. With only the host present,
        // path is empty and playRemote leaves out ep, bk and file.
        String path = "";
        for (int i = 1; i < intents.length; i++) {
            if (i == intents.length - 1) {
                path = path + intents[i];
            } else {
                path = path + intents[i] + "/";
            }
        }
        return path;
    }

    @Override
    public void onStreamMode(int mode) {

    }

    @Override
    public void onVideoResolutionChanged(int width, int height) {

    }

    @Override
    public void onStartUnixTime(int startUnixTime) {

    }

    @Override
    public void onDownloadSize(int downloadSize) {

    }

    @Override
    public void onClick() {
        // A tap always toggles the top bar, but the bottom bar only for pano or local playback.
        topBarAnimator.toggle();
        if (isPano || isLocal) {
            bottomBarAnimator.toggle();
        }
    }

    @Override
    public void onDoubleClick() {
        // Split view shows only the linkage control; the unsplit view shows sensor and VR instead.
        if (player.getSplitStatus()) {
            linkageIcon.setVisibility(View.VISIBLE);
            sensorIcon.setVisibility(INVISIBLE);
            vrIcon.setVisibility(INVISIBLE);
        } else {
            linkageIcon.setVisibility(INVISIBLE);
            sensorIcon.setVisibility(View.VISIBLE);
            vrIcon.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onMediaErr(int err) {

    }

    @Override
    public void onBuffering(boolean on) {

    }

    @Override
    public void onEndOfFile() {
        Log.d("VEyes_PirVideoActivity", "onEndOfFile: ");
        if (!isLocal) {
            // A remote clip starts recording into the temporary file at end of file. The stored
            // message, if any, is marked with down flag 1.
            player.startRecord(getTmpFilePath(), 60);
        }
        if (VideoActivity.mMsgBundle != null) {
            CloudConfig.getMsgStorage().updateDownFlag(VideoActivity.mMsgBundle, 1);
        }
    }

    @Override
    public void onFirstFrame() {
    }

    @Override
    public void onRecorderDone() {
        Log.d("VEyes_PirVideoActivity", "onRecorderDone");
        // Renaming the finished recording onto filePath lets the next startPlayback find and play
        // the local copy.
        File tmpFile = new File(getTmpFilePath());
        if (tmpFile.exists()) {
            tmpFile.renameTo(new File(filePath));
        }
    }

    @Override
    public void onMediaPrepared() {
        Log.d("VEyes_PirVideoActivity", "onMediaPrepared: ");
        // The duration goes through the handler so the seek bar range and text are set on the
        // handler's thread; a zero or negative duration leaves the range as it was.
        playButton.setImageResource(R.drawable.ic_pause_lg);
        playing = true;
        loadingLayer.setVisibility(View.GONE);
        duration = player.getDuration();
        if (duration > 0) {
            Message msg = uiHandler.obtainMessage(UPDATE_DURATION, duration, 0);
            uiHandler.sendMessage(msg);
        }
        uiHandler.sendEmptyMessageDelayed(UPDATE_TOTAL_TIME, 1000);
    }

    @Override
    public void onMediaSeekComplete() {
    }

    @Override
    public void onPlaybackComplete() {
        Log.d("VEyes_PirVideoActivity", "onPlaybackComplete: ");
        // Stops the stream recording, halts the progress tick and posts PLAY_END, whose handler
        // restarts playback from the start.
        if (!isLocal) {
            player.stopRecord();
        }
        playing = false;
        uiHandler.removeMessages(UPDATE_TOTAL_TIME);
        uiHandler.sendEmptyMessage(PLAY_END);
    }

}
