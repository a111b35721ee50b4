package com.privaria.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privaria.BaseActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.utils.DateUtils;
import com.privaria.utils.PayActivity;

/**
 * Cloud-recording service screen opened from the settings' cloud storage row. SettingActivity
 * passes no extras, so the status of every bound device is shown, one line each: the service runs
 * until the device's expiretime (seconds, as the server's other times), and a device whose
 * expiretime has passed has none. Buying goes through PayActivity.
 */
public class CloudStorageActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage);

        findViewById(R.id.cloud_storage_back).setOnClickListener(this);
        findViewById(R.id.cloud_storage_buy).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every resume, so a purchase made in PayActivity shows once the device
        // list has been updated.
        StringBuilder status = new StringBuilder();
        for (CloudDeviceInfo device : CloudConfig.getCloudStorage().getAll()) {
            long expireMillis = device.getExpiretime() * 1000L;
            if (status.length() > 0) {
                status.append('\n');
            }
            if (expireMillis > System.currentTimeMillis()) {
                status.append(getString(R.string.cloud_storage_paid_until, device.getDevicename(),
                        DateUtils.formatMillis(expireMillis, DateUtils.dateFormat)));
            } else {
                status.append(getString(R.string.cloud_storage_unpaid, device.getDevicename()));
            }
        }
        ((TextView) findViewById(R.id.cloud_storage_dur)).setText(status);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cloud_storage_back:
                finish();
                break;
            case R.id.cloud_storage_buy:
                startActivity(new Intent(this, PayActivity.class));
                break;
            default:
                break;
        }
    }
}
