/*
 * Lets the user create, view, share or delete a one-time password for one lock device, sending
 * requests through CloudUtil and taking replies from EventBus. onCreate binds the views and then
 * reads the intent. With no "pwd" extra, the screen takes a new six-digit code and a validity
 * period chosen from a slide-in list. Otherwise it shows the stored code and its expiry read-only.
 * Submitting builds an underscore-separated record and sends it; the reply event either finishes
 * the activity through a dialog or shows an error and re-enables the submit controls. While the
 * screen is in the foreground, a handler sends the device a wakeup every 20 seconds.
 */
package com.privaria.lock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrolix.lock.R;
import com.privaria.VLockApplication;
import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.ListPicker;
import com.privaria.utils.DebugConfig;
import com.privaria.widget.PasswordView;
import com.privaria.widget.dialogs.AlertHelper;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LockSetOneTimePwActivity extends Activity implements View.OnClickListener {
    private static final String TAG = LockSetOneTimePwActivity.class.getSimpleName();

    private Button deleteButton;
    private PasswordView passwordView;
    private TextView randomText;
    private LinearLayout newPwLayout;
    private LinearLayout existingPwLayout;
    private RelativeLayout timeLayout;
    private TextView durationText;
    private TextView expireText;
    private TextView titleText;
    private ScrollView scrollView;
    private View pickerContainer;
    private ListPicker picker;

    private TextView pickerValueText;

    /**
     * Full stored record from the "pwd" extra; null or empty means create mode. Split on '_', it
     * is read up to index 6: index 6 holds the digits, and indexes 1 and 3 hold the end date and
     * end time.
     */
    private String oldPassword;
    /**
     * Target device id and platform from the intent, passed to every wakeup and password request.
     */
    private String deviceId;
    private String devicePlat;
    private View submitView;
    private Button submitButton;
    private ImageView shareButton;

    /**
     * Runs the periodic wakeup. Each what==1 message removes any other pending what==1 message,
     * sends a wakeup for deviceId and userId with the argument 30, and queues the next one 20 000
     * ms later, so at most one stays pending. It also runs the delayed send posted by
     * sendOneShotPassword.
     */
    private Handler wakeupHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                wakeupHandler.removeMessages(1);
                CloudUtil.getInstance().wakeup(deviceId, userId, 30, devicePlat);
                Message newMsg = obtainMessage(1);
                wakeupHandler.sendMessageDelayed(newMsg, 20000);
            }
        }
    };

    /**
     * Set when the picker opens and cleared when a row is picked or back closes it.
     */
    private boolean pickerShown = false;
    /**
     * Index of the chosen validity period, 0 to 4, read by resetState, showPicker and
     * sendOneShotPassword; it stays 0 (5 min) until the picker is used.
     */
    private int timeIndex = 0;
    private String userId;
    /**
     * Set when a submit starts and cleared on empty input or a failure reply, so a second tap
     * while a send is pending only shows a toast and disables the submit controls.
     */
    private boolean busy = false;
    /**
     * Set by the delete button; it picks the delete-success text instead of the update text when
     * result 0 arrives.
     */
    private boolean deleteRequested = false;

    /**
     * 关闭时长选择器, 恢复主界面并显示所选的有效时长.
     */
    private void resetState() {
        pickerContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_left_out));
        scrollView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
        pickerContainer.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);

        titleText.setText(getString(R.string.lock_text_onetime_pw));

        // Copies the picker's checked row into timeIndex, which sendOneShotPassword later turns
        // into a duration.
        timeIndex = picker.getCheckedPosition();
        // Labels follow the same index order as showPicker and the millisecond values in
        // sendOneShotPassword, so index 2 shows "30 min" and sends 1 800 000 ms; changing one
        // mapping means changing all three.
        switch (timeIndex) {
            case 0:
                durationText.setText("5 min");
                break;
            case 1:
                durationText.setText("10 min");
                break;
            case 2:
                durationText.setText("30 min");
                break;
            case 3:
                durationText.setText("60 min");
                break;
            case 4:
                durationText.setText("120 min");
                break;
        }

    }

    /**
     * Runs on the main thread and handles only type-6 relay events, and among them only
     * "su-oneshotpwd" replies to an add or delete request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent evt) {
        if (evt == null || evt.getType() != 6)
            return;

        JSONObject jso = evt.getJso();
        if (DebugConfig.debugEnabled) Log.d(TAG, "lock relay:" + jso.toString());
        String msg = jso.optString("msg");
        String dst = jso.optString("peer");

        if (msg.equals("su-oneshotpwd")) {
            Log.d(TAG, "jso is " + jso);
            int result = jso.optInt("result");
            String pwd = jso.optString("pwd", null);
            // optString with a null fallback returns null when the key is absent, so the result is
            // acted on only for replies that carry no "pwd" value.
            if (TextUtils.isEmpty(pwd) && pwd == null) {
                // Result 0 is success. The dialog cannot be cancelled and its button finishes the
                // activity, so busy is left set here.
                if (result == 0) {
                    if (deleteRequested) {
                        new AlertDialog.Builder(LockSetOneTimePwActivity.this, AlertDialog.THEME_HOLO_DARK).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.one_time_password_delete_success)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LockSetOneTimePwActivity.this.finish();
                            }
                        }).create().show();
                    } else {
                        new AlertDialog.Builder(LockSetOneTimePwActivity.this, AlertDialog.THEME_HOLO_DARK).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.one_time_password_update_ok)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LockSetOneTimePwActivity.this.finish();
                            }
                        }).create().show();
                    }
                    deleteRequested = false;
                } else if (result == 1) {
                    AlertHelper.showAlert(this, getString(R.string.operate_failure), false);
                    submitView.setClickable(true);
                    submitButton.setClickable(true);
                    busy = false;
                } else if (result == 2) {
                    AlertHelper.showAlert(this, getString(R.string.password_already_exist), false);
                    submitView.setClickable(true);
                    submitButton.setClickable(true);
                    busy = false;
                } else if (result == 3) {
                    AlertHelper.showAlert(this, getString(R.string.common_disconnect), false);
                    submitView.setClickable(true);
                    submitButton.setClickable(true);
                    busy = false;
                } else if (result == 4) {
                    AlertHelper.showAlert(this, getString(R.string.operate_failure), false);
                    submitView.setClickable(true);
                    submitButton.setClickable(true);
                    busy = false;
                } else if (result == 5) {
                    AlertHelper.showAlert(this, getString(R.string.operate_failure), false);
                    submitView.setClickable(true);
                    submitButton.setClickable(true);
                    busy = false;
                } else {
                    AlertHelper.showAlert(this, getString(R.string.operate_failure), false);
                    submitView.setClickable(true);
                    submitButton.setClickable(true);
                    busy = false;
                }

            }
        }
    }

    /**
     * Back first closes the picker if it is showing. Only when no picker state is left does it
     * unregister from EventBus and leave.
     */
    @Override
    public void onBackPressed() {
        if (pickerContainer.getVisibility() == View.VISIBLE) {
            resetState();
            pickerShown = false;
            return;
        }
        // Uses up one more back press when the flag is still set while the container is already
        // hidden.
        if (pickerShown) {
            pickerShown = false;
            return;
        }

        EventBus.getDefault().unregister(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.lock_charm_shared_btn: {
                try {
                    String startTime;
                    String endTime;
                    String startEndTime;
                    String passWord;
                    String repeatTime;

                    // Sharing needs both a nickname and a stored record. Any exception, such as a
                    // record with too few fields or an encoding failure, is caught and nothing is
                    // shared.
                    if (!TextUtils.isEmpty(CloudConfig.curUser().nickname) && !TextUtils.isEmpty(oldPassword)) {
                        String[] perPwd = oldPassword.split("_");
                        String messageUrl = "http://www.pwshare.example/sharepwd/index.html?nick=";
                        String name = URLEncoder.encode(CloudConfig.curUser().nickname, "UTF-8");
                        messageUrl += name;
                        // The nickname is URL-encoded and field 6 supplies the code. start joins
                        // field 0 and field 2 (start date then start time), end joins fields 1 and
                        // 3, num is field 5 and repeat is field 4.
                        messageUrl += "&password=" + perPwd[6];

                        startTime = perPwd[0];
                        endTime = perPwd[2];
                        startEndTime = startTime + endTime;
                        messageUrl += "&start=" + startEndTime;

                        startTime = perPwd[1];
                        endTime = perPwd[3];
                        startEndTime = startTime + endTime;
                        messageUrl += "&end=" + startEndTime;

                        passWord = perPwd[5];
                        messageUrl += "&num=" + passWord;

                        repeatTime = perPwd[4];
                        messageUrl += "&repeat=" + repeatTime;
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The share text is a string resource formatted with the nickname and the
                        // built URL, offered through the system chooser.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.share_text_message), CloudConfig.curUser().nickname, messageUrl));
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_tip_message)));
                    }
                } catch (Exception e) {
                }
                break;
            }
            case R.id.onetime_del_btn: {
                // Sends the stored record with flag 0, while sendOneShotPassword uses flag 1;
                // deleteRequested tells the two replies apart.
                deleteRequested = true;
                CloudUtil.getInstance().handleLockOneShotPw(deviceId, oldPassword, 0);
                break;
            }
            // The set button and the submitView row share one guarded submit path.
            case R.id.lockpd_open_set_btn: {
                if(!busy){
                    busy = true;
                    sendOneShotPassword();
                } else {
                    VLockApplication.showToast(R.string.repeat_submit);
                    submitView.setClickable(false);
                    submitButton.setClickable(false);
                }

                break;
            }
            // Tapping the keypad view or the random text fills the field with a fresh random code.
            case R.id.lockpd_random:
            case R.id.lockpd_keyboard: {
                generateRandomPassword();
                break;
            }

            // Opens the validity picker as type 0.
            case R.id.lockpd_valid: {
                showPicker(0);
                break;
            }
            case R.id.lockpd_open: {
                if(!busy){
                    busy = true;
                    sendOneShotPassword();
                } else {
                    VLockApplication.showToast(R.string.repeat_submit);
                    submitView.setClickable(false);
                    submitButton.setClickable(false);
                }

                break;
            }
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_set_onetime_pw);
        EventBus.getDefault().register(this);
        bindViews();
        loadIntentExtras();

        userId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");

        // First wakeup after 100 ms; onResume then finds it pending and does not queue another.
        Message msg = wakeupHandler.obtainMessage(1, 1, 0);
        wakeupHandler.sendMessageDelayed(msg, 100);
        // Registers this activity in SettingActivity's shared openActivities list.
        SettingActivity.openActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wakeup loop while the screen is not in the foreground.
        wakeupHandler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the wakeup loop after a pause, waiting the full 20 000 ms before the first one.
        if (!wakeupHandler.hasMessages(1))
            wakeupHandler.sendEmptyMessageDelayed(1, 20000);
    }

    /**
     * 清空密码键盘, 产生一个与已有密码不重复的随机密码, 并显示在密码键盘上.
     */
    private void generateRandomPassword() {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "generateRandomPd");
        }
        passwordView.clearPassword();
        // Each of the six digits is nextInt(10), and they are joined as strings, so leading zeros
        // are kept: the digits 0,4,7,0,2,9 give "047029".
        SecureRandom random = new SecureRandom();
        String[] randomPassword;
        randomPassword = new String[6];
        for (int i = 0; i < 6; i++) {
            randomPassword[i] = random.nextInt(10) + "";
        }
        String password = randomPassword[0] + randomPassword[1] + randomPassword[2] + randomPassword[3] + randomPassword[4] + randomPassword[5];
        // Compares the new code with field 6 of each underscore-split entry in
        // FingerprintActivity.normalPwds and calls itself again on a match.
        List<String> lockBackgroundingPw = FingerprintActivity.normalPwds;
        if (lockBackgroundingPw != null && lockBackgroundingPw.size() > 0) {
            for (int j = 0; j < FingerprintActivity.normalPwds.size(); j++) {
                String lockPasswsord = FingerprintActivity.normalPwds.get(j);
                String[] PwArr = lockPasswsord.split("_");
                if (password.equals(PwArr[6]))
                    generateRandomPassword();
            }
        }
        // Feeds the digits one at a time into the cleared keypad.
        for (int i = 0; i < 6; i++) {
            passwordView.appendDigit(randomPassword[i]);
        }
    }

    /**
     * 发送一次性密码到设备.
     */
    private void sendOneShotPassword() {
        // An empty code returns at once and clears busy so the user can submit again.
        String pwd = passwordView.getPassword();
        if (TextUtils.isEmpty(pwd)) {
            VLockApplication.showToast(R.string.operate_lockpd_isempty);
            busy = false;
            return;
        }
        long currentTime = System.currentTimeMillis();

        long delayMillis = 0;
        // Maps timeIndex to milliseconds, so index 3 gives 60*60*1000 = 3 600 000. An index
        // outside 0 to 4 keeps 0, which makes the start and end equal.
        switch (timeIndex) {
            case 0:
                delayMillis = 5 * 60 * 1000;
                break;
            case 1:
                delayMillis = 10 * 60 * 1000;
                break;
            case 2:
                delayMillis = 30 * 60 * 1000;
                break;
            case 3:
                delayMillis = 60 * 60 * 1000;
                break;
            case 4:
                delayMillis = 120 * 60 * 1000;
                break;
        }

        // Both instants use the default time zone and split into a date part and an HHmm part. A
        // start at 23:50 with 30 min gives an end date one day later and an end time of 0020.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmm");
        String startStr = dateFormat.format(new Date());
        String endStr = dateFormat.format(new Date(currentTime + delayMillis));
        // 格式: 起始日期_截止日期_起始时刻_截止时刻_127_1_密码_OneShotPassword
        final String oneShotPwd = startStr.split("_")[0] + "_" + endStr.split("_")[0] + "_" + startStr.split("_")[1] + "_" + endStr.split("_")[1] + "_" + "127_1_" + passwordView.getPassword() + "_OneShotPassword";
        // The send is posted on wakeupHandler 300 ms later; busy stays set until a failure reply
        // clears it or a success closes the activity.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                CloudUtil.getInstance().handleLockOneShotPw(deviceId, oneShotPwd, 1);
            }
        };
        wakeupHandler.postDelayed(r, 300);

    }

    /**
     * 解析接收到的Intent.
     */
    private void loadIntentExtras() {
        // Reads the "pwd", "deviceid" and "deviceplat" extras; the view changes below need
        // bindViews to have run.
        Intent intent = getIntent();
        /**
         * 如果oldPassword为空，则显示空密码界面，并激活密码框； 如果oldPassword不为空，则显示旧密码，并使密码框处于禁用状态。
         */
        oldPassword = intent.getStringExtra("pwd");
        deviceId = intent.getStringExtra("deviceid");
        devicePlat = intent.getStringExtra("deviceplat");
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "mDeviceId:" + deviceId + "...oldPw:" + oldPassword);
        }

        if (TextUtils.isEmpty(oldPassword)) {
            submitButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            existingPwLayout.setVisibility(View.GONE);
            newPwLayout.setVisibility(View.VISIBLE);
            passwordView.setClickable(true);
            randomText.setClickable(true);
        } else {
            submitButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            passwordView.setClickable(false);
            randomText.setClickable(false);
            newPwLayout.setVisibility(View.GONE);
            existingPwLayout.setVisibility(View.VISIBLE);
            // Each character of field 6 is appended separately, so the read-only keypad shows the
            // stored code.
            String[] perPwd = oldPassword.split("_");
            for (int i = 0; i < perPwd[6].length(); i++) {
                passwordView.appendDigit(String.valueOf(perPwd[6].charAt(i)));
            }

            // Builds the expiry from field 1 as yyyyMMdd and field 3 as HHmm, so a field 3 of
            // "1020" becomes "10:20".
            String dateStr = perPwd[1].substring(0, 4) + "-";
            dateStr += perPwd[1].substring(4, 6) + "-";
            dateStr += perPwd[1].substring(6) + " ";
            dateStr += perPwd[3].substring(0, 2) + ":";
            dateStr += perPwd[3].substring(2);
            expireText.setText(dateStr);
        }

    }

    /**
     * 加载控件, 设置点击回调.
     */
    private void bindViews() {
        deleteButton = (Button) findViewById(R.id.onetime_del_btn);
        submitButton = (Button) findViewById(R.id.lockpd_open_set_btn);
        shareButton = (ImageView) findViewById(R.id.lock_charm_shared_btn);
        shareButton.setOnClickListener(this);

        deleteButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.titlebar_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                LockSetOneTimePwActivity.this.onBackPressed();
            }
        });
        submitView =findViewById(R.id.lockpd_open);
        submitView.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.titlebar_title_text);
        scrollView = (ScrollView) findViewById(R.id.lockpd_main);
        passwordView = (PasswordView) findViewById(R.id.lockpd_keyboard);
        randomText = (TextView) findViewById(R.id.lockpd_random);
        passwordView.setOnClickListener(this);
        randomText.setOnClickListener(this);
        // Sets keyboardEnabled off on the keypad; digits here come only from
        // generateRandomPassword or the stored record.
        passwordView.keyboardEnabled = false;
        newPwLayout = (LinearLayout) findViewById(R.id.lockpd_layout_new);
        existingPwLayout = (LinearLayout) findViewById(R.id.lockpd_layout_existing);
        timeLayout = (RelativeLayout) findViewById(R.id.lockpd_valid);
        RelativeLayout cycleLayout = (RelativeLayout) findViewById(R.id.lockpd_cycle);
        durationText = (TextView) findViewById(R.id.lockpd_valid_text);
        expireText = (TextView) findViewById(R.id.lockpd_cycle_text);

        timeLayout.setOnClickListener(this);
        pickerContainer = findViewById(R.id.lockpd_pick_container);
        // The picker is a fragment declared in the layout and is found by its id.
        picker = (ListPicker) getFragmentManager().findFragmentById(R.id.lockpd_pick_fragment);
        pickerValueText = (TextView) findViewById(R.id.lockpd_pick_time_text);

        // Picking any row closes the picker through resetState, which stores the checked row in
        // timeIndex. getItems ignores its index and returns the '|'-separated list from one string
        // resource.
        picker.setItemProvider(new ListPicker.ItemProvider() {

            @Override
            public void onItemSelected(int pickerIndex, int index) {
                resetState();
                pickerShown = false;
            }

            @Override
            public String[] getItems(int index) {
                return getResources().getString(R.string.onetime_pw_time_list).split("\\|");
            }

        });
    }

    /**
     * Slides the picker in over the main scroll view, hides both submit controls and preselects
     * the current timeIndex.
     */
    private void showPicker(int pickerIndex) {
        pickerShown = true;
        pickerValueText.setVisibility(View.GONE);
        submitView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        picker.setType(pickerIndex);
        pickerContainer.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        scrollView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.alhpha_out));
        pickerContainer.setVisibility(View.VISIBLE);
        // The picker title is set on both the action bar and the layout's own title bar.
        setActionBarTitle(getString(R.string.time_valid_for));

        titleText.setText(getString(R.string.time_valid_for));
        picker.setSelection(timeIndex);
        String time = "";
        switch (timeIndex) {
            case 0:
                time = "5 min";
                break;
            case 1:
                time = "10 min";
                break;
            case 2:
                time = "30 min";
                break;
            case 3:
                time = "60 min";
                break;
            case 4:
                time = "120 min";
                break;
        }

        pickerValueText.setText(time);
    }

    /**
     * Does nothing when the window has no action bar. Otherwise it shows a fixed title plus a
     * centred white TextView with the given text, sized in pixels from a dimension resource.
     */
    private void setActionBarTitle(String text) {
        ActionBar bar = getActionBar();
        if (bar == null)
            return;

        bar.setDisplayHomeAsUpEnabled(false);
        bar.setTitle(R.string.top_title_lock_main);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayShowHomeEnabled(false);

        TextView subTitle = new TextView(this);
        subTitle.setText(text);
        subTitle.setTextColor(Color.WHITE);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_titlebar_normal));
        bar.setCustomView(subTitle, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        bar.setDisplayShowCustomEnabled(true);

    }
}
