/*
 * Shows the AP SSID and key passed from ConfigAPActivity0 and offers two ways on. The change link
 * opens ChangeConfigActivity with the SSID and key, and the inherited next action opens
 * MakeQrCodeActivity with all four AP values. Cloud events 14 and 22 finish the screen.
 */
package com.privaria.camera.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.privaria.R;
import com.privaria.cloud.CloudEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConfigAPActivity1 extends QrBaseActivity {
	private TextView apInfoTextView;
	private TextView changeTextView;
	private String apKey,apSsid,apSecret,apRegion;
	private void initView() {
		apKey = getIntent().getStringExtra("ap_key");
		apSsid = getIntent().getStringExtra("ap_ssid");
		apSecret = getIntent().getStringExtra("ap_secret");
		apRegion = getIntent().getStringExtra("ap_region");
		apInfoTextView = (TextView) findViewById(R.id.ap_info);
		// This placeholder text is replaced by the next line at once, so the real SSID and key are
		// what the user sees.
		apInfoTextView.setText(String.format(getString(R.string.ap_current_tips),"xxxxxxxx","xxxxxxxx" ));
		apInfoTextView.setText(String.format(getString(R.string.ap_current_tips),apSsid,apKey ));
		changeTextView = (TextView) findViewById(R.id.change_ap);
		changeTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes only the SSID and key, which ChangeConfigActivity reads as ap_ssid and
				// ap_key to prefill its fields.
				Intent intent = new Intent(ConfigAPActivity1.this, ChangeConfigActivity.class);
				intent.putExtra("ap_ssid", apSsid);
				intent.putExtra("ap_key", apKey);
				startActivity(intent);
			}
		});
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (event != null) {
			switch (event.getType()) {
			case 14:
				finish();
				break;

			case 22:
				finish();
				break;
			default:
				break;

			}
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_apname1);
		setTitle(R.string.config_ap);
		initView(); 
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onNextClick() {
		// Also forwards the encryption and region values, under the ap_secret and ap_region names.
		Intent intent = new Intent(ConfigAPActivity1.this, MakeQrCodeActivity.class);
		intent.putExtra("ap_ssid", apSsid);
		intent.putExtra("ap_key", apKey);
		intent.putExtra("ap_secret", apSecret);
		intent.putExtra("ap_region", apRegion);
		startActivity(intent);

	}
}
