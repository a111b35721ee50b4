/*
 * Shows the Wi-Fi name and signal strength passed in the launching intent, and offers a button
 * that opens the QR code screen. onCreate inflates the layout and stores the activity in context.
 * Only then does it call showWifiInfo and initListeners, because the preference lookup and the QR
 * intent in initListeners both read that field.
 */
package com.privaria.camera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privaria.BaseActivity;
import com.privaria.camera.qrcode.MakeQrCodeActivity;

public class ChangeWifiActivity extends BaseActivity {
    TextView tvWifi;
    TextView tvRssi;
    ImageView ivBack;
    TextView tvMakeQrCode;

    Context context;

    private void showWifiInfo() {
        tvWifi = findViewById(R.id.tv_wifi_id);
        tvRssi = findViewById(R.id.tv_wifi_rssi);

        Intent intentFromSetting = getIntent();
        // If either extra is missing, getStringExtra yields null and that null is handed to
        // setText.
        String wifi = intentFromSetting.getStringExtra("wifi");
        String rssi = intentFromSetting.getStringExtra("rssi");

        tvWifi.setText(wifi);
        tvRssi.setText(rssi);
    }

    private void initListeners() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor spEditor = sp.edit();
        // commit writes synchronously, so the read on the next step already sees true.
        spEditor.putBoolean("change_wifi_flag", true);
        spEditor.commit();

        boolean wifiChanged = sp.getBoolean("change_wifi_flag", false);


        tvMakeQrCode = findViewById(R.id.tv_make_qr_code);
        tvMakeQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fixed device type 6 to the QR screen, then finishes this page so Back
                // does not return to it.
                Intent intentMakeQr = new Intent(context, MakeQrCodeActivity.class);
                intentMakeQr.putExtra("device_type", 6);
                startActivity(intentMakeQr);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_wifi);
        context = this;

        showWifiInfo();
        initListeners();
    }
}
