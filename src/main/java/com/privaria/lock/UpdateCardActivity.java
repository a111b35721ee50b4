/*
 * Lets the user name a new access card on a remote lock, or rename or delete an existing one, by
 * sending requests through the CloudUtil singleton and reacting to the device's replies. The mode
 * comes from the "cardinfo" extra read by loadExtras: an empty or missing value means add,
 * anything else means rename or delete. Replies arrive as CloudEvent objects on the main thread
 * through EventBus and are matched by their "msg" field. A successful add hands off to
 * AddCardActivity. While the screen is visible, a Handler loop sends a wakeup request every 20
 * seconds; onPause stops it and onResume restarts it.
 */
package com.privaria.lock;

import android.content.Intent;
import android.content.SharedPreferences;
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

public class UpdateCardActivity extends BaseActivity implements View.OnClickListener {
    private Button deleteButton, confirmButton;
    private EditText nameInput;
    /**
     * Starts as add mode; onCreate sets it again from cardInfo once the extras are loaded.
     */
    private boolean addMode = true;
    private String cardInfo;
    /**
     * Stays -1 when the "cardindex" extra is missing, which the delete button treats as "no card
     * to delete".
     */
    private int cardIndex;
    private ImageView backImage;
    private String userId, deviceId, devicePlatform;
    private TextView presetText1, presetText2, presetText3, presetText4, presetText5;
    // Keeps the device awake while this screen is open
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Clearing pending wakeups before scheduling the next one keeps a single loop
                    // running, even if onCreate and onResume both queued a message.
                    removeMessages(1);
                    CloudUtil.getInstance().wakeup(deviceId, userId, 30, devicePlatform);
                    // Re-arms itself, so a single message 1 keeps the wakeups going every 20
                    // seconds until onPause removes it.
                    sendMessageDelayed(obtainMessage(1), 20 * 1000);
                    break;
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) return;
        // Only type 6 events are handled; every other type is ignored.
        switch (event.getType()) {
            case 6: {
                JSONObject jso = event.getJso();
                String msg = jso.optString("msg");
                String peer = jso.optString("peer");
                // optString gives "" for a missing key, so these comparisons never see null and an
                // event without "msg" matches no branch.
                if (msg.equals("su-cardadd")) {
                    // optInt gives 0 for a missing or non-numeric "result", so such a reply takes
                    // the success path below.
                    int ret = jso.optInt("result");
                    switch (ret) {
                        case 0:
                            // Success moves the flow to AddCardActivity with the same device id
                            // and platform, then closes this screen so Back does not return to it.
                            Intent intent = new Intent(this, AddCardActivity.class);
                            intent.putExtra("deviceid", deviceId);
                            intent.putExtra("deviceplat", devicePlatform);
                            startActivity(intent);
                            finish();
                            break;
                        case 1:
                            AlertHelper.showAlert(this, getString(R.string.device_busy), true);
                            break;
                        case 2:
                            // Result 2 shows the same unknown-error text as the default branch,
                            // with the code filled into the string as its format argument.
                            AlertHelper.showAlert(this, getString(R.string.err_unknown, ret), true);
                            break;
                        case 3:
                            AlertHelper.showAlert(this, getString(R.string.no_card_sensor), true);
                            break;
                        case 4:
                            AlertHelper.showAlert(this, getString(R.string.err_full), true);
                            break;
                        case 5:
                            AlertHelper.showAlert(this, getString(R.string.err_dup), true);
                            break;
                        case 7:
                            AlertHelper.showAlert(this, getString(R.string.err_privacy), true);
                            break;
                        case 8:
                            AlertHelper.showAlert(this, getString(R.string.register_time_out), true);
                            break;
                        case 11:
                            AlertHelper.showAlert(this, getString(R.string.too_many_cards), true);
                            break;
                        default:
                            AlertHelper.showAlert(this, getString(R.string.err_unknown, ret), true);
                            break;
                    }
                } else if (msg.equals("su-carddel")) {
                    int ret = jso.optInt("result");
                    switch (ret) {
                        case 0:
                            AlertHelper.showAlert(this, getString(R.string.info_has_updated), true);
                            break;
                        case 1:
                            AlertHelper.showAlert(this, getString(R.string.device_busy), false);
                            break;
                        case 2:
                            AlertHelper.showAlert(this, getString(R.string.user_unbind), false);
                            break;
                        default:
                            AlertHelper.showAlert(this, getString(R.string.err_unknown, ret), false);
                            break;
                    }
                } else if (msg.equals("su-cardrename")) {
                    int ret = jso.optInt("result");
                    switch (ret) {
                        case 0:
                            AlertHelper.showAlert(this, getString(R.string.info_has_updated), true);
                            break;
                        case 1:
                            AlertHelper.showAlert(this, getString(R.string.device_busy), false);
                            break;
                        case 2:
                            AlertHelper.showAlert(this, getString(R.string.user_unbind), false);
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
        // Each preset label replaces the whole name with its string and puts the cursor at the
        // end, ready for further editing.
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
        setContentView(R.layout.activity_update_card);
        // The extras must be loaded before the mode is decided below, since cardInfo and cardIndex
        // drive that choice.
        loadExtras();

        backImage = findViewById(R.id.back_imagview);
        TextView title = findViewById(R.id.head_title);
        nameInput = findViewById(R.id.name_input);
        deleteButton = findViewById(R.id.delete_button);
        confirmButton = findViewById(R.id.save_button);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order, and the first failure shows a toast and stops, so no
                // request is sent for an invalid name.
                String name = nameInput.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    VLockApplication.showToast(R.string.card_add_activity_name_empty_remain);
                    return;
                }
                // Commas, underscores and spaces are all rejected.
                if (name.contains(",") || name.contains("_") || name.contains(" ")) {
                    VLockApplication.showToast(R.string.card_add_activity_name_comma);
                    return;
                }
                // The limit is in bytes of the default charset, not in characters: 16 ASCII
                // letters pass, but six CJK characters take 18 bytes in UTF-8 and are rejected.
                if (name.getBytes().length > 16) {
                    VLockApplication.showToast(R.string.card_add_activity_name_too_long);
                    return;
                }
                // The name is checked against the static card list held by FingerprintActivity
                // using exact, case-sensitive equality; if that list is null or empty, this check
                // is skipped.
                if (FingerprintActivity.cardList != null && FingerprintActivity.cardList.size() > 0) {
                    for (int i = 0; i < FingerprintActivity.cardList.size(); i++) {
                        if (name.equals(FingerprintActivity.cardList.get(i))) {
                            VLockApplication.showToast(R.string.cardname_already_exist);
                            return;
                        }
                    }
                }
                // Add mode sends only the name; rename mode also sends the index taken from the
                // extras.
                if (addMode) {
                    CloudUtil.getInstance().cardUpdate(deviceId, name);
                } else {
                    CloudUtil.getInstance().cardRename(deviceId, name, cardIndex);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting needs both the existing card name and a non-negative index, so a screen
                // opened without "cardindex" sends nothing.
                if (!TextUtils.isEmpty(cardInfo) && cardIndex >= 0) {
                    CloudUtil.getInstance().cardDel(deviceId, cardInfo, cardIndex);
                }
            }
        });
        // An empty or missing "cardinfo" hides the delete button and keeps add mode. Otherwise the
        // current name is shown in the input for renaming.
        if (TextUtils.isEmpty(cardInfo)) {
            deleteButton.setVisibility(View.GONE);
            addMode = true;
        } else {
            addMode = false;
            deleteButton.setVisibility(View.VISIBLE);
            nameInput.setText(cardInfo);
            nameInput.setSelection(cardInfo.length());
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

        // Registration has to happen before any reply can arrive; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "" when no user id is stored, and that value is then passed to every
        // wakeup call.
        userId = sp.getString("userid", "");

        // The first wakeup goes out after 100 ms; arg1 is set but handleMessage reads only what.
        handler.sendMessageDelayed(handler.obtainMessage(1, 1, 0), 100);
        // Records this screen in SettingActivity's shared openActivities collection.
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
        handler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check avoids a second loop. On the first resume, the 100 ms message from onCreate is
        // still pending, so nothing extra is queued; after a pause, the loop restarts 20 seconds
        // later.
        if (!handler.hasMessages(1)) {
            handler.sendEmptyMessageDelayed(1, 20000);
        }
    }

    private void loadExtras() {
        deviceId = getIntent().getStringExtra("deviceid");
        cardInfo = getIntent().getStringExtra("cardinfo");
        // -1 marks a missing index; see the delete check in onCreate.
        cardIndex = getIntent().getIntExtra("cardindex", -1);
        devicePlatform = getIntent().getStringExtra("deviceplat");
    }
}
