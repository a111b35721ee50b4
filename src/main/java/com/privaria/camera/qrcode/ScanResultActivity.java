/*
 * A confirmation screen whose fingerprint and close buttons stay disabled until a type-14 cloud
 * event with a non-empty device id arrives. That event restyles and enables both buttons and
 * stores the id, which the fingerprint button passes to FingerprintActivity. The screen registers
 * on EventBus at the end of onCreate, after the buttons exist, and unregisters in onDestroy.
 */
package com.privaria.camera.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.privaria.R;
import com.privaria.cloud.CloudEvent;
import com.privaria.lock.FingerprintActivity;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class ScanResultActivity extends Activity {

    private String deviceId;
    private TextView fingerprintButton;
    private TextView closeButton;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null && event.getType() == 14) {
            JSONObject json = event.getJso();
            // optString returns "" when deviceid is missing. The field is assigned before the
            // length check, so an empty id in a later event replaces the earlier one while the
            // buttons stay enabled.
            deviceId = json.optString("deviceid");
            if (deviceId.length() == 0) {
                Log.e("ScanResultActivity", "no device id get, error and return!");
                return;
            }

            // The sky-coloured border and text show that the buttons are now active.
            fingerprintButton.setBackground(getResources().getDrawable(R.drawable.button_border_sky));
            closeButton.setBackground(getResources().getDrawable(R.drawable.button_border_sky));
            fingerprintButton.setTextColor(getResources().getColor(R.color.sky_color));
            closeButton.setTextColor(getResources().getColor(R.color.sky_color));
            fingerprintButton.setClickable(true);
            closeButton.setClickable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fingerprintButton = (TextView) findViewById(R.id.btn_next);
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ScanResultActivity.this, FingerprintActivity.class);
                // Sends the id from the latest type-14 event, which made the button clickable.
                intent.putExtra("deviceid", deviceId);
                startActivity(intent);
            }
        });
        // setOnClickListener makes the button clickable; it waits for the device id
        fingerprintButton.setClickable(false);

        closeButton = (TextView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The title-bar back arrow works at all times, but the close button waits for the device
        // id like the fingerprint button.
        closeButton.setClickable(false);

        TextView titleView = (TextView) findViewById(R.id.title_bar_title);
        titleView.setText(R.string.scan_result_device_bonded);

        // Registration happens after the buttons are assigned, because the event handler uses
        // them.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
