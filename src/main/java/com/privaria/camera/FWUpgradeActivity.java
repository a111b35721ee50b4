/*
 * Shows the current and offered firmware versions with a changelog, and asks the device to
 * upgrade. readIntent must run before initView, which formats the new version code and fills the
 * labels from those extras. Tapping upgrade sends the command at once and again 5 seconds later,
 * then closes the page. A cloud event of type 5 or 15 that arrives first removes the pending
 * resend and closes the page; onDestroy also removes it.
 */
package com.privaria.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.BaseActivity;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FWUpgradeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = FWUpgradeActivity.class.getSimpleName();

    private ImageView ivBack;
    private Button btnUpgrade;
    private TextView tvNewVersion;
    private TextView tvCurrentVersion;
    private TextView tvChangelog;

    private String deviceId;
    private String userId;
    private int newVersionCode;
    private String currentVersion;
    private String newVersionName;
    private String changelog;
    private String newUrl;
    private String newUrl2;
    private String devicePlat;

    private void initView() {
        ivBack = findViewById(R.id.iv_back_fw_upgrade);
        ivBack.setOnClickListener(this);

        btnUpgrade = findViewById(R.id.btn_fw_upgrade);
        btnUpgrade.setOnClickListener(this);

        tvNewVersion = findViewById(R.id.tv_new_fw_version);
        // Takes the hundreds, tens and units digits: 123 becomes "1.2.3", the default 100 becomes
        // "1.0.0", and 1234 becomes "2.3.4" because higher digits are dropped.
        newVersionName =
                String.valueOf((newVersionCode / 100 % 10) +
                        "." + (newVersionCode / 10 % 10) +
                        "." + (newVersionCode % 10));
        tvNewVersion.setText(getString(R.string.new_version) + ": " + newVersionName);

        tvCurrentVersion = findViewById(R.id.tv_current_fw_version);
        tvCurrentVersion.setText(getString(R.string.current_version) + currentVersion);
        tvChangelog = findViewById(R.id.tv_fw_update_log);
        // Html.fromHtml renders markup in the changelog, and the <br/> puts it on the line after
        // the heading.
        tvChangelog.setText(Html.fromHtml(getString(R.string.update_log) + "<br/>" + changelog));
    }

    /**
     * 解析云服务器的事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null) {
            int type = event.getType();
            // Either type cancels the pending resend before closing, so no upgrade command is sent
            // after this.
            if (type == 5
                    || type == 15) {
                handler.removeMessages(HANDLE);
                finish();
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
            case R.id.iv_back_fw_upgrade:
                // Sends a wakeup with the value 0 and the device platform before leaving.
                CloudUtil.getInstance().wakeup(deviceId, userId, 0, devicePlat);
                onBackPressed();
                break;
            case R.id.btn_fw_upgrade:
                // 发送设备固件升级指令
                VLockApplication.showToast(R.string.request_update_device_fw);
                // The message has arg1 0, which sets off the two-step send in the handler.
                handler.sendEmptyMessage(HANDLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fw_upgrade);
        EventBus.getDefault().register(this);

        readIntent();
        initView();
    }

    /**
     * Used both as the message code and as the arg1 marker that identifies the second send.
     */
    private final static int HANDLE = 1280;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLE) {
                CloudUtil.getInstance().deviceUpgrade(deviceId, newUrl, newUrl2, newVersionCode);

                Log.v(TAG, "handleMessage:" + msg.what + ":" + msg.arg2);
                // The first message has arg1 0, so a copy with arg1 = HANDLE is queued for 5 s
                // later; when that copy arrives it sends the command again and finishes.
                if (msg.arg1 != HANDLE) {
                    handler.sendMessageDelayed(handler.obtainMessage(msg.what, msg.what, msg.what), 5000);
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(HANDLE);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    private void readIntent() {
        Intent intent = getIntent();
        deviceId = intent.getStringExtra("fw_deviceid");
        devicePlat = intent.getStringExtra("fw_deviceplat");
        userId = intent.getStringExtra("fw_userid");
        // A missing extra falls back to 100, which displays as "1.0.0".
        newVersionCode = intent.getIntExtra("fw_new_version", 100);
        currentVersion = intent.getStringExtra("fw_current_version");
        changelog = intent.getStringExtra("fw_new_changelog");
        newUrl = intent.getStringExtra("fw_new_url");
        newUrl2 = intent.getStringExtra("fw_new_url2");
    }
}
