/*
 * Collects a Wi-Fi network name, password, security type and region, then sends them one of three
 * ways. If the intent carries an "ap_ssid" the screen is in AP mode: it posts a setconfig JSON
 * over HTTP and, if that fails, sends the same settings over a TCP socket to the gateway on port
 * 8686. Success on either path ends as handler message 1002, which opens the tips screen. With a
 * "change_wifi" device id the settings go to CloudUtil, and the screen joins
 * SettingActivity.openActivities so user touches refresh the shared interaction time; otherwise
 * QrCodeActivity is opened. readIntentExtras must run before initView, which reads isApMode and
 * region.
 */
package com.privaria.camera.qrcode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.BaseActivity;
import com.privaria.VLockApplication;
import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.TCPSocket;

import java.util.Arrays;
import java.util.LinkedList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherNetworkActivity extends BaseActivity {

	/**
	 * Visible only in AP mode; its choice fills region, which only the socket command sends.
	 */
	private org.angmarch.views.NiceSpinner regionSpinner;
	private org.angmarch.views.NiceSpinner securitySpinner;
	private android.widget.EditText passwordEdit;
	private android.widget.EditText ssidEdit;
	private android.widget.TextView submitButton;
	private android.widget.TextView titleView;
	private android.widget.ImageView backButton;
	private String apSsid;
	private String apKey;
	/**
	 * Set whenever an "ap_ssid" extra is present, even an empty one.
	 */
	private boolean isApMode;
	private ImageView passwordToggle;
	private boolean passwordVisible;
	private TCPSocket socket;
	private ImageView loadingView;
	private String deviceId;
	/**
	 * Matches index 0, which initView selects, so field and spinner agree before the user picks
	 * anything.
	 */
	private String securityType = "WPA";
	private String region = "TW";

	/**
	 * Built in a field initializer, so it is bound to the main looper and handleMessage may touch
	 * views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Posted only by the HTTP failure callback, as a fallback to the socket path.
				case 1001:
					sendConfigViaSocket();
					break;
				// Posted on success by both paths; the "response" bundle is not read here.
				case 1002:
					loadingView.setVisibility(View.GONE);
					submitButton.setVisibility(View.VISIBLE);
					VLockApplication.showToast(R.string.config_ap_success);
					startActivity(new Intent(OtherNetworkActivity.this, ConfigAPTipsActivity.class));
					break;
			}
		}
	};

	private void initView() {
		loadingView = (ImageView) findViewById(R.id.loading);
		regionSpinner = (org.angmarch.views.NiceSpinner) findViewById(R.id.region_spinner);
		if (isApMode) {
			regionSpinner.setVisibility(View.VISIBLE);
		} else {
			regionSpinner.setVisibility(View.GONE);
		}

		passwordEdit = (EditText) findViewById(R.id.ssid_password);
		ssidEdit = (EditText) findViewById(R.id.ssid_edit);
		// The switch below maps each code to its position in this list, so both must change
		// together. A region outside the list, such as "DE", leaves the spinner's default shown
		// while the region field keeps "DE" until the user picks.
		final LinkedList<String> regionList = new LinkedList<>(Arrays.asList("US", "EU", "JP", "TW", "CN"));
		regionSpinner.attachDataSource(regionList);
		switch (region) {
			case "US":
				regionSpinner.setSelectedIndex(0);
				break;
			case "EU":
				regionSpinner.setSelectedIndex(1);
				break;
			case "JP":
				regionSpinner.setSelectedIndex(2);
				break;
			case "TW":
				regionSpinner.setSelectedIndex(3);
				break;
			case "CN":
				regionSpinner.setSelectedIndex(4);
				break;
		}
		regionSpinner.b();
		regionSpinner.c();
		regionSpinner.d();
		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				region = regionList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		securitySpinner = (org.angmarch.views.NiceSpinner) findViewById(R.id.security_spinner);
		final LinkedList<String> dataList = new LinkedList<>(Arrays.asList("WPA", "WPA2", "WEP", "NONE"));
		securitySpinner.attachDataSource(dataList);
		securitySpinner.setSelectedIndex(0);
		securitySpinner.b();
		securitySpinner.c();
		securitySpinner.d();
		securitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				securityType = dataList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		submitButton = (TextView) findViewById(R.id.next);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssid = ssidEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				// Length limits apply only to WPA and WPA2. For example, a 7-character WEP key
				// passes, and a WPA key needs 8 to 63 characters.
				if (password.length() < 8 && (securityType.equals("WPA") || securityType.equals("WPA2"))) {
					VLockApplication.showToast(R.string.password_too_short);
				} else if (password.length() > 63 && (securityType.equals("WPA") || securityType.equals("WPA2"))) {
					VLockApplication.showToast(R.string.password_too_long);
				} else {
					// The SSID is checked for emptiness only on the QR path, in showQrCode.
					if (isApMode)
						sendSetConfig(ssid, password);
					else
						showQrCode(ssid, password);
				}
			}
		});

		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(R.string.add_network);

		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		passwordToggle = (ImageView) findViewById(R.id.password_toggle);
		passwordToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (passwordVisible) {
					passwordToggle.setImageResource(R.drawable.change_password_0165);
					passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					passwordToggle.setImageResource(R.drawable.change_password_036d);
					passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				passwordVisible = !passwordVisible;
				// Puts the cursor back at the end of the text after the transformation change.
				passwordEdit.setSelection(passwordEdit.getText().toString().length());
			}
		});
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (event != null) {
			// Types 14 and 22 both close this screen; all other cloud events are ignored.
			if (event.getType() == 14 || event.getType() == 22) {
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_network);
		// Registration is balanced by the unregister in onDestroy.
		EventBus.getDefault().register(this);
		readIntentExtras();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		if (!TextUtils.isEmpty(deviceId)) {
			// Removes every entry that is this activity; i-- re-checks the index after the list
			// shifts, so adjacent duplicates are not skipped.
			for (int i = 0; i < SettingActivity.openActivities.size(); i++) {
				if (SettingActivity.openActivities.get(i) == this) {
					SettingActivity.openActivities.remove(i);
					i--;
				}
			}
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Only screens opened with a device id update the shared timestamp, and only while still
		// listed.
		if (!TextUtils.isEmpty(deviceId)) {
			for (int i = 0; i < SettingActivity.openActivities.size(); i++) {
				if (SettingActivity.openActivities.get(i) == this) {
					SettingActivity.lastInteractTime = System.currentTimeMillis();
					Log.d("OtherNetworkActivity", "## onUserInteraction, sLastInteract >> " + SettingActivity.lastInteractTime);
				}
			}
		}
	}

	private void showQrCode(String ssid, String password) {
		Intent intent = new Intent(this, QrCodeActivity.class);
		intent.putExtra("apname", ssid);
		intent.putExtra("apcode", password);
		intent.putExtra("secret_type", securityType);
		intent.putExtra("device_type", getIntent().getIntExtra("device_type", 0));
		// An empty SSID only shows a toast; nothing is sent and no screen opens.
		if (TextUtils.isEmpty(ssid)) {
			VLockApplication.showToast(R.string.ap_set_toast);
		} else {
			// With a device id the settings go to the cloud and the prepared intent is not used.
			if (!TextUtils.isEmpty(deviceId)) {
				CloudUtil.getInstance().wifiSetting(deviceId, ssid, password, securityType);
			} else {
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				String userId = preferences.getString("userid", "");
				if (null != userId) {
					startActivity(intent);
				}
			}
		}
	}

	private void readIntentExtras() {
		apSsid = getIntent().getStringExtra("ap_ssid");
		apKey = getIntent().getStringExtra("ap_key");
		if (apSsid != null)
			isApMode = true;
		// Falls back to "TW" when the extra is missing or empty.
		region = getIntent().getStringExtra("ap_region");
		if (TextUtils.isEmpty(region))
			region = "TW";

		deviceId = getIntent().getStringExtra("change_wifi");
		// A non-empty "change_wifi" id marks device mode; onDestroy removes the entry added here.
		if (!TextUtils.isEmpty(deviceId)) {
			SettingActivity.openActivities.add(this);
		}
	}

	private void sendSetConfig(String ssid, String password) {
		// The station network must differ from the device's own access point name.
		if (ssid.equals(apSsid)) {
			VLockApplication.showToast(R.string.illegal_ssid);
			return;
		}
		// The loader replaces the button until message 1002 or a socket failure restores it.
		loadingView.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.GONE);
		JSONObject msg = new JSONObject();
		try {
			msg.put("func", "setconfig");
			msg.put("apssid", apSsid);
			msg.put("apkey", apKey);

			msg.put("stationssid", ssid);
			msg.put("stationkey", password);
			// Both callbacks go through the handler, so view work happens in handleMessage.
			HttpManager.getInstance().postConfig(msg.toString(), new HttpManager.ResponseCallback() {
				@Override
				public void onFailure() {
					handler.sendEmptyMessage(1001);
				}

				@Override
				public void onResponse(String response) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("response", response);
					message.what = 1002;
					message.setData(bundle);
					handler.sendMessage(message);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void sendConfigViaSocket() {
		socket = new TCPSocket(new TCPSocket.Listener() {
			@Override
			public void onSocketStatus(int status, String message) {
				// Status 1 is treated as failure; runOnUiThread is used because the listener's
				// calling thread is not fixed.
				if (status == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingView.setVisibility(View.GONE);
							submitButton.setVisibility(View.VISIBLE);
							VLockApplication.showToast(R.string.config_ap_failed);
						}
					});
				}
			}

			@Override
			public void onSocketMessage(String message) {
			}
		});

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The gateway address is found through WifiManager, and the connection goes to port 8686.
		socket.connectGetway(wifiManager, 8686);


		String ssid = ssidEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// uuid is the stored user id minus 1000000000, for example "1000000042" gives 42.
		int uuid = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "")) - 1000000000;
		// user-entered values are quoted and escaped so they cannot break the JSON fragment
		String content = ", \"apssid\":\"" + apSsid
				+ "\" ,\"apkey\":\"" + apKey
				+ "\" ,\"stationssid\":" + JSONObject.quote(ssid)
				+ ", \"stationkey\":" + JSONObject.quote(password)
				+ ",\"region\":\"" + region+ "\""
				+ ",\"uuid\":" + uuid;

		// Any reply counts as success. Clearing the listener stops a later status 1 from showing a
		// failure toast after that success.
		socket.sendCommand("setconfig", content, new TCPSocket.SocketCallBack() {
			@Override
			public void onSocketMessage(String response) {
				handler.sendEmptyMessage(1002);
				socket.setListener(null);
			}
		});
	}
}
