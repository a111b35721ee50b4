/*
 * Lets the user edit the gateway's AP SSID and key and saves them, first through HttpManager to
 * the cloud and, if that request fails, over a TCP socket to the gateway on port 8686. onNextClick
 * validates the key, hides the next button behind a progress image and posts the config. The
 * callbacks reach the UI only through handler messages 1001 (run the socket fallback) and 1002
 * (report success). On success the screen shows a toast and, one second later, opens
 * ConfigAPActivity0. Cloud events 14 and 22 finish it.
 */
package com.privaria.camera.qrcode;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.privaria.R;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.TCPSocket;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeConfigActivity extends QrBaseActivity {
	private ImageView progressImageView;
	private EditText ssidEditText, keyEditText;
	private TCPSocket tcpSocket;
	private String apKey,apSsid;
	/**
	 * Message 1001 starts the socket fallback on the UI thread. Message 1002 restores the next
	 * button inherited from QrBaseActivity, hides the progress image and shows the save toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1001:
				sendConfigOverSocket();
				break;
			case 1002:
				nextButton.setVisibility(View.VISIBLE);
				progressImageView.setVisibility(View.GONE);
				VLockApplication.showToast(R.string.save_successfully);
				final Intent intent = new Intent(ChangeConfigActivity.this, ConfigAPActivity0.class);
				// The one-second delay leaves the toast visible before ConfigAPActivity0 opens;
				// this screen itself is not finished here.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startActivity(intent);

					}
				}, 1000);
				break;
			default:
				break;
			}
		}
	};

	private void initView() {
		// ap_ssid and ap_key come from the change link in ConfigAPActivity1 and prefill the two
		// fields.
		String ap_ssid = getIntent().getStringExtra("ap_ssid");
		String ap_key = getIntent().getStringExtra("ap_key");
		ssidEditText = (EditText) findViewById(R.id.editText1);
		ssidEditText.setText(ap_ssid);
		// Puts the cursor after the prefilled SSID; length() is called on it, so the ap_ssid extra
		// must be present.
		ssidEditText.setSelection(ap_ssid.length());
		keyEditText = (EditText) findViewById(R.id.editText3);
		keyEditText.setText(ap_key);
		progressImageView = (ImageView) findViewById(R.id.process);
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
		setContentView(R.layout.activity_change_config);
		setTitle(R.string.save);
		initView();
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// Fallback when the cloud request fails: read the current config from the gateway and write it back with the new AP settings
	private void sendConfigOverSocket() {
		// A status code of 1 shows the config_successfully toast on the UI thread; other codes are
		// only logged.
		tcpSocket = new TCPSocket(new TCPSocket.Listener() {
			@Override
			public void onSocketMessage(String msg) {
				Log.d("VEyes_ChangeConfigActivity", "onSocketMessage: ___" + msg);
			}

			@Override
			public void onSocketStatus(int code, String msg) {
				Log.d("VEyes_ChangeConfigActivity", "onSocketStatus: " + code);
				if (code == 1) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							nextButton.setVisibility(View.VISIBLE);
							progressImageView.setVisibility(View.GONE);
							VLockApplication.showToast(R.string.config_successfully);
						}
					});

				}
			}
		});

		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		tcpSocket.connectGetway(wifiManager, 8686);

		String idstr = PreferenceManager.getDefaultSharedPreferences(ChangeConfigActivity.this).getString("userid", "");
		// userid is stored as text, and 1000000000 is subtracted from it to get the uuid sent with
		// the config, e.g. "1000000042" gives 42.
		final int uuid = Integer.parseInt(idstr) - 1000000000;
		// Reads the current config first, so the station SSID, station key and region already on
		// the gateway are written back unchanged and only apssid and apkey take the new values.
		tcpSocket.sendCommand("getconfig", "", new TCPSocket.SocketCallBack() {
			@Override
			public void onSocketMessage(String msg) {

				try {
					Log.d("VEyes_ChangeConfigActivity", "onSocketMessage: " + msg);
					JSONObject savedObject = new JSONObject(msg);
					String stassid = savedObject.optString("stationssid");
					String stpass = savedObject.optString("stationkey");
					String region = savedObject.optString("region");
					// The parameter string starts with a comma and has no braces, so it is a list
					// of extra fields rather than a whole JSON object. JSONObject.quote escapes
					// and quotes each string, while uuid goes in as a bare number.
					String parmStr = ", \"apssid\":" + JSONObject.quote(apSsid) + " ,\"apkey\":" + JSONObject.quote(apKey)
							+ " ,\"stationssid\":" + JSONObject.quote(stassid) + ", \"stationkey\":"
							+ JSONObject.quote(stpass) + ",\"region\":" + JSONObject.quote(region) + ",\"uuid\":" + uuid;
					tcpSocket.sendCommand("setconfig", parmStr, new  TCPSocket.SocketCallBack() {
						
						@Override
						public void onSocketMessage(String msg) {
							Log.d("VEyes_ChangeConfigActivity", "onSocketMessage: " + msg);
							// Success on this path reuses message 1002, like the cloud path.
							// setListener(null) then drops the status listener given when the
							// socket was built.
							handler.sendEmptyMessage(1002);
							tcpSocket.setListener(null);
						}
					});

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onNextClick() {
		nextButton.setVisibility(View.GONE);
		progressImageView.setVisibility(View.VISIBLE);

		apSsid = ssidEditText.getText().toString();
		apKey = keyEditText.getText().toString();
		// An empty key is accepted; otherwise it must be 8 to 63 characters. For example, 5 or 64
		// characters are rejected, while 8 and 63 pass. On rejection the button and progress image
		// are put back before returning.
		if ((apKey.length() >= 1 && apKey.length() < 8) || apKey.length() > 63) {
			nextButton.setVisibility(View.VISIBLE);
			progressImageView.setVisibility(View.GONE);
			VLockApplication.showToast(R.string.password_tip);
			return;
		}

		try {
			String idstr = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");
			int uuid = Integer.parseInt(idstr) - 1000000000;

			JSONObject obj = new JSONObject();
			obj.put("func", "setconfig");
			obj.put("apssid", apSsid);
			obj.put("apkey", apKey);
			// The cloud request sends empty station fields, unlike the socket path, which copies
			// them from the gateway's getconfig reply.
			obj.put("stationssid", "");
			obj.put("stationkey", "");
			obj.put("uuid", uuid);
			HttpManager.getInstance().postConfig(obj.toString(), new HttpManager.ResponseCallback() {

				@Override
				public void onFailure() {
					// Failure only schedules the socket fallback through the handler, so
					// sendConfigOverSocket runs on the UI thread.
					handler.sendEmptyMessage(1001);
				}

				@Override
				public void onResponse(String msg) {
					Log.d("VEyes_ChangeConfigActivity", "onResponse: " + msg);
					handler.sendEmptyMessage(1002);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
