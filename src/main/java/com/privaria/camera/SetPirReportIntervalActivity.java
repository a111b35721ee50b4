/*
 * Lets the user pick a report interval for a cloud device with a seek bar and uploads the choice
 * when the screen is left through back. onCreate reads the device and the current interval from
 * the intent. initView clamps the interval and syncs the bar and label, and the bar listener
 * updates interval. onBackPressed sends the interval through CloudUtil.
 */
package com.privaria.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privaria.BaseActivity;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;

public class SetPirReportIntervalActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView intervalText;
    private SeekBar intervalBar;
    /**
     * Interval step, kept between 3 and 60 once initView has run; it defaults to 6 when the intent
     * has none.
     */
    private int interval;
    private CloudDeviceInfo device;

    private void initView() {
        backButton = (ImageView) findViewById(R.id.pir_activity_set_cap_backbutton);
        TextView titleTv = (TextView) findViewById(R.id.pir_activity_set_cap_title);
        intervalText = (TextView) findViewById(R.id.pir_activity_set_cap_interval_text);
        intervalBar = (SeekBar) findViewById(R.id.pir_activity_set_cap_interval_setting);

        backButton.setOnClickListener(this);

        // Progress 0 to 57 maps to interval 3 to 60 through interval = 3 + progress.
        intervalBar.setMax(60 - 3);
        intervalBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("VEyes_SetPirReportIntervalActivity", "onProgressChanged : progress : " + progress);
                interval = 3 + progress;
                // The number shown is 30 + (interval - 3) * 10, so interval 6 shows 60 and
                // interval 60 shows 600.
                intervalText.setText(String.format(SetPirReportIntervalActivity.this.getString(R.string.setting_nf_set_interval_desc_auto), 30 + (interval - 3) * 10));
            }
        });
        // Values below 3 fall back to 6 and values above 60 are capped, which keeps the progress
        // within 0–57.
        if (interval < 3) {
            interval = 6;//默认1分钟
        } else if (interval > 60) {
            interval = 60;//最多10分钟
        }
        intervalText.setText(String.format(getString(R.string.setting_nf_set_interval_desc_auto), 30 + (interval - 3) * 10));
        intervalBar.setProgress(interval - 3);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uploads after the normal back handling, so every route through here sends the current
        // value, including the back button below.
        CloudUtil.getInstance().setAlarmPirReportInterval(device.getDeviceid(), interval);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pir_activity_set_cap_backbutton:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingActivity.openActivities.add(this);
        setContentView(R.layout.activity_set_pir_intervalandcount);
        Intent intent = getIntent();
        device = (CloudDeviceInfo) intent.getSerializableExtra("device");
        interval = intent.getIntExtra("pirinterval", 6);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this instance from the shared list, stepping i back after each removal.
        for (int i = 0; i < SettingActivity.openActivities.size(); i++) {
            if (SettingActivity.openActivities.get(i) == SetPirReportIntervalActivity.this) {
                SettingActivity.openActivities.remove(i);
                i--;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen closes whenever it leaves the foreground; only onBackPressed uploads, so a
        // pause by itself sends nothing.
        finish();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        SettingActivity.lastInteractTime = System.currentTimeMillis();
        Log.d("VEyes_SetPirReportIntervalActivity", "## onUserInteraction, sLastInteract >> " + SettingActivity.lastInteractTime);
    }
}
