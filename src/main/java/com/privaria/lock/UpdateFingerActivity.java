/*
 * Lets the user name a new fingerprint entry on a cloud-linked device, or rename or delete an
 * existing one. The fingerinfo Intent extra picks the mode: an "id-name" value prefills the input
 * and shows Delete, and without it the screen adds. Save and Delete only send requests through
 * CloudUtil. The outcome arrives later as a CloudEvent on the EventBus, where a successful add
 * with no prior name continues to AddFingerActivity. While the screen is resumed, a Handler loop
 * sends a wakeup for the device every 20 seconds.
 */
package com.privaria.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

public class UpdateFingerActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = UpdateFingerActivity.class.getSimpleName();
    private ImageView backButton;
    private EditText fingerInput;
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
     * Raw "id-name" extra; null or empty means add mode, in which saving sends -1 as the id.
     */
    private String fingerInfo;
    private String originalName;
    /**
     * Parsed from fingerInfo; stays 0 in add mode, where the Delete button is hidden.
     */
    private int fingerId;
    /**
     * True only in edit mode; decides whether a successful add reply opens AddFingerActivity or
     * only confirms the rename.
     */
    private boolean hasOriginalName = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        // Runs on the main thread. Only type 6 events are read; their JSON msg tells an add or
        // rename reply from a delete reply, and any other msg is ignored.
        if (event != null && event.getType() == 6) {
            JSONObject body = event.getJso();
            Log.d(TAG, "EventOnCloudSocketEvent: jso:"+body);
            String msg = body.optString("msg");
            body.optString("peer");
            if (msg.equals("su-fingeradd")) {
                int result = body.optInt("result");
                // Codes 1, 3, 4, 5, 7, 8 and 11 get their own messages. Code 2, like any unlisted
                // code, shows the numbered generic error: for example, result 9 formats
                // fail_error_code with 9.
                switch (result) {
                    case 0:
                        // A first-time add closes this screen and continues to AddFingerActivity
                        // with the same device id and platform; a rename only shows a
                        // confirmation.
                        if (!hasOriginalName)
                        {
                            Intent addFingerIntent = new Intent(this, AddFingerActivity.class);
                            addFingerIntent.putExtra("deviceid", deviceId);
                            addFingerIntent.putExtra("deviceplat", devicePlatform);
                            startActivity(addFingerIntent);
                            finish();
                        }
                        else
                        {
                            AlertHelper.showAlert(this, getString(R.string.info_has_updated), true);
                        }
                        break;
                    case 1:
                        AlertHelper.showAlert(this, getString(R.string.call_failed), true);
                        break;
                    case 2:
                        AlertHelper.showAlert(this, getString(R.string.fail_error_code, result), true);
                        break;
                    case 3:
                        AlertHelper.showAlert(this, getString(R.string.fail_cam_user_no_exist), true);
                        break;
                    case 4:
                        AlertHelper.showAlert(this, getString(R.string.fail_wrong_password), true);
                        break;
                    case 5:
                        AlertHelper.showAlert(this, getString(R.string.fail_no_opera_right), true);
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
            }
            else if (msg.equals("su-fingerdel")) {
                int result = body.optInt("result");
                // Delete replies confirm on 0, show their own messages for 1 and 2, and the
                // numbered generic error otherwise; these alerts pass false where add replies pass
                // true.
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
    public void onClick(View v) {
        // Each preset label overwrites the input with a fixed string and puts the cursor after it.
        // The cursor index comes from the same resource as the text, so it fits the text. Clicks
        // from other views change nothing.
        switch (v.getId())
        {
            case R.id.set_Nickname_preset_01:
                fingerInput.setText(R.string.field);
                fingerInput.setSelection(getString(R.string.field).length());
                break;
            case R.id.set_Nickname_preset_02:
                fingerInput.setText(R.string.forehead);
                fingerInput.setSelection(getString(R.string.forehead).length());
                break;
            case R.id.set_Nickname_preset_03:
                fingerInput.setText(R.string.left);
                fingerInput.setSelection(getString(R.string.left).length());
                break;
            case R.id.set_Nickname_preset_04:
                fingerInput.setText(R.string.right);
                fingerInput.setSelection(getString(R.string.right).length());
                break;
            case R.id.set_Nickname_preset_05:
                fingerInput.setText(R.string.core);
                fingerInput.setSelection(getString(R.string.core).length());
                break;
        }
    }

    /**
     * Read from default shared preferences in onCreate, empty when none is stored; only the
     * heartbeat uses it.
     */
    private String userId;
    // Wakes the device every 20 seconds while this screen is active
    private Handler heartbeatHandler = new Handler() {
@Override
public void handleMessage(Message msg) {
        // Each what-1 message calls wakeup with the device id, user id, the value 30 and the
        // platform. It then queues the next message 20,000 ms later, so the loop runs until
        // onPause removes it.
        if (msg.what == 1) {
                // Clearing queued what-1 messages first means at most one loop runs at a time.
                removeMessages(1);
        CloudUtil.getInstance().wakeup(deviceId, userId, 30, devicePlatform);
        sendMessageDelayed(obtainMessage(1), 20 * 1000);
        }
        }
        };
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatefinger);
        // Must run before the views are set up, because originalName decides below whether Delete
        // shows and whether the input is prefilled.
        readIntentExtras();
        backButton = (ImageView) findViewById(R.id.update_nick_nmae_back);
        TextView titleView = (TextView) findViewById(R.id.update_nick_name_title);
        fingerInput = (EditText) findViewById(R.id.update_nick_nmae_nick_name);
        deleteButton = (Button) findViewById(R.id.update_nickname_delete);
        saveButton = (Button) findViewById(R.id.update_nick_name_save);

        backButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        finish();
        }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        String fingername = fingerInput.getText().toString();
        // Checks run in order: empty, forbidden characters, byte length, then duplicate name; each
        // failure shows a toast and sends nothing.
        if (TextUtils.isEmpty(fingername)) {
        VLockApplication.showToast(R.string.input_finger_name);
        return;
        }
        // Commas, underscores and spaces are refused, so "left thumb" fails with
        // input_format_error.
        if(!TextUtils.isEmpty(fingername) && !fingername.contains(",") && !fingername.contains("_") && !fingername.contains(" ")) {
        String fingername_freshold = fingerInput.getText().toString();
        boolean isexist=false;
        // The limit counts bytes in the default charset, not characters: in UTF-8, sixteen ASCII
        // letters pass but six three-byte characters (18 bytes) fail.
        if (fingername_freshold.getBytes().length > 16) {
        VLockApplication.showToast(R.string.input_limit_count16);
        return;
        }
        // Entries are "id-name"; reject a name that is already in use
        if((FingerprintActivity.fingerList!=null) && (FingerprintActivity.fingerList.size()>0)) {
        for (int i = 0; i < FingerprintActivity.fingerList.size(); i++) {
        String finger = FingerprintActivity.fingerList.get(i);
        // The text before the first hyphen is the id and the substring after it is the name, so
        // "3-my-thumb" is compared as "my-thumb".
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
        } else {
        // Add mode sends -1 as the id and edit mode sends the parsed fingerId; both replies come
        // back as su-fingeradd.
        if (TextUtils.isEmpty(fingerInfo)) {
        String fingername_new = fingerInput.getText().toString();
        CloudUtil.getInstance().fingerupdate(deviceId, fingername_new, -1);
        } else {
        String fingername_new = fingerInput.getText().toString();
        CloudUtil.getInstance().fingerupdate(deviceId, fingername_new, fingerId);
        }
        }
        }
        else
        {
        VLockApplication.showToast(R.string.input_format_error);
        }
        }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View v) {
        // Sends the parsed fingerId. The button is only visible in edit mode, and the reply
        // arrives as su-fingerdel.
        CloudUtil.getInstance().fingerdel(deviceId, fingerId);
        }
        });
        if (TextUtils.isEmpty(originalName)) {
        deleteButton.setVisibility(View.GONE);
        hasOriginalName = false;
        } else {
        deleteButton.setVisibility(View.VISIBLE);
        fingerInput.setText(originalName);
        fingerInput.setSelection(originalName.length());
        hasOriginalName = true;
        }
        // Field numbers do not match id numbers for presets 3 and 4. onClick switches on view ids,
        // so this pairing has no effect on behavior.
        presetView1 = (TextView) findViewById(R.id.set_Nickname_preset_01);
        presetView5 = (TextView) findViewById(R.id.set_Nickname_preset_05);
        presetView3 = (TextView) findViewById(R.id.set_Nickname_preset_04);
        presetView4 = (TextView) findViewById(R.id.set_Nickname_preset_03);
        presetView2 = (TextView) findViewById(R.id.set_Nickname_preset_02);
        presetView1.setOnClickListener(this);
        presetView5.setOnClickListener(this);
        presetView3.setOnClickListener(this);
        presetView4.setOnClickListener(this);
        presetView2.setOnClickListener(this);
        // Stays registered until onDestroy, so replies that arrive while the screen is paused are
        // still handled.
        EventBus.getDefault().register(this);
        userId = PreferenceManager.getDefaultSharedPreferences(UpdateFingerActivity.this).getString("userid", "");
        // The first wakeup fires 100 ms after creation; the handler reads only what, not the arg1
        // value 1.
        heartbeatHandler.sendMessageDelayed(heartbeatHandler.obtainMessage(1, 1, 0), 100);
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
        heartbeatHandler.removeMessages(1);
        }
@Override
protected void onResume() {
        super.onResume();
        // On the first resume the 100 ms message from onCreate is still queued, so nothing is
        // added; after a pause, the loop restarts with a full 20-second delay.
        if (!heartbeatHandler.hasMessages(1)){
        heartbeatHandler.sendEmptyMessageDelayed(1, 20 * 1000);
        }
        }
private void readIntentExtras() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceid");
        devicePlatform = intent.getStringExtra("deviceplat");
        fingerInfo=intent.getStringExtra("fingerinfo");
        if (!TextUtils.isEmpty(fingerInfo))
        {
        // A value of "7-Left" gives fingerId 7 and originalName "Left", and the limit of 2 keeps
        // later hyphens, so "7-a-b" gives "a-b". A non-numeric id throws NumberFormatException,
        // and a value with no hyphen throws ArrayIndexOutOfBoundsException.
        fingerId=Integer.valueOf(fingerInfo.split("-")[0]);
        originalName=fingerInfo.split("-", 2)[1];
        }

        }
        }
