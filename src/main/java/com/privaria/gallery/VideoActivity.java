/*
 * Hosts one video screen: it reads the media description from the launching intent, derives the
 * local path and passes both to the VideoView in its layout, which does the playing. Lifecycle
 * callbacks are forwarded to that view, and configuration changes toggle immersive full screen on
 * it. The message bundle sits in a static field so VideoView can mark it downloaded when a stream
 * ends.
 */
package com.privaria.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.privaria.AppSettings;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.fragment.TabMessageFragment;
import com.privaria.utils.ActionTracker;
import com.privaria.utils.RotationObserver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoActivity extends Activity {
    private boolean isPir;
    private boolean isPano;
    private int rotation;
    private String deviceId;
    private String mediaUrl;
    private String kid;
    private String ksec;
    private String aesKey;
    private int mTime;
    private String mPath;
    /**
     * Overwritten on each launch and null when the extra is absent, which VideoView checks before
     * using it.
     */
    protected static CloudMsgInfo.MsgContent mMsgBundle;
    private RotationObserver screenHelper;
    private VideoView videoView;
    private boolean fullScreen;


    private void loadIntentExtras() {
        isPir = getIntent().getBooleanExtra("media_is_pir", false);
        isPano = getIntent().getBooleanExtra("media_is_pano", false);
        mediaUrl = getIntent().getStringExtra("media_url");
        deviceId = getIntent().getStringExtra("media_device_id");
        mMsgBundle = (CloudMsgInfo.MsgContent) getIntent().getSerializableExtra("media_msg_bundle");
        rotation = getIntent().getIntExtra("media_rotate", 0);
        // PIR clips map to alarmDir/<yyyy-MM-dd>/<deviceId>/<seconds>.mp4; mTime is in seconds,
        // hence the 1000L factor. Other clips use mediaUrl itself as the path.
        if(isPir){
            aesKey = getIntent().getStringExtra("media_aes");
            ksec = getIntent().getStringExtra("media_ksec");
            kid = getIntent().getStringExtra("media_kid");
            mTime = getIntent().getIntExtra("media_time",0);
            if(!"".equals(mediaUrl)){
                String dateStr = new SimpleDateFormat("yyyy-MM-dd").format(new Date(mTime * 1000L));
                mPath = AppSettings.alarmDir + "/" + dateStr + "/" + deviceId + "/" + mTime + ".mp4";
            }
        } else {
            mPath = mediaUrl;
        }
    }

    private void initScreenRotate(){
        // A value of 1 means the user allows auto-rotate; otherwise the screen stays portrait.
        int orientation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void toggleFullScreen() {
        int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
        // XOR flips each flag, so two calls restore the starting state; fullScreen records which
        // of the two is current.
        if (Build.VERSION.SDK_INT >= 14) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        if (Build.VERSION.SDK_INT >= 16) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (Build.VERSION.SDK_INT >= 18) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen = !fullScreen;
        videoView.setFullScreen(fullScreen);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change, whatever its kind, flips full screen once.
        toggleFullScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        initScreenRotate();
        setContentView(R.layout.activity_video);
        // Must run before init, which consumes these fields. Non-PIR clips keep mTime at 0, but
        // setTitle ignores the passed text for them and titles from the file name.
        loadIntentExtras();
        screenHelper = new RotationObserver(this);
        videoView = findViewById(R.id.video_view);
        videoView.init(aesKey,ksec,kid,isPano,isPir,mPath,mediaUrl);
        if (rotation != 0) {
            videoView.setRotationDegree(rotation);
        }
        videoView.setTitle(new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss").format(new Date(mTime * 1000L)));
        videoView.startPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.release();
        screenHelper.unregister();
        // mPath is null for a PIR clip with an empty URL; otherwise the scan lets the media store
        // index the file at mPath, which a recording may have just replaced.
        if (mPath != null) {
            Uri fromFile = Uri.fromFile(new File(mPath));


            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fromFile));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.resume();
        screenHelper.register();
        TabMessageFragment.refreshOnResume = true;
        ActionTracker.report("video",0,60000);
    }
}
