/*
 * Lets the user name a face record on a remote lock before enrolling it, or rename or delete an
 * existing one, using CloudUtil requests and replies delivered through EventBus. loadExtras parses
 * the "faceinfo" extra into an index and a name, and onCreate turns on edit mode and shows the
 * delete button when that name is non-empty. Confirming a new face sends faceupdate with index -1,
 * opens AddFaceActivity, and closes this screen 500 ms later through handler message 2, without
 * waiting for the device's reply. In edit mode, confirming sends the parsed index instead. The
 * same 20-second wakeup loop runs while the screen is visible.
 */
package com.privaria.lock;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class UpdateFaceActivity extends BaseActivity implements View.OnClickListener {
    private Button deleteButton, confirmButton;
    private EditText nameInput;
    /**
     * Set in onCreate from faceName; true means an existing face is being renamed or deleted.
     */
    private boolean editMode = false;
    private String faceInfo, faceName;
    /**
     * Stays 0 when "faceinfo" is missing or empty, because loadExtras parses it only when present.
     */
    private int faceIndex;
    private ImageView backImage;
    private String userId, deviceId, devicePlatform;
    private TextView presetText1, presetText2, presetText3, presetText4, presetText5;
    // 1: keeps the device awake while this screen is open, 2: closes this screen
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing pending wakeups first keeps a single self-rescheduling loop alive.
                    removeMessages(1);
                    CloudUtil.getInstance().wakeup(deviceId, userId, 30, devicePlatform);
                    sendMessageDelayed(obtainMessage(1), 20 * 1000);
                    break;
                case 2:
                    // Message 2 is queued only by the confirm handler in add mode, 500 ms after
                    // AddFaceActivity is started.
                    removeMessages(2);
                    finish();
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) return;
        switch (event.getType()) {
            // Only type 6 events are handled. optString and optInt give "" and 0 for missing keys,
            // so a reply without "result" takes the success branch.
            case 6: {
                JSONObject jso = event.getJso();
                String msg = jso.optString("msg");
                String peer = jso.optString("peer");
                String added = jso.optString("added");
                if (msg.equals("su-faceadd")) {
                    int ret = jso.optInt("result");
                    switch (ret) {
                        case 0:
                            // In add mode, success shows nothing, because the confirm handler has
                            // already started AddFaceActivity.
                            if (editMode) {
                                AlertHelper.showAlert(this, getString(R.string.info_has_updated), true);
                            }
                            break;
                        case 1:
                            AlertHelper.showAlert(this, getString(R.string.add_face_device_busy), false);
                            break;
                        case 4:
                            AlertHelper.showAlert(this, getString(R.string.add_face_err_full), false);
                            break;
                        case 5:
                            AlertHelper.showAlert(this, getString(R.string.add_face_err_dup), false);
                            break;
                        default:
                            AlertHelper.showAlert(this, getString(R.string.err_unknown, ret), false);
                            break;
                    }
                } else if (msg.equals("su-facedel")) {
                    int ret = jso.optInt("result");
                    switch (ret) {
                        case 0:
                            AlertHelper.showAlert(this, getString(R.string.info_has_updated), true);
                            break;
                        case 1:
                            AlertHelper.showAlert(this, getString(R.string.add_face_device_busy), false);
                            break;
                        case 2:
                            AlertHelper.showAlert(this, getString(R.string.face_delete_fail), false);
                            break;
                        default:
                            AlertHelper.showAlert(this, getString(R.string.err_unknown, ret), false);
                            break;
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each preset label replaces the whole name and puts the cursor after it.
        switch (v.getId()) {
            case R.id.name_card_doorcard:
                nameInput.setText(R.string.name_card_doorcard);
                nameInput.setSelection(getString(R.string.name_card_doorcard).length());
                break;
            case R.id.name_card_workroom:
                nameInput.setText(R.string.name_card_workroom);
                nameInput.setSelection(getString(R.string.name_card_workroom).length());
                break;
            case R.id.name_card_garage:
                nameInput.setText(R.string.name_card_garage);
                nameInput.setSelection(getString(R.string.name_card_garage).length());
                break;
            case R.id.name_card_womenwc:
                nameInput.setText(R.string.name_card_womenwc);
                nameInput.setSelection(getString(R.string.name_card_womenwc).length());
                break;
            case R.id.name_card_roombox:
                nameInput.setText(R.string.name_card_roombox);
                nameInput.setSelection(getString(R.string.name_card_roombox).length());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_face);
        // Must run before the mode decision below, which reads faceName.
        loadExtras();

        backImage = findViewById(R.id.back_imagview);
        TextView title = findViewById(R.id.head_title);
        nameInput = findViewById(R.id.name_input);
        deleteButton = findViewById(R.id.delete_face);
        confirmButton = findViewById(R.id.add_face_confirm);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation stops at the first failing check with a toast, so faceupdate is only
                // sent for an accepted name.
                String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    VLockApplication.showToast(R.string.face_add_activity_name_empty_remain);
                    return;
                }
                if (name.contains(",") || name.contains("_") || name.contains(" ")) {
                    VLockApplication.showToast(R.string.card_add_activity_name_comma);
                    return;
                }
                // The limit counts bytes of the default charset: 16 ASCII letters pass, but six
                // CJK characters take 18 bytes in UTF-8 and are rejected.
                if (name.getBytes().length > 16) {
                    VLockApplication.showToast(R.string.card_add_activity_name_too_long);
                    return;
                }
                if (FingerprintActivity.faceList != null && FingerprintActivity.faceList.size() > 0) {
                    for (int i = 0; i < FingerprintActivity.faceList.size(); i++) {
                        // Entries have the form "index-name"
                        String facename = FingerprintActivity.faceList.get(i);
                        // The nickname is everything after the first "-": "3-Home" gives "Home"
                        // and "3-A-B" gives "A-B". An entry without "-" is taken whole.
                        String nickname = facename.substring(facename.indexOf('-') + 1, facename.length());
                        // Exact, case-sensitive comparison against the name part of each entry.
                        if (name.equals(nickname)) {
                            VLockApplication.showToast(R.string.cardname_already_exist);
                            return;
                        }
                    }
                }
                Log.d("VEyes_BaseActivity", "mFaceInfo:" + faceInfo);
                // The index sent depends on faceInfo, not on editMode. For example, "2-Home"
                // renamed to "Office" sends index 2, while no extra sends -1. For "2-", faceName
                // is "", so edit mode is off, yet index 2 is still sent and AddFaceActivity still
                // opens.
                if (TextUtils.isEmpty(faceInfo)) {
                    CloudUtil.getInstance().faceupdate(deviceId, name, -1);
                } else {
                    CloudUtil.getInstance().faceupdate(deviceId, name, faceIndex);
                }
                // In add mode the flow continues in AddFaceActivity right away. The delayed
                // message 2 then closes this screen, so it is not left behind in the back stack.
                if (!editMode) {
                    Intent intent = new Intent(UpdateFaceActivity.this, AddFaceActivity.class);
                    intent.putExtra("deviceid", deviceId);
                    intent.putExtra("deviceplat", devicePlatform);
                    startActivity(intent);
                    handler.sendEmptyMessageDelayed(2, 500);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends faceIndex without any check; the button is only visible when faceName is
                // non-empty.
                CloudUtil.getInstance().facedel(deviceId, faceIndex);
            }
        });
        // The mode depends on the parsed name rather than on the raw faceInfo string.
        if (TextUtils.isEmpty(faceName)) {
            deleteButton.setVisibility(View.GONE);
            editMode = false;
        } else {
            deleteButton.setVisibility(View.VISIBLE);
            nameInput.setText(faceName);
            nameInput.setSelection(faceName.length());
            editMode = true;
        }

        presetText1 = findViewById(R.id.name_card_doorcard);
        presetText4 = findViewById(R.id.name_card_roombox);
        presetText3 = findViewById(R.id.name_card_womenwc);
        presetText2 = findViewById(R.id.name_card_garage);
        presetText5 = findViewById(R.id.name_card_workroom);
        presetText1.setOnClickListener(this);
        presetText4.setOnClickListener(this);
        presetText3.setOnClickListener(this);
        presetText2.setOnClickListener(this);
        presetText5.setOnClickListener(this);

        // Registered before any reply can arrive; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // An empty string is used when no user id is stored, and it is passed as is to each wakeup
        // call.
        userId = sp.getString("userid", "");

        // The first wakeup goes out after 100 ms; arg1 is set but never read by handleMessage.
        handler.sendMessageDelayed(handler.obtainMessage(1, 1, 0), 100);
        // Adds this screen to SettingActivity's shared openActivities collection.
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
        // Stops only the wakeup loop; a pending message 2 still closes the screen.
        handler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Avoids a second loop: on the first resume the 100 ms message from onCreate is still
        // pending, and after a pause the loop restarts 20 seconds later.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 20000);
        }
    }

    private void loadExtras() {
        // Device id and platform are kept as is to be passed on to AddFaceActivity and to the
        // wakeup calls.
        deviceId = getIntent().getStringExtra("deviceid");
        devicePlatform = getIntent().getStringExtra("deviceplat");
        // Face info has the form "index-name"
        faceInfo = getIntent().getStringExtra("faceinfo");
        if (!TextUtils.isEmpty(faceInfo)) {
            // "2-Home" gives index 2 and name "Home". The name is all after the first "-", so "2-A-B"
            // gives "A-B". A non-numeric prefix throws NumberFormatException, and a missing name
            // part throws on [1]. Without "faceinfo", faceIndex stays 0 and faceName stays null.
            faceIndex = Integer.valueOf(faceInfo.split("-")[0]);
            faceName = faceInfo.split("-", 2)[1];
        }
    }
}
