/*
 * Shows the progress and outcome of a card enrollment on a remote lock device. While the activity
 * is in the foreground, a handler loop calls CloudUtil wakeup for the device every 20 seconds.
 * Meanwhile EventBus delivers CloudEvent replies, and only "su-cardadd" replies are acted on. A
 * zero result swaps the texts to a success state, other results show an alert, and the close
 * button finishes the activity.
 */
package com.privaria.lock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.dialogs.AlertHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AddCardActivity extends Activity {
    private TextView hintView;
    private TextView statusView;
    private TextView closeButton;

    private String userId;
    private String deviceId;
    private String devicePlatform;

    /**
     * Each message removes any other pending one before calling wakeup and re-posting itself 20000
     * ms later, which keeps at most one in the queue. The no-argument constructor binds the
     * handler to the main looper, where this field is built.
     */
    private Handler wakeupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                removeMessages(1);
                CloudUtil.getInstance().wakeup(deviceId, userId, 30, devicePlatform);
                sendMessageDelayed(obtainMessage(1), 20000);
            }
        }
    };

    /**
     * Delivered on the main thread, so it can set the views directly; event types other than 6 are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            switch (event.getType()) {
                case 6:
                    JSONObject jso = event.getJso();
                    String cmd = jso.optString("msg");
                    String did = jso.optString("peer");
                    String added = jso.optString("name");
                    // optInt yields 0 when "result" is missing, so a zero or missing result with
                    // an empty "name" is ignored. A reply with result 3 and no name still shows
                    // the timeout alert.
                    if (cmd.equals("su-cardadd") && (!TextUtils.isEmpty(added) || jso.optInt("result") != 0)) {
                        int result = jso.optInt("result");
                        switch (result) {
                            case 0:
                                // Success leaves the activity open and only changes the texts; the
                                // user leaves through the relabeled close button.
                                statusView.setText(R.string.ipc_smartlock_alert_adding_card_ok);
                                hintView.setText(R.string.ipc_smartlock_alert_space_action_toclose);
                                closeButton.setText(R.string.ipc_smartlock_action_ok);
                                break;
                            case 1:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_card_adding_capacity), true);
                                break;
                            // Code 2 and the default branch show the same generic error, passing
                            // the numeric result as a format argument.
                            case 2:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_adding_error, result), true);
                                break;
                            case 3:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_card_timeout), true);
                                break;
                            case 4:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_card_timeout2), true);
                                break;
                            case 5:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_card_device_busy), true);
                                break;
                            case 7:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_pin_cancel), true);
                                break;
                            case 8:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_pwd_exist), true);
                                break;
                            case 11:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_card_judge_fail), true);
                                break;
                            default:
                                AlertHelper.showAlert(this, getString(R.string
                                        .ipc_smartlock_alert_adding_error, result), true);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        // Missing extras leave these null, and they go to wakeup unchanged.
        deviceId = getIntent().getStringExtra("deviceid");
        devicePlatform = getIntent().getStringExtra("deviceplat");

        closeButton = (TextView) findViewById(R.id.card_close);
        hintView = (TextView) findViewById(R.id.tv_card_hint);
        statusView = (TextView) findViewById(R.id.tv_card_status);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unregistered only in onDestroy, so replies are still handled while the activity is
        // paused, even though the wakeup loop is stopped then.
        EventBus.getDefault().register(this);

        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
        userId = preference.getString("userid", "");

        // The first wakeup goes out 100 ms after creation; arg1 of 1 is not read by the handler.
        wakeupHandler.sendMessageDelayed(wakeupHandler.obtainMessage(1, 1, 0), 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wakeup loop while the activity is not in the foreground.
        wakeupHandler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Right after onCreate, the 100 ms message is normally still queued, so nothing is added.
        // After a pause has cleared the queue, the next wakeup comes 20 seconds after resuming,
        // not at once.
        if (!wakeupHandler.hasMessages(1)) {
            wakeupHandler.sendEmptyMessageDelayed(1, 20000);
        }
    }
}
