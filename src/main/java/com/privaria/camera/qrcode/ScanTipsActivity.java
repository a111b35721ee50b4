/*
 * Shows a how-to-scan picture chosen by the "device_type" extra, with a fixed tip text; tapping
 * next closes the screen.
 */
package com.privaria.camera.qrcode;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.R;

public class ScanTipsActivity extends QrBaseActivity {

    private ImageView tipImageView;
    private TextView tipTextView;

    @Override
    public void onNextClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_tips);

        tipImageView = (ImageView)findViewById(R.id.qrcode_iv);
        tipTextView = (TextView) findViewById(R.id.how_to_scan);

        // When the extra is absent the type is 1. Type 5 and any other unmatched value keep the
        // image that the layout sets.
        int deviceType = getIntent().getIntExtra("device_type", 1);
        switch (deviceType) {
            case 1:
                tipImageView.setImageResource(R.drawable.qrcode_tips_v360);
                break;
            case 2:
                tipImageView.setImageResource(R.drawable.qrcode_tips_vkamera);
                break;
            case 3:
                tipImageView.setImageResource(R.drawable.qrcode_tips_credo);
                break;
            case 4:
                tipImageView.setImageResource(R.drawable.qrcode_tips_pe5);
                break;
            case 6:
                tipImageView.setImageResource(R.drawable.qrcode_tips_home_camera);
                break;
        }

        tipTextView.setText(getString(R.string.scan_tips_tips));
    }
}
