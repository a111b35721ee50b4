/*
 * Loads the gateway's current AP settings and lets the user go on to ConfigAPActivity1 once they
 * are loaded. A connectivity receiver calls fetchConfigFromCloud, which greys out the next button,
 * shows the loading label and asks the cloud for getconfig through HttpManager. A cloud failure
 * sends message 1001, which queries the gateway over a TCP socket instead. The cloud reply and the
 * socket reply both arrive as message 1002, which stores apssid, apkey, apencry and region, sets
 * isLoaded and re-enables the button. Cloud events 14 and 22 finish the screen.
 */
package com.privaria.camera.qrcode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.R;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.TCPSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigAPActivity0 extends QrBaseActivity implements OnClickListener {
	private String apSsid,apKey,apEncryption,region;
	private TextView nextButton2, apSsidTextView, resetTextView;;
	private TextView settingButton;

	/**
	 * Gates the next button: cleared at the start of each fetch and set when a 1002 reply arrives.
	 */
	private boolean isLoaded;

	private RelativeLayout mLoadingLable;
	private ConnectivityReceiver networkReceiver;

	/**
	 * CONNECTIVITY_ACTION is a sticky broadcast, so this fires once on registration as well as on
	 * later changes, and each call starts a fresh fetch.
	 */
	class ConnectivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			fetchConfigFromCloud();
		}
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1001:
				// After a cloud failure, the label switches to the last-AP-info text while the
				// socket query runs.
				apSsidTextView.setText(R.string.last_ap_info);
				queryConfigOverSocket();
				break;
			case 1002:
				isLoaded = true;
				String jsonString = (String) msg.obj;
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					apSsid = jsonObject.optString("apssid");
					apKey = jsonObject.optString("apkey");
					apEncryption = jsonObject.optString("apencry");
					region = jsonObject.optString("region");
					apSsidTextView.setText(String.format(getString(R.string.last_wifi_info), apSsid));
					nextButton2.setBackground(getResources().getDrawable(R.drawable.btn_blue_selector));
					nextButton2.setTextColor(getResources().getColor(R.color.text_color_blue));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
			// Runs after every message, including 1001, so the loading label is hidden as soon as
			// the socket query starts, not when its reply arrives.
			mLoadingLable.setVisibility(View.GONE);
			apSsidTextView.setVisibility(View.VISIBLE);
		}
	};

	private void initView() {
		resetTextView = (TextView) findViewById(R.id.link_reset_ap);
		resetTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		resetTextView.setOnClickListener(this);

		mLoadingLable = (RelativeLayout) findViewById(R.id.qr_loading);

		nextButton2 = (TextView) findViewById(R.id.button_next2);
		nextButton2.setOnClickListener(this);
		settingButton = (TextView) findViewById(R.id.button_to_wifi_setting);
		settingButton.setOnClickListener(this);

		apSsidTextView = (TextView) findViewById(R.id.current_wifi_ssid);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_next2:
			// Until isLoaded is set, the button looks disabled and clicks are ignored. Once it is
			// set, the four AP values are passed under the extra names that ConfigAPActivity1
			// reads.
			if (isLoaded) {
				Intent intent = new Intent(ConfigAPActivity0.this, ConfigAPActivity1.class);
				intent.putExtra("ap_key", apKey);
				intent.putExtra("ap_ssid", apSsid);
				intent.putExtra("ap_secret", apEncryption);
				intent.putExtra("ap_region", region);
				startActivity(intent);
			}
			break;
		case R.id.button_to_wifi_setting:
			startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			break;
		case R.id.link_reset_ap:
			startActivity(new Intent(ConfigAPActivity0.this, ResetAPActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_apname0);
		setTitle(R.string.config_ap);
		initView();
		// The receiver is registered here and unregistered in onDestroy, like the EventBus
		// subscription.
		registerNetworkReceiver();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(networkReceiver);
		EventBus.getDefault().unregister(this);
	}

	private void queryConfigOverSocket() {
		TCPSocket tcpSocket = new TCPSocket(new TCPSocket.Listener() {
			@Override
			public void onSocketMessage(String msg) {
				Log.d("VEyes_ConfigAPActivity0", "onSocketMessage: ___" + msg);
			}

			@Override
			public void onSocketStatus(int code, String msg) {
				Log.d("VEyes_ConfigAPActivity0", "onSocketStatus: " + code);
			}
		});

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Uses port 8686, the same port ChangeConfigActivity uses to write the config.
		tcpSocket.connectGetway(wifiManager, 8686);
		tcpSocket.sendCommand("getconfig", "", new TCPSocket.SocketCallBack() {
			@Override
			public void onSocketMessage(String msg) {
				Log.d("VEyes_ConfigAPActivity0", "onSocketMessage: " + msg);
				// The raw reply travels in msg.obj, so the handler parses it exactly as it parses
				// the cloud reply.
				Message message = new Message();
				message.what = 1002;
				message.obj = msg;
				handler.sendMessage(message);
			}
		});

	}

	private void fetchConfigFromCloud() {
		try {
			isLoaded = false;
			nextButton2.setBackground(getResources().getDrawable(R.drawable.btn_blue_selector_nocan_click));
			nextButton2.setTextColor(getResources().getColor(R.color.text_color_white));
			mLoadingLable.setVisibility(View.VISIBLE);
			apSsidTextView.setVisibility(View.GONE);

			JSONObject obj = new JSONObject();
			// The request body is only the func field set to getconfig.
			obj.put("func", "getconfig");
			HttpManager.getInstance().postConfig(obj.toString(), new HttpManager.ResponseCallback() {
				@Override
				public void onFailure() {
					handler.sendEmptyMessage(1001);
				}

				@Override
				public void onResponse(String msg) {
					Log.d("VEyes_ConfigAPActivity0", "onResponse: " + msg);
					Message message = new Message();
					message.what = 1002;
					message.obj = msg;
					handler.sendMessage(message);
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	private void registerNetworkReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		networkReceiver = new ConnectivityReceiver();
		registerReceiver(networkReceiver, filter);
	}

	/**
	 * Left empty: this screen moves on through its own nextButton2 instead of the inherited next
	 * action.
	 */
	@Override
	public void onNextClick() {

	}
}
