/*
 * Shows an incoming doorbell ring over the lock screen for up to 30 seconds: it rings, vibrates,
 * counts down and downloads the snapshot named in the message from the intent. onCreate must call
 * initView and then handleIntent before the rest, because clicks, events and answers all look up
 * the device by msgContent's id. Cloud events delivered through EventBus can close the page, or
 * restart the countdown, sound and vibration when another doorbell message arrives. Every exit
 * ends in onDestroy, which tries to send an answer command if no button has sent one yet.
 */
package com.privaria.camera;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.media.tool.GLMediaPlayer;
import com.privaria.BaseActivity;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.ICloudStorageCallback;
import com.privaria.utils.SoundPlayer;
import com.privaria.widget.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 门铃来电页面
 */
public class DoorRingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "VEyes_DoorRing";

    private ImageView ivDismiss;
    private ImageView ivPreview;
    private ImageView ivAnswer;
    private ImageView ivSettings;

    private ImageView ivDoorIcon;

    private TextView tvDeviceName;
    private SharedPreferences prefs;
    private GLMediaPlayer player;
    private TextView tvDots;

    private CloudMsgInfo.MsgContent msgContent;

    /**
     * Stream id from the latest SoundPlayer.playStream call; each replay overwrites it, so
     * stopStream acts on the most recent stream.
     */
    private int ringId;
    private Vibrator vibrator;

    private AnimationDrawable doorAnimation;
    private TextView tvCountdown;
    private RoundProgressBar progressBar;
    /**
     * Counted up by onTick; the label and progress bar show 30 minus this value, and a repeat
     * doorbell message resets it to 0.
     */
    private int elapsedSeconds;

    private CountDownTimer countDownTimer;//倒计时30s
    /**
     * Set by answerRing; onDestroy reads it to decide whether an answer still has to be sent.
     */
    private boolean answered = false;
    /**
     * Assigned on the main thread once the snapshot has been decoded into the player.
     */
    private String lastImagePath;// 当前页面显示的图片的路径

    private void initView() {
        ivDismiss = findViewById(R.id.iv_reject);
        ivDismiss.setOnClickListener(this);
        ivDoorIcon = findViewById(R.id.iv_door_icon);

        // The cast requires the drawable resource to be an animation list; it runs until the
        // snapshot download succeeds.
        doorAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.icon_door_anim);

        ivDoorIcon.setImageDrawable(doorAnimation);
        doorAnimation.start();

        ivPreview = findViewById(R.id.iv_messgae);
        ivPreview.setOnClickListener(this);
        ivAnswer = findViewById(R.id.iv_answer);
        ivAnswer.setOnClickListener(this);
        ivSettings = findViewById(R.id.iv_door_settings);
        ivSettings.setOnClickListener(this);
        tvDeviceName = findViewById(R.id.tv_door_name);
        player = findViewById(R.id.player_door_bell);
        player.setPlayerType(1, 0);

        tvDots = (TextView) findViewById(R.id.tv_door_dots);
        tvCountdown = (TextView) findViewById(R.id.tv_countdown_bg);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        // Max and starting value of 30 match the 30-second countdown, which lowers the bar by one
        // step per tick.
        progressBar.setMax(30);
        progressBar.setProgress(30);
    }

    /**
     * 解析云服务器的事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            // Type 14 closes the page whatever it carries.
            if (event.getType() == 14) {
                finish();
            } else if (event.getType() == 20) {
                // Type 20 carries device statuses; the page closes if the device whose id matches
                // the ringing message is offline, upgrading or preparing an upgrade.
                List<CloudDeviceInfo> deviceList = event.getDeviceList();
                for (CloudDeviceInfo info : deviceList) {// 查找门铃配对的设备，如果配对的设备状态是离线或者升级或者准备升级，就关闭门铃页面
                    if (info.deviceid.equals(msgContent.deviceid)) {
                        int status = info.status;
                        if (status == CloudDeviceInfo.DEVICE_STATUS_OFFLINE ||
                                info.status == CloudDeviceInfo.DEVICE_STATUS_SUSPEND) {
                        }
                        if (status == CloudDeviceInfo.DEVICE_STATUS_OFFLINE || status == CloudDeviceInfo.DEVICE_STATUS_UPGRADING ||
                                status == CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING) {
                            finish();
                            return;
                        }
                    }
                }
            } else if (event.getType() == 3) {
                // Type 3 carries the account's devices; in AP mode only the first entry is merged
                // into the empty list, otherwise the whole list is copied.
                List<CloudDeviceInfo> deviceTmpList = new ArrayList<>();
                // In apmode only the first device is used.
                if (event.apmode && event.getDeviceList() != null && event.getDeviceList().size() > 0) {
                    CloudDeviceInfo.updateDeviceList(deviceTmpList, event.getDeviceList().get(0));
                } else if (!event.apmode && event.getDeviceList() != null) {
                    deviceTmpList.clear();
                    deviceTmpList.addAll(event.getDeviceList());
                }

                List<String> idList = new ArrayList<>();
                for (CloudDeviceInfo d : deviceTmpList) {
                    idList.add(d.getDeviceid());
                }

                // A null or empty device list leaves idList empty, so the page closes in that case
                // too.
                if (!idList.contains(msgContent.deviceid)) {
                    finish();// 用户账号下没有该设备，关闭门铃页面
                    return;
                }
            } else if (event.getType() == 10) {
                // Type 10 carries messages; each event_doorbell entry restarts the 30-second timer
                // and replays the sound and vibration.
                for (int i = 0; i < event.getMsgList().size(); i++) {
                    if (event.getMsgList().get(i).getType().equals("event_doorbell")) {// 再次收到门铃消息，就重置倒计时
                        elapsedSeconds = 0;
                        countDownTimer.cancel();
                        countDownTimer.start();
                        // 接着再次响铃
                        SoundPlayer.stopStream(ringId);
                        vibrator.cancel();
                        ringId = SoundPlayer.playStream();

                        if (vibrator.hasVibrator()) {
                            // Timings alternate off and on starting with off, so this waits 1 s,
                            // vibrates 1 s, waits 1 s and vibrates 1 s; a repeat index of -1 plays
                            // the pattern once.
                            long[] ringPattern = new long[]{1000, 1000, 1000, 1000};
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                VibrationEffect effect = VibrationEffect.createWaveform(ringPattern, -1);
                                vibrator.vibrate(effect);
                            } else {
                                vibrator.vibrate(ringPattern, -1);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_door_settings:// 门铃设置页面
                // Sends a wakeup to the device with the value 30 and its platform feature, then
                // opens settings; this page is not finished, so the countdown keeps running.
                String loginName = prefs.getString("userid", "");
                CloudDeviceInfo deviceInfo = CloudConfig.getCloudStorage().findByDeviceId(msgContent.getDeviceid());
                if (deviceInfo == null) {
                    Log.e(TAG, "Error, it can not find device info when opening the door settings!");
                    break;
                }
                CloudUtil.getInstance().wakeup(deviceInfo.deviceid, loginName, 30, deviceInfo.getPlatFeature());
                Intent intent = new Intent(this, SettingActivity.class);
                intent.putExtra("CloudDeviceInfo", deviceInfo);
                intent.putExtra("userid", loginName);

                startActivity(intent);
                break;
            case R.id.iv_messgae:// 查看消息
                CloudDeviceInfo msgInfo = CloudConfig.getCloudStorage().findByDeviceId(msgContent.getDeviceid());
                if (msgInfo == null) {
                    Log.e(TAG, "Error, it can not find device info when opening the messages!");
                    break;
                }
                // Passing true records door flag 1 and sends answer mode 1 before the preview
                // opens with the doorbell flag set.
                answerRing(msgInfo, true);
                Intent msgIntent = new Intent(this, PreviewActivity.class);
                msgIntent.putExtra("CloudDeviceInfo", msgInfo);
                msgIntent.putExtra("livespeedup", false);
                msgIntent.putExtra("doorbell", true);
                startActivity(msgIntent);
                vibrator.cancel();
                finish();
                break;
            case R.id.iv_answer:// 接听门铃
                // The lookup may return null; answerRing then tries the lookup again and logs if
                // the device is still missing. No screen is opened on this path; only answer mode
                // 0 is sent.
                CloudDeviceInfo deviceAnswerInfo = CloudConfig.getCloudStorage().findByDeviceId(msgContent.getDeviceid());
                answerRing(deviceAnswerInfo, false);

                vibrator.cancel();
                finish();
                break;
            case R.id.iv_reject:// 拒绝（挂断）,关闭界面
                // No answer is sent here; onDestroy sends answerRing(null, false) because answered
                // is still false.
                vibrator.cancel();
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread, so the download callback uses its post to apply the snapshot on
     * that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        setContentView(R.layout.activity_door_ring);
        // 设置屏幕常亮，允许在锁屏上显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // When the display is off, wakeScreen also turns it on through a wake lock.
        wakeScreen();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // initView comes first because handleIntent writes to player and tvDeviceName.
        initView();
        handleIntent(getIntent());

        // Registered after handleIntent, so the event handlers that compare against
        // msgContent.deviceid run only after it has been read.
        EventBus.getDefault().register(this);//开启EventBus

        ringId = SoundPlayer.playStream();

        // Thirty seconds with one tick per second; onFinish stops vibration and closes the page,
        // which lets onDestroy send the automatic answer.
        countDownTimer = new CountDownTimer(30000L, 1000) {
            @Override
            public void onFinish() {
                vibrator.cancel();
                finish();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // ticks is the number of whole seconds left. As it falls, the dots grow: 27 gives
                // "", 26 gives ".", 25 gives "..", 24 gives "...".
                int ticks = (int) (millisUntilFinished / 1000);
                int index = ticks % 4;
                String dots = "";
                if (index == 0) {
                    dots = "...";
                } else if (index == 1) {
                    dots = "..";
                } else if (index == 2) {
                    dots = ".";
                } else {
                    dots = "";
                }
                tvDots.setText(dots);
                // Replays the sound when 20 and 10 whole seconds remain, so with the start there
                // are three rings in 30 seconds.
                if (ticks == 10 || ticks == 20)
                    ringId = SoundPlayer.playStream();

                elapsedSeconds++;
                // After n ticks both the label and the bar show 30 - n; for example, 5 ticks leave
                // 25.
                tvCountdown.setText(String.valueOf(30 - elapsedSeconds));
                progressBar.setProgress(30 - elapsedSeconds);
            }
        }.start();

        // 获取系统震动服务
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates once with the same 1 s off and 1 s on pattern used for repeat rings.
        if (vibrator.hasVibrator()) {
            long[] ringPattern = new long[]{1000, 1000, 1000, 1000};
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createWaveform(ringPattern, -1);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(ringPattern, -1);// 震动一次
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Paired with onResume, which sets the flag true; here it is cleared only on destroy, not
        // on pause.
        VLockApplication.pushEnabled = false;
        countDownTimer.cancel();

        // This covers the reject, timeout and back exits, which never call answerRing themselves.
        if (!answered) {// 尚未应答时，仍发送应答指令
            answerRing(null, false);
        }

        EventBus.getDefault().unregister(this);//解除EventBus
        player.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys silence the ring but leave the vibration running. Returning true
        // consumes the key, so the volume does not change.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                SoundPlayer.stopStream(ringId);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                SoundPlayer.stopStream(ringId);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        TextUtils.isEmpty(lastImagePath);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // Stays true while the page is alive; onDestroy resets it.
        VLockApplication.pushEnabled = true;
    }

    private void handleIntent(Intent intent) {
        // The extra holds the serialized doorbell message; every later device lookup keys on its
        // deviceid.
        msgContent = (CloudMsgInfo.MsgContent) intent.getSerializableExtra("key_door_data");
        if (msgContent != null && !TextUtils.isEmpty(msgContent.deviceid)) {// 门铃的设备id不为空，设置门铃播放旋转角度
            // Rotation is stored per device id in the default preferences; the default of 0 leaves
            // the player's rotation untouched.
            int rotate = prefs.getInt(msgContent.deviceid, 0);
            Log.d(TAG, "ID:" + msgContent.deviceid + " ,rotate : " + rotate);
            if (rotate != 0) {
                player.setPlayerRotate(rotate);
            }
        }

        CloudDeviceInfo deviceInfo = CloudConfig.getCloudStorage().findByDeviceId(msgContent.getDeviceid());// 获取设备名称
        if (deviceInfo != null) {
            tvDeviceName.setText(deviceInfo.getDevicename());
        } else {
            tvDeviceName.setText("no name");
        }

        // One-element arrays let the anonymous callback update them, and the same callback object
        // is passed back into downloadImage on each retry.
        final long[] t = {System.currentTimeMillis()};
        final int[] count = {0};
        if (!TextUtils.isEmpty(msgContent.img)) {
            CloudMsgInfo.downloadImage(msgContent, new ICloudStorageCallback() {
                @Override
                public void onFile(int r, String path) {
                    // Calls with count values 0 to 149 proceed, so from the 151st call onward (75
                    // * 2 = 150) the callback stops retrying; it also stops once the activity is
                    // destroyed.
                    if (count[0]++ >= 75 * 2 || isDestroyed()) {
                        return;
                    }
                    if (r == 0 && !TextUtils.isEmpty(path)) {
                        try {
                            // Sleeps 2 s on whichever thread delivers the callback, then stops the
                            // door animation; the view changes go through handler.post.
                            Thread.sleep(2000);
                            doorAnimation.stop();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Fades the door icon from opaque to transparent over 500 ms, and
                                // fillAfter keeps it hidden before the decoded photo is shown in
                                // the player.
                                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                                aa.setFillAfter(true);
                                aa.setDuration(500);
                                ivDoorIcon.startAnimation(aa);
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                player.setPhoto(bitmap);

                                lastImagePath = path;
                            }
                        });
                    } else {
                        // 下载未成功，稍等后重试
                        try {
                            // Paces retries to about one per 100 ms with a 10 ms floor. If the
                            // last attempt took 30 ms, this sleeps 70 ms; if it took 250 ms, 100 -
                            // 250 is negative, so it sleeps 10 ms.
                            Thread.sleep(Math.max(100 - (System.currentTimeMillis() - t[0]), 10));
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        t[0] = System.currentTimeMillis();
                        CloudMsgInfo.downloadImage(msgContent, this);
                    }
                }
            });
        }
    }

    //唤醒手机屏幕
    public void wakeScreen() {
        PowerManager pm = (PowerManager) VLockApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        boolean screenOn = pm.isScreenOn();
        if (!screenOn) {
            // ACQUIRE_CAUSES_WAKEUP turns the display on. The lock is released right after
            // acquire, and the window flags set in onCreate keep the screen on while the page is
            // shown.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
            wl.acquire(10000); //点亮屏幕
            wl.release(); //任务结束后释放
        }
    }

    /**
     * 记录并发送 接听指令
     *
     * @param info     门铃配对相机的设备信息
     * @param takePict true 查看图片，false 接通视频
     */
    private void answerRing(CloudDeviceInfo info, boolean takePict) {
        // The door flag is recorded only on the picture path.
        if (takePict) {
            CloudConfig.getMsgStorage().updateDoorFlag(msgContent, 1);//记录状态
        }

        if (info != null) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notification 0 is cancelled only when the caller already supplied the device info.
            mNotificationManager.cancel(0);
        }
        // Set and the sound stopped before the lookup, so even if the device is missing, onDestroy
        // will not try again.
        answered = true;
        SoundPlayer.stopStream(ringId);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(DoorRingActivity.this);
        String username = prefs.getString("userid", "");
        if (info == null) {
            info = CloudConfig.getCloudStorage().findByDeviceId(msgContent.getDeviceid());
        }
        if (info == null) {
            Log.e(TAG, "Error, it can not find device info when answer the door ring!");
            return;
        }
        // Sends mode 1 for viewing the picture and 0 for answering with video.
        CloudUtil.getInstance().answer(info.deviceid, username, takePict ? 1 : 0);
    }
}
