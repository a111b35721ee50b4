/*
 * Lets the user add, rename or delete a hand entry on a cloud-linked device. The Handinfo extra
 * ("id-name") selects edit mode. Save and Delete send handupdate and handdel through CloudUtil,
 * and the su-handadd and su-handdel replies arriving on the EventBus drive alerts or the move to
 * AddHandActivity. onCreate loads the extras, then initView wires the views, prefills the name,
 * registers for events and starts a wakeup loop that repeats every 20 seconds until onPause.
 */
package com.privaria.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privaria.BaseActivity;
import com.privaria.VLockApplication;
import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.dialogs.AlertHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UpdateHandActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private EditText handInput;
    private Button deleteButton;
    private Button saveButton;
    private TextView presetView1;
    private TextView presetView2;
    private TextView presetView3;
    private TextView presetView4;
    private TextView presetView5;
    private String deviceId;
    private String devicePlatform;
    /**
     * Raw "id-name" extra read under the key "Handinfo" with a capital H; null or empty means add
     * mode.
     */
    private String handInfo;
    private String originalName;
    /**
     * Holds the hand entry's id despite its name; stays 0 in add mode, where Delete is hidden.
     */
    private int fingerId;
    /**
     * Set in initView; decides whether a successful add reply opens AddHandActivity or only
     * confirms the rename.
     */
    private boolean hasOriginalName = false;

    /**
     * Must run after readIntentExtras, since originalName decides Delete visibility and the
     * prefill. Besides wiring views, it registers with EventBus and starts the heartbeat.
     */
    private void initView()
    {
        backButton = (ImageView) findViewById(R.id.update_nick_nmae_back);
        handInput = (EditText) findViewById(R.id.update_nick_nmae_nick_name);
        deleteButton = (Button) findViewById(R.id.update_nickname_delete);
        saveButton = (Button) findViewById(R.id.update_nick_name_save);
        presetView1 = (TextView) findViewById(R.id.set_Nickname_preset_011);
        presetView5 = (TextView) findViewById(R.id.set_Nickname_preset_051);
        // Field numbers do not match id numbers for presets 3 and 4. onClick keys on view ids, so
        // behavior is unaffected.
        presetView3 = (TextView) findViewById(R.id.set_Nickname_preset_041);
        presetView4 = (TextView) findViewById(R.id.set_Nickname_preset_031);
        presetView2 = (TextView) findViewById(R.id.set_Nickname_preset_021);
        presetView1.setOnClickListener(this);
        presetView5.setOnClickListener(this);
        presetView3.setOnClickListener(this);
        presetView4.setOnClickListener(this);
        presetView2.setOnClickListener(this);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each check returns early with a toast, in this order: empty, forbidden
                // characters, byte length, then duplicate. Only input that passes all four reaches
                // the cloud.
                String handName = handInput.getText().toString();
                if (TextUtils.isEmpty(handName))
                {
                    VLockApplication.showToast(R.string.empty_input_hand_operate);
                    return;
                }
                // Commas, underscores and spaces are refused, so "right hand" fails here.
                if (TextUtils.isEmpty(handName) || handName.contains(",") || handName.contains("_") || handName.contains(" "))
                {
                    VLockApplication.showToast(R.string.input_format_error);
                    return;
                }
                String fingername_freshold = handInput.getText().toString();
                // Counts bytes in the default charset, so in UTF-8 sixteen ASCII letters pass but
                // six three-byte characters (18 bytes) do not.
                if (fingername_freshold.getBytes().length > 16)
                {
                    VLockApplication.showToast(R.string.input_limit_count16);
                    return;
                }
                // Entries are "id-name"; reject a name that is already in use
                boolean isexist=false;
                if((FingerprintActivity.handList!=null) && (FingerprintActivity.handList.size()>0)) {
                    for (int i = 0; i < FingerprintActivity.handList.size(); i++) {
                        String finger = FingerprintActivity.handList.get(i);
                        // The text before the first hyphen is the id and everything after it is
                        // the name, so "2-my-hand" is compared as "my-hand".
                        String fingerName = finger.split("-")[0].toString();
                        String fingerName1 = finger.substring(fingerName.length() + 1, finger.length());
                        if (fingername_freshold.equals(fingerName1)) {
                            isexist = true;
                            break;
                        }
                    }
                }
                if (isexist) {
                    VLockApplication.showToast(R.string.input_same_content);
                    return;
                }
                // Add mode sends -1 as the id and edit mode sends the parsed id; the reply returns
                // as su-handadd.
                if (TextUtils.isEmpty(handInfo))
                {
                    CloudUtil.getInstance().handupdate(deviceId, handName, -1);
                }
                else
                {
                    CloudUtil.getInstance().handupdate(deviceId, handName, fingerId);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the parsed id, which is 0 if none was given, though the button is hidden
                // in that case; the reply returns as su-handdel.
                CloudUtil.getInstance().handdel(deviceId, fingerId);
            }
        });
        if (TextUtils.isEmpty(originalName))
        {
            deleteButton.setVisibility(View.GONE);
            hasOriginalName = false;
        }
        else
        {
            deleteButton.setVisibility(View.VISIBLE);
            handInput.setText(originalName);
            handInput.setSelection(originalName.length());
            hasOriginalName = true;
        }
        // Registration lasts until onDestroy, so replies that arrive while the screen is paused
        // still raise alerts.
        EventBus.getDefault().register(this);
        userId = PreferenceManager.getDefaultSharedPreferences(UpdateHandActivity.this).getString("userid", "");
        // The first wakeup fires 100 ms after setup; the handler reads only what, not the arg1
        // value 1.
        heartbeatHandler.sendMessageDelayed(heartbeatHandler.obtainMessage(1, 1, 0), 100);
        SettingActivity.openActivities.add(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event)
    {
        // Main-thread handler for cloud replies. Only type 6 events are read, msg picks add or
        // delete handling, and other messages are ignored.
        if (event != null && event.getType() == 6)
        {
            JSONObject body = event.getJso();
            String msg = body.optString("msg");
            body.optString("peer");
            if (msg.equals("su-handadd")) {
                int result = body.optInt("result");
                // Codes 1 to 5 have hand-specific messages and 7, 8 and 11 have their own. Any
                // other nonzero code shows fail_error_code with the number, for example 9.
                switch (result) {
                    case 0:
                        // A first-time add closes this screen and opens AddHandActivity with the
                        // same device id and platform; a rename only confirms.
                        if (!hasOriginalName)
                        {
                            Intent addHandIntent = new Intent(this, AddHandActivity.class);
                            addHandIntent.putExtra("deviceid", deviceId);
                            addHandIntent.putExtra("deviceplat", devicePlatform);
                            startActivity(addHandIntent);
                            finish();
                        }
                        else
                        {
                            AlertHelper.showAlert(this, getString(R.string.info_has_updated), true);
                        }
                        break;
                    case 1:
                        AlertHelper.showAlert(this, getString(R.string.fretcode_hand_err_code_1), true);
                        break;
                    case 2:
                        AlertHelper.showAlert(this, getString(R.string.fretcode_hand_err_code_2), true);
                        break;
                    case 3:
                        AlertHelper.showAlert(this, getString(R.string.fretcode_hand_err_code_3), true);
                        break;
                    case 4:
                        AlertHelper.showAlert(this, getString(R.string.fretcode_hand_err_code_4), true);
                        break;
                    case 5:
                        AlertHelper.showAlert(this, getString(R.string.fretcode_hand_err_code_5), true);
                        break;
                    case 7:
                        AlertHelper.showAlert(this, getString(R.string.wrong_verify_code), true);
                        break;
                    case 8:
                        AlertHelper.showAlert(this, getString(R.string.value_is_empty), true);
                        break;
                    case 11:
                        AlertHelper.showAlert(this, getString(R.string.fail_maximum_finger_num), true);
                        break;
                    default:
                        AlertHelper.showAlert(this, getString(R.string.fail_error_code, result), true);
                        break;
                }
            } else if (msg.equals("su-handdel")) {
                int result = body.optInt("result");
                // Delete replies confirm on 0, show call_failed for 1 and the
                // fretcode_finger_err_code_2 message for 2, and the numbered error otherwise; they
                // pass false as the alert flag.
                switch (result) {
                    case 0:
                        AlertHelper.showAlert(this, getString(R.string.info_has_updated), true);
                        break;
                    case 1:
                        AlertHelper.showAlert(this, getString(R.string.call_failed), false);
                        break;
                    case 2:
                        AlertHelper.showAlert(this, getString(R.string.fretcode_finger_err_code_2), false);
                        break;
                    default:
                        AlertHelper.showAlert(this, getString(R.string.fail_error_code, result), false);
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Preset labels replace the input with a fixed string and place the cursor at its end. The
        // same resource supplies both the text and the index, so the index fits.
        switch (v.getId())
        {
            case R.id.set_Nickname_preset_011:
                handInput.setText(R.string.field);
                handInput.setSelection(getString(R.string.field).length());
                break;
            case R.id.set_Nickname_preset_021:
                handInput.setText(R.string.forehead);
                handInput.setSelection(getString(R.string.forehead).length());
                break;
            case R.id.set_Nickname_preset_031:
                handInput.setText(R.string.left);
                handInput.setSelection(getString(R.string.left).length());
                break;
            case R.id.set_Nickname_preset_041:
                handInput.setText(R.string.right);
                handInput.setSelection(getString(R.string.right).length());
                break;
            case R.id.set_Nickname_preset_051:
                handInput.setText(R.string.core);
                handInput.setSelection(getString(R.string.core).length());
                break;
        }
    }

    /**
     * Read from default shared preferences in initView, empty when not stored; it is sent with
     * each wakeup.
     */
    private String userId;
    // Wakes the device every 20 seconds while this screen is active
    private Handler heartbeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles only what 1. It drops queued duplicates so one loop runs, calls wakeup with
            // the device id, user id, 30 and the platform, then queues itself again 20,000 ms
            // later.
            if (msg.what == 1) {
                removeMessages(1);
                CloudUtil.getInstance().wakeup(deviceId, userId, 30, devicePlatform);
                sendMessageDelayed(obtainMessage(1), 20 * 1000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatehand);
        // Extras must be parsed before initView uses originalName.
        readIntentExtras();
        initView();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Stops the wakeup loop while the screen is not in front.
        heartbeatHandler.removeMessages(1);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // On the first resume the 100 ms message from initView is still pending, so nothing is
        // added; after a pause, the loop restarts with a full 20-second wait.
        if (!heartbeatHandler.hasMessages(1))
        {
            heartbeatHandler.sendEmptyMessageDelayed(1, 20 * 1000);
        }
    }

    private void readIntentExtras()
    {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceid");
        devicePlatform = intent.getStringExtra("deviceplat");
        handInfo = intent.getStringExtra("Handinfo");
        if (!TextUtils.isEmpty(handInfo))
        {
            // For "4-Palm", fingerId is 4 and originalName is "Palm", and the limit of 2 keeps
            // later hyphens, so "4-a-b" gives "a-b". A non-numeric id throws
            // NumberFormatException, and a value with no hyphen throws
            // ArrayIndexOutOfBoundsException.
            fingerId = Integer.valueOf(handInfo.split("-")[0]);
            originalName = handInfo.split("-", 2)[1];
        }
    }
}
