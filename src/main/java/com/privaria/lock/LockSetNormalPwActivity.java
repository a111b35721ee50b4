/*
 * Lets the user add, edit, share or delete a timed normal password on a lock device, stored as one
 * underscore-joined record. onCreate builds the views and then calls loadOldPassword, which fills
 * them from the "oldpw" extra or from defaults. The save view runs saveNewPassword, which checks
 * the input, builds the record and passes it to CloudUtil; the delete button sends an empty record
 * instead. Results arrive later as CloudEvent objects on EventBus, where a success closes the
 * screen and an error reopens saving. The flags mIsSaving and mIsDeleting link these click
 * handlers to the event handler, and mWakeupHandler repeats a wakeup call while the activity is
 * resumed.
 */
package com.privaria.lock;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.privaria.R;
import com.privaria.VLockApplication;
import com.privaria.calendarview.listener.DayClickListener;
import com.privaria.calendarview.listener.SelectionListener;
import com.privaria.calendarview.style.DayInfo;
import com.privaria.calendarview.util.CalendarDateUtil;
import com.privaria.calendarview.weiget.CalendarView;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.ListPicker;
import com.privaria.gallery.GalleryUtil;
import com.privaria.utils.DateUtils;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.PasswordUtils;
import com.privaria.widget.PasswordView;
import com.privaria.widget.dialogs.AlertHelper;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick serves the day rows, the delete button, both date
 * fields and the share icon; other views use anonymous listeners.
 */
public class LockSetNormalPwActivity extends Activity implements OnClickListener {
    private static final String TAG = LockSetNormalPwActivity.class.getSimpleName();

    private EditText mEditNickname;
    private EditText mEditNormalPw;
    private PasswordView mPasswordView;
    private ImageView mShowPwIcon;
    private ImageView mShowCipherIcon;
    private TimePicker mStartTimePicker;
    private TimePicker mEndTimePicker;
    private Button mSavePw;
    private TextView mPickerDateText;
    private TextView mStartDateText;
    private TextView mEndDateText;
    private LinearLayout mPickerNormalPwLayout;
    /**
     * Picks which date text the next calendar pick writes into: true for start, false for end.
     * onClick sets it just before the popup opens.
     */
    private boolean mIsStartBtn = true;
    private View mPeriodParent;
    private RelativeLayout mSetRepeatLayout;

    private TextView mCountText;
    private TextView mRepeatText;

    /**
     * Chooses the repeat branch in the save handler and in saveNewPassword; when false, the loop
     * count is saved as -1.
     */
    private boolean mRepeat = true;
    /**
     * Stops a double save: it is set when a save starts and cleared on each failed check and each
     * non-zero result. A success closes the screen instead.
     */
    private boolean mIsSaving = false;
    private boolean mIsShowPw = false;
    private boolean mIsShowCipher = false;
    /**
     * True while the loop-count picker is open; onBackPressed reads it together with the
     * visibility of the picker mask.
     */
    private boolean mIsPickerUp = false;

    private View mPickerMask;
    private ImageView mIconImg1;
    private ImageView mIconImg2;
    private ImageView mIconImg3;
    private ImageView mIconImg4;
    private ImageView mIconImg5;
    private ImageView mIconImg6;
    private ImageView mIconImg0;

    private TextView mDayText1;
    private TextView mDayText2;
    private TextView mDayText3;
    private TextView mDayText4;
    private TextView mDayText5;
    private TextView mDayText6;
    private TextView mDayText0;

    private ScrollView mParentView;
    private View mPickersLayout;
    private View mSaveLayout;
    private TextView mTitle;
    private ImageView mShareImg;

    private CheckBox mForeverCheck;
    private TextView mForeverText;
    private LinearLayout mForeverLayout;

    private CalendarView mCalenView;
    /**
     * Weekday flags keyed 0 to 6, where key i is bit i of the saved mask. loadOldPassword puts all
     * seven keys in before any click, and the unboxing reads in onClick, isDayCanSelect and
     * saveNewPassword need every key to be present.
     */
    private Map<Integer, Boolean> mPickedDays = new HashMap<Integer, Boolean>();
    /**
     * Existing record from the "oldpw" extra; null or empty means a new password is being added.
     * Its '_' segments are, in order: start date, end date, start time, end time, weekday mask,
     * loop count, password, nickname.
     */
    private String mOldPw;
    private String mDeviceId;

    /**
     * Read as year, month and day through indexes 0, 1 and 2 wherever it is used here.
     */
    private int[] months = CalendarDateUtil.getToday();
    /**
     * Loop count chosen in the list picker, equal to the picker position; 0 is the permanent entry
     * and is saved as -2.
     */
    private int mCountLoop = 0;
    private ListPicker mListPicker;
    /**
     * Created in initCalendarPopup, which initViews runs before any date field can be tapped,
     * because onClick calls isShowing on it.
     */
    private PopupWindow mCalenPopup = null;

    /**
     * Set by the save handler to 0 for a new record, 1 for an edit with repeat and 2 for an edit
     * without.
     */
    private int mPeriodType;

    /**
     * Read in onCreate from the default shared preferences key "userid", empty when absent, and
     * passed to every wakeup call.
     */
    private String mUserId;

    /**
     * Set by the delete button so that a success result shows the delete message. It is cleared
     * after every result whose "pwd" is empty.
     */
    private boolean mIsDeleting = false;

    /**
     * Message 1 re-arms itself: each run drops any pending copy, calls wakeup and posts another
     * copy 20 seconds later, so at most one is queued. onPause removes it, which ends the cycle.
     */
    private Handler mWakeupHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    removeMessages(1);
                    CloudUtil.getInstance().wakeup(mDeviceId, mUserId, 30, mDevicePlat);
                    sendMessageDelayed(obtainMessage(1), 20000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Platform string from the "deviceplat" extra, used for the feature check and for each wakeup
     * call.
     */
    private String mDevicePlat;


    /**
     * Runs on the main thread because it builds dialogs. It handles only events of type 6 whose
     * "msg" is "su-normalpwds" and whose "pwd" is empty; any other event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {

        if (null != event) {
            if (event.getType() == 6) {
                JSONObject jso = event.getJso();
                if(DebugConfig.debugEnabled) {
                    Log.d(TAG , "lock relay:" + jso.toString());
                }
                String action = jso.optString("msg");
                String peer = jso.optString("peer");
                if (action.equals("su-normalpwds")) {
                    int noticode = jso.optInt("result");
                    String psw = jso.optString("pwd");
                    if (TextUtils.isEmpty(psw)) {
                        // Result 0: a dialog that cannot be cancelled, whose OK button closes the
                        // activity. Its message depends on whether the request was a delete or a
                        // save.
                        if (noticode == 0) {
                            if(mIsDeleting)
                            {
                                new AlertDialog.Builder(this,2)
                                        .setTitle(getString(R.string.app_name))
                                        .setMessage(getString(R.string.delete_pw_success))
                                        .setIcon(R.drawable.ic_launcher)
                                        .setCancelable(false)
                                        .setPositiveButton(getString(R.string.ok),
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.dismiss();
                                                                    finish();
                                                                }
                                                            }).create().show();
                            }
                            else {
                                new AlertDialog.Builder(this,2)
                                                .setTitle(getString(R.string.app_name))
                                                .setMessage(getString(R.string.set_normal_notification_0))
                                                .setIcon(R.drawable.ic_launcher)
                                                .setCancelable(false)
                                                .setPositiveButton(getString(R.string.ok),new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog, int which) {
                                                                            dialog.dismiss();
                                                                            finish();
                                                                        }
                                                                    }).create().show();
                            }
                            mIsDeleting = false;
                        } else if (noticode == 1) {
                            // Every non-zero result shows an alert and makes the save view
                            // clickable again so the user can change the input and retry. Codes 1,
                            // 4, 5 and any unknown value share one message.
                            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_1), false);
                            mSaveLayout.setClickable(true);
                            mIsSaving = false;
                        } else if (noticode == 2) {
                            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_2), false);
                            mSaveLayout.setClickable(true);
                            mIsSaving = false;
                        } else if (noticode == 3) {
                            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_period_notification_3), false);
                            mSaveLayout.setClickable(true);
                            mIsSaving = false;
                        } else if (noticode == 4) {
                            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_1), false);
                            mSaveLayout.setClickable(true);
                            mIsSaving = false;
                        } else if (noticode == 5) {
                            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_1), false);
                            mSaveLayout.setClickable(true);
                            mIsSaving = false;
                        } else {
                            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_1), false);
                            mSaveLayout.setClickable(true);
                            mIsSaving = false;
                        }
                        // Cleared for every handled result, so a save after a failed delete still
                        // gets the save message.
                        mIsDeleting = false;
                    }
                }
            }
        }
    }


    /**
     * Back first closes the loop-count picker if its mask is visible. If only mIsPickerUp is set,
     * the press just clears it. Otherwise the bus registration ends and the activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (mPickerMask.getVisibility() == View.VISIBLE) {
            hideRepeatPicker();
            mIsPickerUp = false;
        } else if (mIsPickerUp) {
            mIsPickerUp = false;
        } else {
            EventBus.getDefault().unregister(this);
            super.onBackPressed();
        }
    }

    /**
     * Day rows toggle their flag only when isDayCanSelect allows it, so the last selected day
     * cannot be turned off and the mask never becomes 0 through clicks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item1:
                if (isDayCanSelect(1)) {
                    // get(1) is unboxed, so key 1 must already be in mPickedDays; loadOldPassword
                    // puts it there.
                    mPickedDays.put(1, !mPickedDays.get(1));
                    mIconImg1.setVisibility(mPickedDays.get(1) ? View.VISIBLE : View.GONE);
                    mDayText1.setTextColor(mPickedDays.get(1) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.item2:
                if (isDayCanSelect(2)) {
                    mPickedDays.put(2, !mPickedDays.get(2));
                    mIconImg2.setVisibility(mPickedDays.get(2) ? View.VISIBLE : View.GONE);
                    mDayText2.setTextColor(mPickedDays.get(2) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.item3:
                if (isDayCanSelect(3)) {
                    mPickedDays.put(3, !mPickedDays.get(3));
                    mIconImg3.setVisibility(mPickedDays.get(3) ? View.VISIBLE : View.GONE);
                    mDayText3.setTextColor(mPickedDays.get(3) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.item4:
                if (isDayCanSelect(4)) {
                    mPickedDays.put(4, !mPickedDays.get(4));
                    mIconImg4.setVisibility(mPickedDays.get(4) ? View.VISIBLE : View.GONE);
                    mDayText4.setTextColor(mPickedDays.get(4) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.item5:
                if (isDayCanSelect(5)) {
                    mPickedDays.put(5, !mPickedDays.get(5));
                    mIconImg5.setVisibility(mPickedDays.get(5) ? View.VISIBLE : View.GONE);
                    mDayText5.setTextColor(mPickedDays.get(5) ? Color.BLACK : Color.BLACK);
                }
                break;
            case R.id.item6:
                if (isDayCanSelect(6)) {
                    mPickedDays.put(6, !mPickedDays.get(6));
                    mIconImg6.setVisibility(mPickedDays.get(6) ? View.VISIBLE : View.GONE);
                    mDayText6.setTextColor(mPickedDays.get(6) ? Color.BLACK : Color.BLACK);
                }
                break;

            case R.id.item0:
                if (isDayCanSelect(0)) {
                    mPickedDays.put(0, !mPickedDays.get(0));
                    mIconImg0.setVisibility(mPickedDays.get(0) ? View.VISIBLE : View.GONE);
                    mDayText0.setTextColor(mPickedDays.get(0) ? Color.BLACK : Color.BLACK);
                }
                break;

            case R.id.btn_delete:
                // The flag is set before the request so the response handler picks the delete
                // message. The empty third argument asks for mOldPw to be removed.
                mIsDeleting = true;
                CloudUtil.getInstance().handleLockNormalPw(mDeviceId, mOldPw, "");
                break;

            case R.id.et_start_time:
                // Tapping a date again while the popup is showing only closes it.
                if (mCalenPopup.isShowing()) {
                    dismissCalenderPopup();
                } else {
                    mIsStartBtn = true;
                    // The text has the form "year-month-day". Integer.valueOf drops leading zeros,
                    // so "03" becomes 3 and the calendar receives "year.3" and "year.3.day".
                    String[] arrStartDate = mStartDateText.getText().toString().split("-");
                    mCalenView.setCurrentMonth(Integer.valueOf(arrStartDate[0])
                            + "." + Integer.valueOf(arrStartDate[1]));
                    mCalenView.setSelectedDate(Integer.valueOf(arrStartDate[0])
                            + "." + Integer.valueOf(arrStartDate[1])
                            + "." + Integer.valueOf(arrStartDate[2]));
                    // init is called after both setters, in the same order as in
                    // initCalendarPopup.
                    mCalenView.init();
                    showCalenPopup();
                }

                break;

            case R.id.et_end_time:
                if (mCalenPopup.isShowing()) {
                    dismissCalenderPopup();
                } else {
                    // Works like the start field, except the pick will be written to the end text.
                    mIsStartBtn = false;
                    String[] arrEndDate = mEndDateText.getText().toString().split("-");
                    mCalenView.setCurrentMonth(Integer.valueOf(arrEndDate[0])
                            + "." + Integer.valueOf(arrEndDate[1]));
                    mCalenView.setSelectedDate(Integer.valueOf(arrEndDate[0])
                            + "." + Integer.valueOf(arrEndDate[1])
                            + "." + Integer.valueOf(arrEndDate[2]));
                    mCalenView.init();
                    showCalenPopup();
                }

                break;

            case R.id.iv_share_temp_pw:
                try {
                    // Sharing needs both a nickname for the current user and an existing record;
                    // otherwise the tap does nothing.
                    if (!TextUtils.isEmpty(CloudConfig.curUser().nickname) &&
                            !TextUtils.isEmpty(mOldPw)) {
                        // Segments follow the record layout: 6 is the password, 0 and 2 are the
                        // start date and time, 1 and 3 the end date and time, 5 the loop count and
                        // 4 the weekday mask.
                        String[] pwSegs = mOldPw.split("_");
                        String segStr = "";

                        // Only the nickname is URL-encoded as UTF-8; the other values are appended
                        // exactly as they appear in the record.
                        segStr = "http://www.pwshare.example/sharepwd/index.html?nick=" +
                                URLEncoder.encode(CloudConfig.curUser().nickname, "UTF-8");
                        segStr += ("&password=" + pwSegs[6]);
                        // Date and time are joined, so an eight-digit date segment followed by the
                        // time "0930" gives a twelve-digit value.
                        segStr += ("&start=" + pwSegs[0] + pwSegs[2]);
                        segStr += ("&end=" + pwSegs[1] + pwSegs[3]);
                        segStr += ("&num=" + pwSegs[5]);
                        segStr += ("&repeat=" + pwSegs[4]);


                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        // The share text fills the format resource with the nickname and the built
                        // link. Any exception in this block is caught and nothing is shared.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(
                                getString(R.string.share_temp_pw_content),
                                CloudConfig.curUser().nickname, segStr));
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent,
                                getString(R.string.share_temp_pw)));
                    }
                } catch (Exception e) {
                }
                break;
        }
    }

    /**
     * Views are built before loadOldPassword because it writes into them. An exception there, such
     * as from a record whose segments are too short or not numeric, shows a toast and finishes the
     * activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_set_normal);
        // Registered before any request can be sent, so no result event can arrive unregistered.
        EventBus.getDefault().register(this);

        initViews();
        try {
            loadOldPassword();
        } catch (Exception e) {
            e.printStackTrace();
            VLockApplication.showToast(R.string.set_normal_notification_32);
            finish();
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Read before the first wakeup runs 100 ms later, because the handler passes it on.
        mUserId = sharedPref.getString("userid", "");
        // wake up the lock for client
        mWakeupHandler.sendMessageDelayed(mWakeupHandler.obtainMessage(1, 1, 0), 100);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wakeup cycle while paused; onResume starts it again.
        mWakeupHandler.removeMessages(1);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the window token of the save view to close any open soft keyboard.
            imm.hideSoftInputFromWindow(mSaveLayout.getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Right after onCreate the 100 ms message is still pending, so no second copy is added.
        // After a pause, the cycle resumes with a 20 second delay.
        if (!mWakeupHandler.hasMessages(1)) {
            mWakeupHandler.sendEmptyMessageDelayed(1, 20000);
        }
    }

    /**
     * Fills every editor either from the intent record or from defaults. It throws on a malformed
     * record, and onCreate catches that.
     */
    private void loadOldPassword() throws Exception {

        Intent intent = getIntent();
        mOldPw = intent.getStringExtra("oldpw");
        mDeviceId = intent.getStringExtra("deviceid");
        mDevicePlat = intent.getStringExtra("deviceplat");

        Log.d(TAG , "feature is :2048 plat is: " + mDevicePlat);
        // On platforms that report this feature, the checkbox, its text and its layout are all
        // hidden.
        if (CloudDeviceInfo.isFeatureSupportEx(CloudDeviceInfo.FEATURE_NORMAL_PWD_FOREVER, mDevicePlat)) {
            Log.d(TAG , "Feature is Support for forever normal passwd");
            mForeverCheck.setVisibility(View.GONE);
            mForeverText.setVisibility(View.GONE);
            mForeverLayout.setVisibility(View.GONE);
        }

        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "mDeviceId:" + mDeviceId);
        }
        if (!TextUtils.isEmpty(mOldPw)) {
            mShareImg.setVisibility(View.VISIBLE);
            String[] pwSegs = mOldPw.split("_");
            String startDate = pwSegs[0];
            String endDate = pwSegs[1];

            // Segment 0 in "yyyyMMdd" form becomes "yyyy-MM-dd"; the segment must be at least 8
            // characters long.
            mStartDateText.setText(startDate.substring(0, 4) + "-" + startDate.substring(4, 6) + "-" + startDate.substring(6, 8));
            mEndDateText.setText(endDate.substring(0, 4) + "-" + endDate.substring(4, 6) + "-" + endDate.substring(6, 8));

            // setHour and setMinute exist from API 23 onward; older releases use setCurrentHour
            // and setCurrentMinute, which take the same values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Time segments are "HHmm": characters 0 to 2 are the hour and 2 to 4 the minute.
                mStartTimePicker.setHour(Integer.valueOf(pwSegs[2].substring(0, 2)));
                mStartTimePicker.setMinute(Integer.valueOf(pwSegs[2].substring(2, 4)));
                mEndTimePicker.setHour(Integer.valueOf(pwSegs[3].substring(0, 2)));
                mEndTimePicker.setMinute(Integer.valueOf(pwSegs[3].substring(2, 4)));
            } else {
                mStartTimePicker.setCurrentHour(Integer.valueOf(pwSegs[2].substring(0, 2)));
                mStartTimePicker.setCurrentMinute(Integer.valueOf(pwSegs[2].substring(2, 4)));
                mEndTimePicker.setCurrentHour(Integer.valueOf(pwSegs[3].substring(0, 2)));
                mEndTimePicker.setCurrentMinute(Integer.valueOf(pwSegs[3].substring(2, 4)));
            }

            // The mask is written in binary and reversed so that character i is bit i. For
            // example, 42 is "101010", reversed to "010101", which sets days 1, 3 and 5.
            int type = Integer.valueOf(pwSegs[4]);
            String typeStr = Integer.toBinaryString(type);
            StringBuffer sb = new StringBuffer(typeStr);
            typeStr = sb.reverse().toString();

            // All seven keys are reset first because the binary string is only as long as its
            // highest set bit, and days above that bit must read false.
            mPickedDays.put(0, false);
            mPickedDays.put(1, false);
            mPickedDays.put(2, false);
            mPickedDays.put(3, false);
            mPickedDays.put(4, false);
            mPickedDays.put(5, false);
            mPickedDays.put(6, false);

            for (int i = 0; i < typeStr.length(); i++) {
                mPickedDays.put(i, typeStr.charAt(i) == '1');
            }
            refreshDayViews();

            // A negative count is kept as 0 in mCountLoop. The label shows the permanent text for
            // -2 and "0" for any other negative value.
            int count = Integer.valueOf(pwSegs[5]);
            if (count < 0) {
                count = 0;
            }
            mCountText.setText(Integer.valueOf(pwSegs[5]) < 0 ?
                            (Integer.valueOf(pwSegs[5]) == -2 ?
                                    getString(R.string.permanently) : "0") :
                            "" + Integer.valueOf(pwSegs[5])
            );

            mCountLoop = count;
            // This field only displays the password; saveNewPassword reads the password from
            // mPasswordView.
            mEditNormalPw.setText(pwSegs[6]);

            // PasswordView is filled one character at a time through appendDigit.
            for (int i = 0; i < pwSegs[6].length(); i++) {
                mPasswordView.appendDigit(String.valueOf(pwSegs[6].charAt(i)));
            }

            // Segment 7 is the nickname, so an existing record needs at least eight segments.
            mEditNickname.setText(pwSegs[7]);
            // The delete button is shown only when an existing record is being edited.
            mSavePw.setVisibility(View.VISIBLE);

        } else {
            mShareImg.setVisibility(View.GONE);
            // A new record starts today and ends on the same day ten years later. months[0] + 10
            // is evaluated before the string joins, so the year is increased by 10. Month and day
            // are not zero-padded here.
            mStartDateText.setText(months[0] + "-" + months[1] + "-" + months[2]);
            mEndDateText.setText(months[0] + 10 + "-" + months[1] + "-" + months[2]);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The defaults cover the whole day, from 00:00 to 23:59.
                mStartTimePicker.setHour(0);
                mStartTimePicker.setMinute(0);
                mEndTimePicker.setHour(23);
                mEndTimePicker.setMinute(59);
            } else {
                mStartTimePicker.setCurrentHour(0);
                mStartTimePicker.setCurrentMinute(0);
                mEndTimePicker.setCurrentHour(23);
                mEndTimePicker.setCurrentMinute(59);
            }

            // All seven days are on by default, which gives mask 127 on save.
            mPickedDays.put(0, true);
            mPickedDays.put(1, true);
            mPickedDays.put(2, true);
            mPickedDays.put(3, true);
            mPickedDays.put(4, true);
            mPickedDays.put(5, true);
            mPickedDays.put(6, true);
            refreshDayViews();

            // Loop 0 is the permanent entry and is saved as -2.
            mCountLoop = 0;
            mCountText.setText(getString(R.string.permanently));
            mSavePw.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The eye icon switches mEditNormalPw between plain and masked text and swaps its own image.
     */
    private void initPasswordToggle() {
        mEditNickname = (EditText) findViewById(R.id.et_nickname);
        mEditNormalPw = (EditText) findViewById(R.id.et_normal_pw);

        mShowPwIcon = (ImageView) findViewById(R.id.iv_show_pw);
        mShowPwIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsShowPw = !mIsShowPw;
                if (mIsShowPw) {
                    mShowPwIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_visible));
                    mEditNormalPw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // The cursor is placed at the end of the text after each switch.
                    mEditNormalPw.setSelection(mEditNormalPw.getText().toString().length());
                } else {
                    mShowPwIcon.setImageDrawable(getResources().getDrawable(R.drawable.fingleprint_edit));
                    mEditNormalPw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEditNormalPw.setSelection(mEditNormalPw.getText().toString().length());
                }

            }
        });
    }

    /**
     * PasswordView holds the password that saveNewPassword sends. Its listener only logs, and only
     * when debug output is on.
     */
    private void initPasswordView() {

        mPasswordView = (PasswordView) findViewById(R.id.passwordView);
        mPasswordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void onPasswordChanged(String change) {
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "changeText = " + change);
                }
            }

            @Override
            public void onPasswordComplete() {
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "passwordComplete");
                }
            }

            @Override
            public void onPasswordInput(String password, boolean isComplete) {
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "isComplete = " + isComplete);
                }
            }
        });


        mShowCipherIcon = (ImageView) findViewById(R.id.iv_show_cipher);
        mShowCipherIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCipherEnable gets the inverse of the toggle: showing the digits turns cipher
                // off, and hiding them turns it on.
                mIsShowCipher = !mIsShowCipher;
                if (mIsShowCipher) {
                    mShowCipherIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_visible));
                    mPasswordView.setCipherEnable(!mIsShowCipher);
                } else {
                    mShowCipherIcon.setImageDrawable(getResources().getDrawable(R.drawable.fingleprint_edit));
                    mPasswordView.setCipherEnable(!mIsShowCipher);
                }
                if (DebugConfig.debugEnabled) {
                    Log.d(TAG, "cipher enabled:" + !mIsShowCipher);
                }
            }
        });
    }

    /**
     * Binds the seven day rows. Each row's click goes to onClick, which toggles the matching key
     * in mPickedDays.
     */
    private void initDayViews() {
        mDayText1 = (TextView) findViewById(R.id.ui_day1_text);
        mDayText2 = (TextView) findViewById(R.id.ui_day2_text);
        mDayText3 = (TextView) findViewById(R.id.ui_day3_text);
        mDayText4 = (TextView) findViewById(R.id.ui_day4_text);
        mDayText5 = (TextView) findViewById(R.id.ui_day5_text);
        mDayText6 = (TextView) findViewById(R.id.ui_day6_text);
        mDayText0 = (TextView) findViewById(R.id.ui_day0_text);

        mIconImg1 = (ImageView) findViewById(R.id.ui_img1);
        mIconImg2 = (ImageView) findViewById(R.id.ui_img2);
        mIconImg3 = (ImageView) findViewById(R.id.ui_img3);
        mIconImg4 = (ImageView) findViewById(R.id.ui_img4);
        mIconImg5 = (ImageView) findViewById(R.id.ui_img5);
        mIconImg6 = (ImageView) findViewById(R.id.ui_img6);
        mIconImg0 = (ImageView) findViewById(R.id.ui_img0);

        findViewById(R.id.item1).setOnClickListener(this);
        findViewById(R.id.item2).setOnClickListener(this);
        findViewById(R.id.item3).setOnClickListener(this);
        findViewById(R.id.item4).setOnClickListener(this);
        findViewById(R.id.item5).setOnClickListener(this);
        findViewById(R.id.item6).setOnClickListener(this);
        findViewById(R.id.item0).setOnClickListener(this);
    }

    private void initTimePickers() {
        mStartTimePicker = (TimePicker) findViewById(R.id.start_time_picker);
        mEndTimePicker = (TimePicker) findViewById(R.id.end_time_picker);

        // Both pickers use 24-hour time, so the saved hour runs from 0 to 23.
        mStartTimePicker.setIs24HourView(true);
        mEndTimePicker.setIs24HourView(true);

        // Blocking descendant focus keeps the inner fields of the picker from taking focus and
        // opening the keyboard.
        mStartTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
        mEndTimePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
    }

    private void initRepeatPicker() {
        mSetRepeatLayout = (RelativeLayout) findViewById(R.id.layoutSetRepeat);

        mCountText = (TextView) findViewById(R.id.tvCount);

        mSetRepeatLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Type 0 is the only type used; getItems returns the same list for any type.
                showRepeatPicker(0);
            }
        });

        mPickerMask = findViewById(R.id.picker_list_normal_pw);
        mListPicker = (ListPicker) getFragmentManager().findFragmentById(R.id.fragment_list_np);
        mRepeatText = (TextView) findViewById(R.id.tv_repeat_interval);
        mListPicker.setItemProvider(new ListPicker.ItemProvider() {
            @Override
            public void onItemSelected(int type, int position) {
                // hide wheel view after item selected.
                hideRepeatPicker();
            }

            @Override
            public String[] getItems(int type) {
                switch (type) {

                    default:
                        // The resource holds items joined by '|'. split takes a regex, so the bar
                        // is escaped. An item's position in this list becomes mCountLoop.
                        String[] loopTimes = getResources().getString(R.string.loop_times).split("\\|");
                        return loopTimes;
                }
            }
        });
    }

    /**
     * Order matters here: initCalendarPopup creates the date texts and the popup that
     * loadOldPassword and onClick use, and mSaveLayout is assigned before the handlers that change
     * it can run.
     */
    private void initViews() {
        // The view with id btn_delete is kept in mSavePw, and its clicks reach the delete case in
        // onClick.
        mSavePw = (Button) findViewById(R.id.btn_delete);
        mShareImg = (ImageView) findViewById(R.id.iv_share_temp_pw);

        mSavePw.setOnClickListener(this);
        mShareImg.setOnClickListener(this);

        findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mSaveLayout = findViewById(R.id.btn_save);
        mSaveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // A second tap while a save is running shows a toast and disables the view. The
                // view becomes clickable again when a check fails or an error result arrives.
                if (!mIsSaving) {
                    mIsSaving = true;
                    if (mRepeat) {
                        // A new record gets period type 0 and an edit gets 1.
                        if(TextUtils.isEmpty(mOldPw))
                        {
                            mPeriodType = 0;
                        }
                        else
                        {
                            mPeriodType = 1;
                        }

                        // Exceptions, such as from a non-numeric date text, are printed and no
                        // request is sent.
                        try {
                            saveNewPassword();
                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {
                        // Without repeat, a new record is not sent at all and the screen closes;
                        // an edit is sent with period type 2.
                        if(TextUtils.isEmpty(mOldPw))
                        {
                            finish();
                            return;
                        }
                        else
                        {
                            mPeriodType = 2;
                        }
                        try {
                            saveNewPassword();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    VLockApplication.showToast(R.string.save_pw_doing);
                    mSaveLayout.setClickable(false);
                }


            }
        });


        mPickerNormalPwLayout = (LinearLayout) findViewById(R.id.picker_normal_pw);
        mTitle = (TextView) findViewById(R.id.item_text);
        mParentView = (ScrollView) findViewById(R.id.parent_view);

        initPasswordView();
        initPasswordToggle();
        initTimePickers();
        initDayViews();
        initCalendarPopup();
        initRepeatPicker();

        mForeverCheck = (CheckBox) findViewById(R.id.set_normal_forever);
        mForeverText = (TextView) findViewById(R.id.set_normal_duration_text);
        mForeverLayout = (LinearLayout) findViewById(R.id.set_normal_duration_layout);
        // Checking the box shows the duration text and layout, and unchecking hides them.
        // saveNewPassword also reads the box to decide the stored start year.
        mForeverCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setForeverVisible(mForeverCheck.isChecked());
            }
        });
        // The block starts hidden; INVISIBLE keeps its space in the layout.
        setForeverVisible(false);
    }

    /**
     * Closes the picker and copies its checked position into mCountLoop. Position 0 shows the
     * permanent label; any other position shows its number.
     */
    private void hideRepeatPicker() {
        mPickerMask.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_out));
        mParentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_down_in));

        mPickerMask.setVisibility(View.GONE);
        mSaveLayout.setVisibility(View.VISIBLE);
        // Share is restored only when editing, matching what loadOldPassword shows.
        if (!TextUtils.isEmpty(mOldPw)) {
            mShareImg.setVisibility(View.VISIBLE);
        }
        mTitle.setText(getString(R.string.edit));
        int checkedPosition = mListPicker.getCheckedPosition();

        if (checkedPosition == 0) {
            mCountText.setText(getString(R.string.permanently));
        } else {
            mCountText.setText(checkedPosition + "");
        }
        mCountLoop = checkedPosition;
    }

    /**
     * Sets each day's check icon from mPickedDays; keys outside 0 to 6 change nothing.
     */
    private void refreshDayViews() {
        for (Map.Entry<Integer, Boolean> entry : mPickedDays.entrySet()) {
            boolean isSet = entry.getValue();
            if (entry.getKey() == 0) {
                mIconImg0.setVisibility(isSet ? View.VISIBLE : View.GONE);
                mDayText0.setTextColor(mPickedDays.get(0) ? Color.BLACK : Color.BLACK);
            }
            if (entry.getKey() == 1) {
                mIconImg1.setVisibility(isSet ? View.VISIBLE : View.GONE);
                mDayText1.setTextColor(mPickedDays.get(1) ? Color.BLACK : Color.BLACK);
            }
            if (entry.getKey() == 2) {
                mIconImg2.setVisibility(isSet ? View.VISIBLE : View.GONE);
                mDayText2.setTextColor(mPickedDays.get(2) ? Color.BLACK : Color.BLACK);
            }
            if (entry.getKey() == 3) {
                mIconImg3.setVisibility(isSet ? View.VISIBLE : View.GONE);
                mDayText3.setTextColor(mPickedDays.get(3) ? Color.BLACK : Color.BLACK);
            }
            if (entry.getKey() == 4) {
                mIconImg4.setVisibility(isSet ? View.VISIBLE : View.GONE);
                mDayText4.setTextColor(mPickedDays.get(4) ? Color.BLACK : Color.BLACK);
            }

            if (entry.getKey() == 5) {
                mIconImg5.setVisibility(isSet ? View.VISIBLE : View.GONE);
                mDayText5.setTextColor(mPickedDays.get(5) ? Color.BLACK : Color.BLACK);
            }
            if (entry.getKey() == 6) {
                mIconImg6.setVisibility(isSet ? View.VISIBLE : View.GONE);
                mDayText6.setTextColor(mPickedDays.get(6) ? Color.BLACK : Color.BLACK);
            }

        }
    }

    private void showCalenPopup() {

        // Shows the calendar below the period area with no offset.
        showPopupCompat(mCalenPopup, mPeriodParent, 0, 0);
    }

    // save an old password or add a new password
    private void saveNewPassword() throws Exception {
        // Checks run in order, and each failure shows a message, clears mIsSaving and makes the
        // save view clickable so the user can retry. Only when every check passes is the record
        // sent; the answer comes back through EventOnCloudSocketEvent.
        if (TextUtils.isEmpty(mEditNickname.getText().toString())) {
            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_33), false);
            mSaveLayout.setClickable(true);
            mIsSaving = false;
            return;
        }

        // '_' separates record segments, so a nickname containing it would shift every later
        // segment when split.
        if(mEditNickname.getText().toString().contains(",") ||
                mEditNickname.getText().toString().contains("_") ||
                mEditNickname.getText().toString().contains(" ")) {
            VLockApplication.showToast(R.string.vid_namesplcha);
            mSaveLayout.setClickable(true);
            mIsSaving = false;
            return;
        }

        // getBytes uses the default charset, which is UTF-8 on Android, so a character outside
        // ASCII counts as several bytes. Six characters of three bytes each make 18 and fail.
        if (mEditNickname.getText().toString().getBytes().length > 16) {
            VLockApplication.showToast(R.string.vid_name_max_name);
            mSaveLayout.setClickable(true);
            mIsSaving = false;
            return;
        }

        // The password must be exactly six characters long.
        if (TextUtils.isEmpty(mPasswordView.getPassword()) || mPasswordView.getPassword().length() != 6) {
            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_31), false);
            mSaveLayout.setClickable(true);
            mIsSaving = false;
            return;
        }

        // It may not equal segment 6, the password field, of FingerprintActivity.oneTimePwd.
        if (!TextUtils.isEmpty(FingerprintActivity.oneTimePwd) &&
                mPasswordView.getPassword().equals(FingerprintActivity.oneTimePwd.split("_")[6])) {
            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_30), false);
            mSaveLayout.setClickable(true);
            mIsSaving = false;
            return;
        }

        // No alert is shown here when this check fails; only the flags are reset.
        if(!PasswordUtils.isValidPassword(mPasswordView.getPassword())) {
            mSaveLayout.setClickable(true);
            mIsSaving = false;
            return;
        }

        // Compares against each known record. An entry with fewer than eight segments ends the
        // scan.
        if (NormalpwdExistActivity.normalPwList != null &&
                NormalpwdExistActivity.normalPwList.size() > 0) {
            for (int i = 0; i < NormalpwdExistActivity.normalPwList.size(); i++) {
                String[] pwSegs = NormalpwdExistActivity.normalPwList.get(i).split("_");
                if (pwSegs != null && pwSegs.length >= 8) {
                    String pw = pwSegs[6];
                    String nickname = pwSegs[7];
                    // When editing, an entry that shares either the old password or the old
                    // nickname is skipped, so the record being edited is not matched against
                    // itself.
                    if(!TextUtils.isEmpty(mOldPw))
                    {
                        String []oldPwSegs = mOldPw.split("_");
                        if (oldPwSegs[6].equals(pw) || oldPwSegs[7].equals(nickname))
                        {
                            continue;
                        }
                    }

                    // The same password and then the same nickname are each rejected with their
                    // own message.
                    if (mPasswordView.getPassword().equals(pw)) {
                        AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_2), false);
                        mSaveLayout.setClickable(true);
                        mIsSaving = false;
                        return;
                    }

                    if (mEditNickname.getText().toString().equals(nickname)) {
                        AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.set_normal_notification_4), false);
                        mSaveLayout.setClickable(true);
                        mIsSaving = false;
                        return;
                    }

                } else {
                    break;
                }
            }
        }

        String startDate = mStartDateText.getText().toString();
        int startBeginValue;
        int startEndValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startBeginValue = mStartTimePicker.getHour();
            startEndValue = mStartTimePicker.getMinute();
        } else {
            startBeginValue = mStartTimePicker.getCurrentHour();
            startEndValue = mStartTimePicker.getCurrentMinute();
        }
        // Unless the forever box is checked, the stored start year moves back 10 and is clamped at
        // 1970, so a picked start year Y is stored as Y-10.
        int year = Integer.valueOf(startDate.split("-")[0]);
        if (!mForeverCheck.isChecked()) {
            year -= 10;
            if (year <= 1970) {
                year = 1970;
            }
        }
        Log.d(TAG, "beginYear is " + year);
        int month = Integer.valueOf(startDate.split("-")[1]);
        int day = Integer.valueOf(startDate.split("-")[2]);

        // The deprecated Date constructor treats the year as an offset from 1900. Start and end
        // are built the same way, so only their order matters here.
        Date startDateAlert = new Date(year, month - 1, day, startBeginValue, startEndValue, 0);
        long enableDate = startDateAlert.getTime();


        String endDate = mEndDateText.getText().toString();
        int endBeginValue;
        int endEndValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            endBeginValue = mEndTimePicker.getHour();
            endEndValue = mEndTimePicker.getMinute();
        } else {
            endBeginValue = mEndTimePicker.getCurrentHour();
            endEndValue = mEndTimePicker.getCurrentMinute();
        }
        int endYear = Integer.valueOf(endDate.split("-")[0]);
        int endMonth = Integer.valueOf(endDate.split("-")[1]);
        int endDay = Integer.valueOf(endDate.split("-")[2]);

        Date endDateAlert = new Date(endYear, endMonth - 1, endDay, endBeginValue, endEndValue, 0);
        long endDateLong = endDateAlert.getTime();




        // The end must be strictly after the adjusted start; equal times are rejected.
        if (endDateLong <= enableDate) {
            AlertHelper.showAlert(LockSetNormalPwActivity.this, getString(R.string.report_alert_tip1), false);
            mSaveLayout.setClickable(true);
            mIsSaving = false;
            return;
        }

        // Day i adds 2 to the power i, so days 1, 3 and 5 give 2 + 8 + 32 = 42. The compound +=
        // narrows the double result back to int.
        int typeCalc = 0;
        for (int i = 0; i < 7; i++) {
            if (mPickedDays.get(i)) {
                typeCalc += Math.pow(2, i);
            }
        }
        // Loop 0, the permanent entry, is sent as -2, and without repeat the count is -1; positive
        // counts pass through unchanged.
        int loopTime = mCountLoop == 0 ? -2 : mCountLoop;
        loopTime = mRepeat ? loopTime : -1;


        // change start time format
        String startBeginStr;
        String startEndStr;
        // Values below 10 get a leading zero, so hour 9 and minute 5 become "09" and "05".
        startBeginStr = startBeginValue >= 0 && startBeginValue < 10 ? "0" + startBeginValue : "" + startBeginValue;
        startEndStr = startEndValue >= 0 && startEndValue < 10 ? "0" + startEndValue : "" + startEndValue;

        // change end time format
        String endBeginStr;
        String endEndStr;
        endBeginStr = endBeginValue >= 0 && endBeginValue < 10 ? "0" + endBeginValue : "" + endBeginValue;
        endEndStr = endEndValue >= 0 && endEndValue < 10 ? "0" + endEndValue : "" + endEndValue;

        // change start date format
        String startMonthStr;
        String startDayStr;
        startMonthStr = month >= 0 && month < 10 ? "0" + month : "" + month;
        startDayStr = day >= 0 && day < 10 ? "0" + day : "" + day;

        // change end date format
        String endMonthStr;
        String endDayStr;
        endMonthStr = endMonth >= 0 && endMonth < 10 ? "0" + endMonth : "" + endMonth;
        endDayStr = endDay >= 0 && endDay < 10 ? "0" + endDay : "" + endDay;

        // With all days on, loop 0 and times 00:00 to 23:59, this gives
        // "YYYYMMDD_YYYYMMDD_0000_2359_127_-2_<password>_<nickname>". loadOldPassword and the
        // share link read the same segment order. The year is not padded.
        String str = year + startMonthStr + startDayStr
                + "_" + endYear + endMonthStr + endDayStr + "_"
                + startBeginStr + startEndStr
                + "_" + endBeginStr + endEndStr + "_" + typeCalc + "_" + loopTime + "_"
                + mPasswordView.getPassword()
                + "_" + mEditNickname.getText().toString();

        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "newPw for:" + mDeviceId);
        }

        // mOldPw is sent with the new record, which is null or empty for an addition. The result
        // arrives as a CloudEvent.
        CloudUtil.getInstance().handleLockNormalPw(mDeviceId, mOldPw, str);
    }

    private void initCalendarPopup() {
        mStartDateText = (TextView) findViewById(R.id.et_start_time);
        mEndDateText = (TextView) findViewById(R.id.et_end_time);

        mPeriodParent = findViewById(R.id.period_parent_view);
        mStartDateText.setOnClickListener(this);
        mEndDateText.setOnClickListener(this);

        // Inflated without a parent because a PopupWindow hosts the view.
        View calenderMenuView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.time_slot_picker, null, false);
        View pickerTooLow = calenderMenuView.findViewById(R.id.picker_too_low);
        // Tapping this area of the popup layout closes the popup.
        pickerTooLow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCalenderPopup();
            }
        });
        pickerTooLow.setBackground(getResources().getDrawable(R.color.lock_set_normal_pw_0148));

        // make the calender popup window

        mCalenPopup = new PopupWindow(
                calenderMenuView, ViewGroup.LayoutParams.MATCH_PARENT, GalleryUtil.dp2px(this, 310));

        // The popup height is 310 dp in pixels, except on API 24, where showPopupCompat resizes
        // it. A background drawable together with outside-touchable and focusable lets a tap
        // outside the popup close it.
        mCalenPopup.setBackgroundDrawable(getResources().getDrawable(R.color.lock_set_normal_pw_0148));

        mCalenPopup.setOutsideTouchable(true);
        mCalenPopup.setFocusable(true);
        mCalenPopup.setAnimationStyle(R.style.PopupAnimation);

        mPickerDateText = (TextView) calenderMenuView.findViewById(R.id.picker_date_okbtn);
        mPickerDateText.setOnClickListener(this);
        mCalenView = (CalendarView) calenderMenuView.findViewById(R.id.cv);
        // Navigation and picks are limited to the months from 1970.1 through 2049.12.
        mCalenView.setMonthRange("1970.1", "2049.12");
        mCalenView.setDateRange("1970.1.1", "2049.12.31");
        // Opens on today's month with today selected; onClick resets both to the field's date each
        // time the popup opens.
        mCalenView.setCurrentMonth(months[0]
                + "." + months[1]);
        mCalenView.setSelectedDate(months[0] + "." + months[1] + "." + months[2]);
        mCalenView.init();
        // prepare click views
        mPrevMonthButton = calenderMenuView.findViewById(R.id.date_prev_button);
        mNextMonthButton = calenderMenuView.findViewById(R.id.date_next_button);
        mPrevYearButton = calenderMenuView.findViewById(R.id.date_prev2_button);
        mNextYearButton = calenderMenuView.findViewById(R.id.date_next2_button);

        // set click actions
        mPrevMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalenView.showPreviousMonth();
            }
        });

        mNextMonthButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalenView.showNextMonth();
            }
        });

        // The year buttons move the calendar a whole year, and the month buttons above move it one
        // month.
        mPrevYearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalenView.lastYear();
            }
        });

        mNextYearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mCalenView.nextYear();
            }
        });

        // The header shows "year.month" and is updated on page changes and on picks.
        mPickerDateText.setText(months[0] + "." + months[1]);
        mCalenView.setOnSingleChooseListener(new DayClickListener() {
            @Override
            public void onDayClick(View v, DayInfo day) {
                // Only days whose state is 1 are accepted; taps on other days do nothing.
                if (day.getState() == 1) {
                    mPickerDateText.setText(day.getDate()[0] + "." + day.getDate()[1]);
                    dismissCalenderPopup();

                    // Date takes the year minus 1900 and a month starting at zero.
                    Date chooseDate = new Date(day.getDate()[0] - 1900, day.getDate()[1] - 1,
                            day.getDate()[2]);
                    SimpleDateFormat calenders = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "get date msg:" + calenders.format(chooseDate));
                    }
                    // The pick goes to whichever field opened the popup, as set in mIsStartBtn.
                    // The text must still split on '-' into year, month and day, because onClick
                    // and saveNewPassword read it that way.
                    if (mIsStartBtn) {
                        mStartDateText.setText(DateUtils.formatDate(DateUtils.dateFormat,
                                chooseDate));
                    } else {
                        mEndDateText.setText(DateUtils.formatDate(DateUtils.dateFormat,
                                chooseDate));
                    }
                }
            }
        });

        mCalenView.setOnPagerChangeListener(new SelectionListener() {
            @Override
            public void onSelectionChanged(int[] date) {
                mPickerDateText.setText(date[0] + "." + date[1]);
            }
        });

    }

    private void dismissCalenderPopup() {
        // Does nothing when the popup is missing or already closed.
        if (mCalenPopup != null && mCalenPopup.isShowing()) {
            mCalenPopup.dismiss();
        }
    }

    private void setForeverVisible(boolean visible) {
        if (!visible) {
            mForeverLayout.setVisibility(View.INVISIBLE);
            mForeverText.setVisibility(View.INVISIBLE);
        } else {
            mForeverLayout.setVisibility(View.VISIBLE);
            mForeverText.setVisibility(View.VISIBLE);
        }
    }

    private void showRepeatPicker(int type) {
        // Opens the loop-count list: hides the save and share views, sets both titles, and selects
        // the current count so the list opens on it.
        mIsPickerUp = true;
        mRepeatText.setVisibility(View.GONE);
        mSaveLayout.setVisibility(View.GONE);
        mShareImg.setVisibility(View.GONE);
        mListPicker.setType(type);

        mPickerMask.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        mParentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_out));
        mPickerMask.setVisibility(View.VISIBLE);

        setActionBarTitle(getString(R.string.set_repeat_loop_times));
        mTitle.setText(getString(R.string.set_repeat_loop_times));

        mListPicker.setSelection(mCountLoop);

        // The label is the permanent text for 0, the number itself for 1 to 10, and empty for
        // larger counts.
        String intervalValue = "";
        switch (mCountLoop) {
            case 0:
                intervalValue = getString(R.string.permanently);
                break;
            case 1:
                intervalValue = "1";
                break;
            case 2:
                intervalValue = "2";
                break;
            case 3:
                intervalValue = "3";
                break;
            case 4:
                intervalValue = "4";
                break;
            case 5:
                intervalValue = "5";
                break;
            case 6:
                intervalValue = "6";
                break;
            case 7:
                intervalValue = "7";
                break;
            case 8:
                intervalValue = "8";
                break;
            case 9:
                intervalValue = "9";
                break;
            case 10:
                intervalValue = "10";
                break;

            default:
                break;
        }

        mRepeatText.setText(intervalValue);
    }

    // a day may be deselected only while at least one other day stays selected
    private boolean isDayCanSelect(int checkDay) {
        // Counts how many of the other six days are off. Example: with only day 3 on, checking day
        // 3 finds six off and refuses; checking day 4 finds five off and allows the toggle.
        int closeCount = 0;

        for (int i = 0; i < 7; i++) {
            if (i != checkDay) {
                if (!mPickedDays.get(i)) {
                    closeCount++;
                }

            }
        }

        if (closeCount == 6) {
            return false;
        }
        return true;
    }

    /**
     * for calender popup
     */
    public void showPopupCompat(PopupWindow popup, View anchor, int x, int y) {

        // From API 24 the anchor's screen position is read. On API 24 only, the height is set to
        // the room below the anchor; for example, screen height 1920, anchor top 600, anchor
        // height 120 and y 0 give 1200. Every path then shows the popup as a drop-down.
        if (Build.VERSION.SDK_INT >= 24) {

            int[] location = new int[2];
            anchor.getLocationOnScreen(location);

            if (Build.VERSION.SDK_INT == 24) {
                WindowManager wm = (WindowManager) popup.getContentView().getContext()
                        .getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                int screenHeight = display.getHeight();
                popup.setHeight(screenHeight - location[1] - anchor.getHeight() - y);
            }
            popup.showAsDropDown(anchor, x, y);
        } else {
            popup.showAsDropDown(anchor, x, y);
        }
    }

    /**
     * Calendar navigation buttons, assigned and wired in initCalendarPopup.
     */
    private View mPrevMonthButton;
    private View mNextMonthButton;
    private View mPrevYearButton;
    private View mNextYearButton;


    /**
     * Puts a centered white TextView into the action bar as the title. Does nothing when the
     * window has no action bar.
     */
    private void setActionBarTitle(String title) {
        ActionBar mActionBar = getActionBar();
        if (mActionBar == null) {
            return;
        }
        mActionBar.setDisplayHomeAsUpEnabled(false);
        // The plain title is set to the cancel string and shown next to the custom view.
        mActionBar.setTitle(R.string.cancel);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(false);

        final TextView titleText = new TextView(this);
        titleText.setText(title);
        titleText.setTextColor(Color.WHITE);
        // The size is given in pixels because getDimension returns a pixel value.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimension(R.dimen.action_bar_title_text_size));

        mActionBar.setCustomView(titleText, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL));
        mActionBar.setDisplayShowCustomEnabled(true);
    }

}
