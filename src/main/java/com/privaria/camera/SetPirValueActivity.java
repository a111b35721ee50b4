/*
 * Edits a device's PIR value with a seek bar and sends it through CloudUtil when the user presses
 * back or save. The device value and the bar position run in opposite directions. onCreate turns
 * the intent's "pirvalue" into progress as 16 - value, the label shows 18 - progress, and
 * onBackPressed converts back with 16 - progress. A value of 0 means disabled on both sides.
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

public class SetPirValueActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView saveButton;
    private TextView valueText;
    private SeekBar valueBar;
    /**
     * Seek bar progress, not the device value: 0 means disabled, and otherwise the device value is
     * 16 - pirValue.
     */
    private int pirValue;
    private CloudDeviceInfo device;

    private void initView() {
        backButton = (ImageView) findViewById(R.id.pir_set_value_backbutton);
        titleView = (TextView) findViewById(R.id.pir_set_value_title);
        valueText = (TextView) findViewById(R.id.pir_set_value_text);
        // Lock devices get their own title text.
        if (device.isLock()) {
            titleView.setText(R.string.text_set_lock_value);
        }
        saveButton = (TextView) findViewById(R.id.pir_set_value_button);
        valueBar = (SeekBar) findViewById(R.id.pir_set_value_button_setting);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Progress runs from 0 to 15.
        valueBar.setMax(18 - 2 - 1);
        valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("VEyes_SetPirValueActivity", "onProgressChanged : progress : " + progress);
                pirValue = progress;
                // For example, progress 6 shows 12 and is sent as 10.
                valueText.setText(pirValue == 0 ? getString(R.string.setting_nf_disable) : String.format(SetPirValueActivity.this.getString(R.string.setting_nf_set_value_desc_auto), 18 - pirValue));
            }
        });
        // setProgress only calls the listener when the progress changes, so the label is also set
        // directly below.
        valueBar.setProgress(pirValue);
        valueText.setText(pirValue == 0 ? getString(R.string.setting_nf_disable) : String.format(getString(R.string.setting_nf_set_value_desc_auto), 18 - pirValue));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the conversion in onCreate, so an unchanged bar sends back the value it
        // received: 10 becomes progress 6 and is sent as 10.
        CloudUtil.getInstance().setAlarmPirBasedVerAbove162(device.getDeviceid(), pirValue == 0 ? 0 : 16 - pirValue);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Save and back take the same path; both go through onBackPressed, which uploads the
            // value.
            case R.id.pir_set_value_button:
            case R.id.pir_set_value_backbutton:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingActivity.openActivities.add(this);
        setContentView(R.layout.activity_set_pir_value);
        Intent intent = getIntent();
        device = (CloudDeviceInfo) intent.getSerializableExtra("device");
        pirValue = intent.getIntExtra("pirvalue", 0);
        // Turns the device value into seek bar progress; 0 stays 0, meaning disabled.
        pirValue = pirValue == 0 ? 0 : (16 - pirValue);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < SettingActivity.openActivities.size(); i++) {
            if (SettingActivity.openActivities.get(i) == SetPirValueActivity.this) {
                SettingActivity.openActivities.remove(i);
                i--;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the screen on every pause; only onBackPressed uploads, so a pause by itself sends
        // nothing.
        finish();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        SettingActivity.lastInteractTime = System.currentTimeMillis();
        Log.d("VEyes_SetPirValueActivity", "## onUserInteraction, sLastInteract >> " + SettingActivity.lastInteractTime);
    }
}
