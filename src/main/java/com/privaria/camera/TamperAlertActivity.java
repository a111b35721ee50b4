package com.privaria.camera;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privaria.BaseActivity;

/**
 * Tamper alarm opened by TabMessageFragment for an "event_tamper" message. key_tamper_time holds
 * the message's time, the device's name and the alarm text, one per line; key_tamper_device holds
 * the device id.
 */
public class TamperAlertActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tamper_alert);

        ((TextView) findViewById(R.id.tamper_message)).setText(getIntent().getStringExtra("key_tamper_time"));
        ((TextView) findViewById(R.id.tamper_device)).setText(getIntent().getStringExtra("key_tamper_device"));
        findViewById(R.id.tamper_i_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tamper_i_know) {
            finish();
        }
    }
}
