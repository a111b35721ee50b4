/*
 * Collects a Wi-Fi SSID and password, checks them against the security type detected for that
 * network, and passes them on by one of several routes. onCreate reads the intent extras first,
 * because initView and the region spinner depend on the flags they set. It then scans networks
 * once location permission is granted. Submitting does one of three things: it launches
 * QrCodeActivity, hands the settings to CloudUtil when a change_wifi value is present, or, when an
 * ap_ssid was passed, posts them over HTTP and falls back to a TCP socket if that fails. The
 * shared securityType field is rewritten by scan lookups, list picks and text edits, and
 * validateInput reads it to choose the password length rules.
 */
package com.privaria.camera.qrcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privaria.AppSettings;
import com.privaria.BaseActivity;
import com.privaria.R;
import com.privaria.VLockApplication;
import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.TCPSocket;
import com.privaria.utils.PasswordUtils;
import com.privaria.utils.SnackBarUtil;
import com.privaria.widget.dialogs.WifiListDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user pick a Wi-Fi network and password and hands them to the
 * device by QR code, smart config or the device's own access point.
 */

public class MakeQrCodeActivity extends BaseActivity implements
		View.OnClickListener, View.OnTouchListener, TextWatcher {

	private static final String TAG = "VEyes_MakeQrCodeActivity";

	/**
	 * Message codes for uiHandler: the first starts the socket fallback after an HTTP failure, the
	 * second reports success.
	 */
	private static final int MSG_SOCKET_RIGHT = 1001;
	private static final int MSG_SEND_RIGHT = 1002;

	private WifiManager wifiManager;
	private TextView tipText, submitButton;
	private EditText ssidInput, passwordInput;
	private ImageView passwordToggle, securityIcon, loadingView;
	private LinearLayout encryptToggleLayout;
	private ScrollView scrollView;
	private RelativeLayout smartConfigLayout;
	private WifiListDialog wifiListDialog;
	private TextView headerText;
	private ImageView wifiListButton;

	private AppSettings settingsManager;
	private TCPSocket tcpSocket;

	/**
	 * Set by onTouch so the layout listener can give focus back to the password box after it
	 * scrolls.
	 */
	private boolean passwordFocused = false;
	private boolean smartConfigSupported = false;
	/**
	 * Set by onTextChanged when the typed SSID matches a scanned network at 4900 MHz or above.
	 */
	private boolean unsupported5G;
	/**
	 * True only when the intent carried an ap_ssid; it selects the cloud/socket route in
	 * submitConfig and shows the region spinner.
	 */
	private boolean hasApSsid;
	private boolean isIpcapConfig;
	private boolean passwordVisible;

	/**
	 * apSsid and apKey come from the intent; macSuffix is reduced to "_" plus the last four MAC
	 * characters; a non-empty changeWifi registers this activity in
	 * SettingActivity.openActivities.
	 */
	private String apSsid, apKey, macSuffix, changeWifi;
	/**
	 * Falls back to TW when the intent has no region; the spinner listener overwrites it.
	 */
	private String region = "TW";
	private String securityType = "WPA2";

	/**
	 * scanResults is the raw, signal-sorted scan; availableNetworks is the filtered list shown in
	 * the dialog and used for security lookups.
	 */
	private List<ScanResult> scanResults = new ArrayList<ScanResult>();
	private List<ScanResult> availableNetworks = new ArrayList<ScanResult>();

	private NiceSpinner regionSpinner;

	/**
	 * Runs on the main thread, so both the HTTP and socket callbacks report through it before
	 * touching views. A success message hides the spinner, restores the button and opens
	 * ConfigAPTipsActivity.
	 */
	private Handler uiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_SOCKET_RIGHT:
				sendConfigViaSocket();
				break;
			case MSG_SEND_RIGHT:
				loadingView.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
				VLockApplication.showToast(R.string.setting_successful);

				Intent intent = new Intent(MakeQrCodeActivity.this,
						ConfigAPTipsActivity.class);
				startActivity(intent);
				break;
			}
		};
	};

	private void initView() {
		loadingView = (ImageView) findViewById(R.id.loading_img);
		tipText = (TextView) findViewById(R.id.text_tip);
		tipText.setText(highlightText(
				getString(R.string.pleasecheckingthesettingsyourcellphone),
				getString(R.string.tipwifi), getResources().getColor(
						R.color.text_info_green)));
		submitButton = (TextView) findViewById(R.id.btn_setting);
		submitButton.setOnClickListener(this);
		smartConfigLayout = (RelativeLayout) findViewById(R.id.layout_smart_config);
		smartConfigLayout.setOnClickListener(this);
		// The smart-config option appears only when supported and not in ipcap mode, and is hidden
		// again while the phone is joined to a network whose SSID starts with "LOCK_".
		if (smartConfigSupported && !isIpcapConfig) {
			smartConfigLayout.setVisibility(View.VISIBLE);
			submitButton.setText(R.string.move_to_camera_setting);
			if (getConnectedSsid().startsWith("LOCK_")) {
				smartConfigLayout.setVisibility(View.GONE);
				submitButton.setText(R.string.manullysetting);
			}
		} else {
			smartConfigLayout.setVisibility(View.GONE);
			submitButton.setText(R.string.manullysetting);
		}

		headerText = (TextView) findViewById(R.id.headerText);
		headerText.setText(R.string.wifi_connect_title);
		settingsManager = AppSettings.getInstance();
		passwordInput = (EditText) findViewById(R.id.edit_pw);
		ssidInput = (EditText) findViewById(R.id.edit_ssid);
		// In ipcap mode the fields get different hints and the SSID is prefilled as "LOCK" plus
		// macSuffix and stays editable; otherwise the SSID box is not focusable and is filled only
		// from the current connection or the list dialog.
		if (isIpcapConfig) {
			passwordInput.setHint(R.string.ipcap_setting_hint);
			ssidInput.setHint(R.string.ipcap_setting_hint2);
		}
		wifiListButton = (ImageView) findViewById(R.id.file_choose_image);
		passwordToggle = (ImageView) findViewById(R.id.password_toggle);

		securityIcon = (ImageView) findViewById(R.id.encrypt_check_image);
		ImageView closeButton = (ImageView) findViewById(R.id.close_img);
		encryptToggleLayout = (LinearLayout) findViewById(R.id.encrypt_switch_layout);
		scrollView = (ScrollView) findViewById(R.id.setting_layout);

		encryptToggleLayout.setOnClickListener(this);
		wifiListButton.setOnClickListener(this);
		passwordToggle.setOnClickListener(this);
		passwordInput.setOnTouchListener(this);
		ssidInput.setOnTouchListener(this);

		if (isIpcapConfig) {
			ssidInput.setText("LOCK" + macSuffix);
			ssidInput.setSelection(ssidInput.getText().length());
			wifiListButton.setVisibility(View.GONE);
			tipText.setText(getString(R.string.tip_host_setting));
		} else {
			ssidInput.setFocusable(false);
		}

		findViewById(R.id.headerBack).setOnClickListener(this);
		// The check icon mirrors the remember-password setting that submitConfig reads when
		// deciding whether to store the password.
		if (settingsManager.isRememberPassword(this)) {
			securityIcon.setImageResource(R.drawable.btn_toggle_on);
		} else {
			securityIcon.setImageResource(R.drawable.btn_check_off);
		}
		setupRegionSpinner();

		// getConnectedSsid also sets securityType from availableNetworks, so this depends on
		// onCreate having refreshed the list before initView runs.
		if (!isIpcapConfig) {
			String connectedSsid = getConnectedSsid();
			ssidInput.setText(connectedSsid);
			if (!connectedSsid.isEmpty()) {
				loadSavedPassword();
			}
		}
		// The text watcher is attached last and only in ipcap mode, so the programmatic setText
		// calls above do not trigger a security lookup.
		if (isIpcapConfig)
			ssidInput.addTextChangedListener(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(final CloudEvent event) {
		if (event == null) {
			return;
		}

		// Event types 14 and 22 close this screen; every other type is ignored.
		switch (event.getType()) {
		case 14:
		case 22:
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_setting:
			submitConfig();
			break;
		case R.id.encrypt_switch_layout:
			if (settingsManager.isRememberPassword(this)) {
				settingsManager.setRememberPassword(this, false);
				securityIcon.setImageResource(R.drawable.btn_check_off);
			} else {
				settingsManager.setRememberPassword(this, true);
				securityIcon.setImageResource(R.drawable.btn_toggle_on);
			}
			break;
		case R.id.layout_smart_config:
			startSmartConfig();
			break;
		case R.id.headerBack:
			finish();
			break;
		case R.id.password_toggle:
			// Flips between masked and plain text, then moves the cursor to the end, because
			// changing the transformation method resets the selection.
			if (passwordVisible) {
				passwordToggle.setImageResource(R.drawable.password_visible);
				passwordInput
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
			} else {
				passwordToggle.setImageResource(R.drawable.password_invisible);
				passwordInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
			}
			passwordVisible = !passwordVisible;
			passwordInput.setSelection(passwordInput.getText().toString()
					.length());
			break;
		case R.id.file_choose_image:
			showWifiListDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_makeqrcode);
		// Must run before initView and the permission branch, since both read hasApSsid,
		// isIpcapConfig, macSuffix and region.
		readIntentExtras();
		EventBus.getDefault().register(this);

		boolean hasLocationPermission = PasswordUtils.isPermissionGranted(this,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Log.d(TAG, "access coarse location permission:"
				+ hasLocationPermission);
		// Without coarse location the scan is deferred to requestLocationPermission's callback;
		// until then wifiManager stays null and refreshWifiList returns early.
		if (!hasLocationPermission) {
			requestLocationPermission(new String[] { Manifest.permission.ACCESS_FINE_LOCATION });
			SnackBarUtil.showSnackBar(this, R.string.permission_error_title,
					R.string.open_coarse_location_permission_tips);
		} else {
			wifiManager = (WifiManager) getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			refreshWifiList();
			wifiManager.startScan();
		}
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Removes every reference to this activity from the shared list; the i-- keeps the index
		// on the element that slid into the removed slot.
		if (!TextUtils.isEmpty(changeWifi)) {
			for (int i = 0; i < SettingActivity.openActivities.size(); i++) {
				if (SettingActivity.openActivities.get(i) == this) {
					SettingActivity.openActivities.remove(i);
					i--;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().getDecorView().addOnLayoutChangeListener(
				new View.OnLayoutChangeListener() {
					@Override
					public void onLayoutChange(View v, int left, int top,
							int right, int bottom, int oldLeft, int oldTop,
							int oldRight, int oldBottom) {
						Rect r = new Rect();
						getWindow().getDecorView()
								.getWindowVisibleDisplayFrame(r);
						// When the visible frame reaches the view's bottom (no keyboard), the view
						// scrolls to the top. Otherwise it scrolls to the bottom so the inputs sit
						// above the keyboard. For example, bottom 1920 with a visible bottom of
						// 1100 gives 820, which is above 0, so it scrolls down. Focus is then
						// restored to the password box if it was last touched.
						if (bottom != 0 && oldBottom != 0
								&& bottom - r.bottom <= 0) {
							scrollView.fullScroll(ScrollView.FOCUS_UP);
						} else {
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
						if (passwordFocused) {
							passwordInput.requestFocus();
						}
					}
				});
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Each scan entry whose SSID differs resets securityType to UNKNOWN and clears the 5G
		// flag. A match sets the real type and stops, so text matching no network leaves
		// securityType as UNKNOWN.
		if (scanResults == null || scanResults.size() == 0) {
			return;
		} else {
			for (int i = 0; i < scanResults.size(); i++) {
				String SSID = scanResults.get(i).SSID;
				String capabilities = scanResults.get(i).capabilities;
				int frequency = scanResults.get(i).frequency;
				if (s.toString().equals(SSID)) {
					detectSecurityType(capabilities);
					if (frequency >= 4900) {
						VLockApplication.showToast(R.string.NOT_SUPPORTED_5G);
						unsupported5G = true;
						break;
					} else {
						unsupported5G = false;
						break;
					}
				} else {
					securityType = "UNKNOWN";
					unsupported5G = false;
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.edit_pw:
			passwordFocused = true;
			break;
		case R.id.edit_ssid:
			passwordFocused = false;
			break;
		default:
			break;
		}
		// Returning false lets the EditText still handle the touch normally.
		return false;
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Only activities registered through change_wifi refresh the shared last-interaction time.
		if (!TextUtils.isEmpty(changeWifi)) {
			for (int i = 0; i < SettingActivity.openActivities.size(); i++) {
				if (SettingActivity.openActivities.get(i) == this) {
					SettingActivity.lastInteractTime = System
							.currentTimeMillis();
					Log.d(TAG, "## onUserInteraction, sLastInteract >> "
							+ SettingActivity.lastInteractTime);
				}
			}
		}
	}

	private String getConnectedSsid() {
		String result = "";
		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// Returns "" when the SSID is null, reported as "<unknown ssid>", on API levels below 21,
		// or on 5 GHz (4900 MHz and up). Otherwise it strips the surrounding quotes Android adds
		// and, as a side effect, sets securityType from the matching entry in availableNetworks.
		result = info.getSSID();

		if (result == null) {
			return "";
		}

		if (!result.equals("<unknown ssid>") && Build.VERSION.SDK_INT >= 21) {
			if (info.getFrequency() < 4900) {
				if (Build.VERSION.SDK_INT >= 17) {
					if (result.startsWith("\"") && result.endsWith("\"")) {
						result = result.substring(1, result.length() - 1);
					}
				}
				for (int i = 0; i < availableNetworks.size(); i++) {
					String SSID = availableNetworks.get(i).SSID;
					if (result.equals(SSID)) {
						detectSecurityType(availableNetworks.get(i).capabilities);
					}
				}
				return result;
			} else {
				Log.e(TAG, "Connected wifi is 5G type, not supported so far");
			}
		}
		return "";
	}

	private void refreshWifiList() {
		if (wifiManager == null) {
			return;
		}
		// Results are sorted strongest signal first, because level is a negative dBm value and rhs
		// minus lhs places the higher level earlier.
		scanResults = wifiManager.getScanResults();

		if (scanResults.size() == 0) {
			return;
		}

		Collections.sort(scanResults, new Comparator<ScanResult>() {
			@Override
			public int compare(ScanResult lhs, ScanResult rhs) {
				return (rhs.level - lhs.level);
			}
		});
		for (int i = 0; i < scanResults.size(); i++) {
			ScanResult result = scanResults.get(i);
			// Keeps only named networks below 4900 MHz. The device's own AP SSID is left out when
			// one was given. The inner loop checks every entry but the last and removes the last
			// entry when its SSID appears earlier, so repeat SSIDs collapse to the strongest one.
			if (result.frequency < 4900 && !result.SSID.equals("")) {
				if (!result.SSID.equals(apSsid) || !hasApSsid) {
					availableNetworks.add(result);
				}
				for (int j = 0; j < availableNetworks.size() - 1; j++) {
					if (result.SSID.equals(availableNetworks.get(j).SSID)) {
						availableNetworks
								.remove(availableNetworks.size() - 1);
					}
				}
			}
		}

		// Clears the list entirely when Wi-Fi is switched off.
		if (!wifiManager.isWifiEnabled()) {
			availableNetworks.clear();
		}
	}

	private void readIntentExtras() {
		apSsid = getIntent().getStringExtra("ap_ssid");
		apKey = getIntent().getStringExtra("ap_key");
		if (apSsid != null) {
			hasApSsid = true;
		}

		macSuffix = getIntent().getStringExtra("macaddr");
		// For example, "abcdef12" becomes "_EF12". Values of four characters or fewer, or a
		// missing value, give just "_".
		if (macSuffix != null && macSuffix.length() > 4) {
			macSuffix = "_"
					+ macSuffix.substring(macSuffix.length() - 4,
							macSuffix.length()).toUpperCase();
		} else {
			macSuffix = "_";
		}
		isIpcapConfig = getIntent().getBooleanExtra("isipcapconfig", false);
		region = getIntent().getStringExtra("ap_region");
		if (region == null || region.equals("")) {
			region = "TW";
		}
		changeWifi = getIntent().getStringExtra("change_wifi");
		if (!TextUtils.isEmpty(changeWifi)) {
			SettingActivity.openActivities.add(this);
		}
	}

	private void showWifiListDialog() {
		// This appends to availableNetworks without clearing it, and relies on the duplicate check
		// to keep entries unique. setResults is called after show().
		refreshWifiList();
		wifiListDialog = new WifiListDialog(this);
		wifiListDialog.show();
		wifiListDialog.setResults(availableNetworks);
		wifiListDialog
				.setListener(new WifiListDialog.OnWifiActionListener() {

					@Override
					public void onWifiSelected(int position, ScanResult result) {
						ssidInput.setText(result.SSID);
						detectSecurityType(result.capabilities);
						wifiListDialog.dismiss();
						ssidInput.setSelection(ssidInput.getText().toString()
								.length());
						// Picking a network fills the SSID, sets securityType from its
						// capabilities and loads any password stored for that SSID.
						loadSavedPassword();
					}

					@Override
					public void onRefresh() {
						// Cleared first, because refreshWifiList only appends.
						availableNetworks.clear();
						refreshWifiList();
						wifiListDialog.setResults(availableNetworks);
					}

					@Override
					public void onRetry() {
						// Forwards the AP credentials, device type, region and any change_wifi
						// value to OtherNetworkActivity.
						Intent intent = new Intent(MakeQrCodeActivity.this,
								OtherNetworkActivity.class);
						intent.putExtra("ap_ssid", apSsid);
						intent.putExtra("ap_key", apKey);
						intent.putExtra("device_type",
								getIntent().getIntExtra("device_type", 0));
						intent.putExtra("ap_region", region);
						if (!TextUtils.isEmpty(changeWifi)) {
							intent.putExtra("change_wifi", changeWifi);
						}
						startActivity(intent);
						wifiListDialog.dismiss();
					}
				});
	}

	private void submitConfig() {
		String wifiSsid = ssidInput.getText().toString();
		String wifiPassword = passwordInput.getText().toString();
		if (!validateInput(wifiSsid, wifiPassword)) {
			return;
		}
		// The password is saved or removed under "SSID-" plus the SSID right after dispatch,
		// whatever the later outcome of the send; commit writes it synchronously.
		if (hasApSsid) {
			sendConfigToCloud(wifiSsid, wifiPassword);
		} else {
			launchQrCode(wifiSsid, wifiPassword);
		}
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(this).edit();
		if (settingsManager.isRememberPassword(this)) {
			editor.putString("SSID-" + wifiSsid, wifiPassword);
		} else {
			editor.remove("SSID-" + wifiSsid);
		}
		editor.commit();
	}

	private void setupRegionSpinner() {
		regionSpinner = (NiceSpinner) findViewById(R.id.spinner_region);
		if (hasApSsid) {
			regionSpinner.setVisibility(View.VISIBLE);
		} else {
			regionSpinner.setVisibility(View.GONE);
		}
		final LinkedList<String> regions = new LinkedList<>(Arrays.asList("US",
				"EU", "JP", "TW", "CN"));
		regionSpinner.attachDataSource(regions);
		// Indexes follow the order of the regions list. A region outside the list leaves the
		// spinner's default selection, while the region field keeps the intent's value until the
		// user picks one.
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
		default:
			break;
		}
		regionSpinner.b();
		regionSpinner.c();
		regionSpinner.d();
		regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Reads from the same list the spinner displays, so position maps straight to a
				// region code.
				region = regions.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	private void startSmartConfig() {
		String wifiSsid = ssidInput.getText().toString();
		String wifiPassword = passwordInput.getText().toString();
		if (!validateInput(wifiSsid, wifiPassword)) {
			return;
		}
		launchSmartConfigQrCode(wifiSsid, wifiPassword);
	}

	/**
	 * Connects to the gateway on port 8686 and sends the config as a comma-led fragment. A status
	 * of 1 shows a failure toast on the UI thread. The first reply posts the success message and
	 * detaches the status listener.
	 */
	private void sendConfigViaSocket() {
		tcpSocket = new TCPSocket(new TCPSocket.Listener() {

			@Override
			public void onSocketMessage(String message) {
				Log.d(TAG, "onSocketMessage: ___" + message);
			}

			@Override
			public void onSocketStatus(final int status, String info) {
				Log.d(TAG, "onSocketStatus: " + status);
				if (status == 1) {
					runOnUiThread(new Runnable() {
						public void run() {
							loadingView.setVisibility(View.GONE);
							submitButton.setVisibility(View.VISIBLE);
							VLockApplication.showToast(R.string.setting_failed);
						};
					});
				}
			}
		});

		WifiManager wifiManager = (WifiManager) getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		tcpSocket.connectGetway(wifiManager, 8686);

		String ssid = ssidInput.getText().toString();
		String stationKey = passwordInput.getText().toString();

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(MakeQrCodeActivity.this);
		String userid = settings.getString("userid", "");

		// Subtracts 1000000000 from the stored user id, so "1000000123" gives uuid 123.
		final int uuid = Integer.parseInt(userid) - 1000000000;
		// String values go through JSONObject.quote so quotes and backslashes are escaped; region
		// is inserted inside literal quotes.
		String message = "\"apssid\":" + JSONObject.quote(apSsid) + " ,\"apkey\":" + JSONObject.quote(apKey)
				+ " ,\"stationssid\":" + JSONObject.quote(ssid) + ", \"stationkey\":"
				+ JSONObject.quote(stationKey) + ",\"region\":\"" + region + "\",\"uuid\":" + uuid;

		tcpSocket.sendCommand("setconfig", ", " + message,
				new TCPSocket.SocketCallBack() {

					@Override
					public void onSocketMessage(String message) {
						Log.d(TAG, "onSocketMessage: " + message);
						uiHandler.sendEmptyMessage(MSG_SEND_RIGHT);
						tcpSocket.setListener(null);
					}
				});
	}

	/**
	 * The parameter apKey holds the station password and hides the field. The JSON therefore takes
	 * apkey from this.apKey and stationkey from the parameter. Region is not sent on this route,
	 * unlike the socket route.
	 */
	private void sendConfigToCloud(String ssid, String apKey) {
		loadingView.setVisibility(View.VISIBLE);
		submitButton.setVisibility(View.GONE);

		JSONObject object = new JSONObject();
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(MakeQrCodeActivity.this);
			String userid = settings.getString("userid", "");
			int uuid = Integer.parseInt(userid) - 1000000000;

			object.put("func", "setconfig");
			object.put("apssid", apSsid);
			object.put("apkey", this.apKey);
			object.put("stationssid", ssid);
			object.put("stationkey", apKey);
			object.put("uuid", uuid);

			HttpManager.getInstance().postConfig(object.toString(),
					new HttpManager.ResponseCallback() {

						@Override
						public void onFailure() {
							// An HTTP failure falls back to pushing the config over the TCP
							// socket.
							uiHandler.sendEmptyMessage(MSG_SOCKET_RIGHT);
						}

						@Override
						public void onResponse(String result) {
							Log.d(TAG, "onResponse: " + result);
							// Any HTTP response counts as success; the response is attached to the
							// message, but the handler does not read it.
							Message msg = new Message();
							Bundle b = new Bundle();
							b.putString("response", result);
							msg.what = MSG_SEND_RIGHT;
							msg.setData(b);
							uiHandler.sendMessage(msg);
						}
					});

		} catch (JSONException e) {
		}
	}

	private void requestLocationPermission(String... permission) {
		RxPermissions rxPermissions = new RxPermissions(this);
		rxPermissions.request(permission).subscribe(new Consumer<Boolean>() {
			@Override
			public void accept(@NonNull Boolean granted) throws Exception {
				if (granted) {
					wifiManager = (WifiManager) getApplicationContext()
							.getSystemService(Context.WIFI_SERVICE);
					refreshWifiList();
					wifiManager.startScan();
				} else {
					VLockApplication.showToast(R.string.open_coarse_location_permission_denied);
				}
			}
		});
	}

	private Spannable highlightText(String text, String highlight,
			int foregroundColor) {
		Spannable spannable2 = new SpannableString(text);
		// Colours the first occurrence of highlight, then whitens the first occurrence of the
		// password string if it is present.
		int start = text.indexOf(highlight);
		spannable2
				.setSpan(new ForegroundColorSpan(foregroundColor), start, start
						+ highlight.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		int startPassword = text.indexOf(getString(R.string.password));
		if (startPassword != -1) {
			spannable2.setSpan(new ForegroundColorSpan(Color.WHITE),
					startPassword,
					startPassword + getString(R.string.password).length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable2;
	}

	private void launchQrCode(String wifiSsid, String wifiPassword) {
		Intent intent = new Intent(this, QrCodeActivity.class);
		intent.putExtra("apname", wifiSsid);
		intent.putExtra("apcode", wifiPassword);
		intent.putExtra("secret_type", securityType);
		intent.putExtra("device_type",
				getIntent().getIntExtra("device_type", 0));
		intent.putExtra("isipcapconfig", isIpcapConfig);
		String userid = PreferenceManager.getDefaultSharedPreferences(MakeQrCodeActivity.this).getString("userid", "");
		if(userid == null){
			return;
		}
		// With a change_wifi value the settings go to CloudUtil instead of opening QrCodeActivity,
		// even though the intent has already been built.
		if (!TextUtils.isEmpty(changeWifi)) {
			CloudUtil.getInstance().wifiSetting(changeWifi, wifiSsid,
					wifiPassword, securityType);
		} else {
			startActivity(intent);
		}
	}

	private void loadSavedPassword() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(MakeQrCodeActivity.this);
		String password = preferences.getString(
				"SSID-" + ssidInput.getText().toString(), null);
		// Clears the field when nothing is stored, so a password from a previously chosen network
		// does not carry over.
		if (password != null) {
			passwordInput.setText(password);
		} else {
			passwordInput.setText("");
		}
	}

	private void detectSecurityType(String capabilities) {
		// WPA2 takes precedence over WPA, and WEP is chosen only when no WPA tag exists. For
		// example, "[WPA2-PSK-CCMP][ESS]" gives WPA2, and capabilities with neither tag give NONE.
		securityType = "NONE";
		if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
			securityType = "WPA";
			if (capabilities.contains("WPA2") || capabilities.contains("wpa2")) {
				securityType = "WPA2";
			}
		} else if (capabilities.contains("WEP") || capabilities.contains("wep")) {
			securityType = "WEP";
		}
	}

	private boolean validateInput(String wifiSsid, String wifiPassword) {
		if (TextUtils.isEmpty(wifiSsid)) {
			VLockApplication.showToast(R.string.input_wifi_info_please);
			return false;
		} else if (wifiPassword.length() < 8 && isIpcapConfig) {
			VLockApplication.showToast(R.string.input_pw_less_8char);
			return false;
		} else if (((securityType.equalsIgnoreCase("WPA") || securityType
				.equalsIgnoreCase("WPA2")) && wifiPassword.length() < 8)) {
			VLockApplication.showToast(R.string.input_pw_less_8char);
			return false;
		} else if (((securityType.equalsIgnoreCase("WPA") || securityType
				.equalsIgnoreCase("WPA2")) && wifiPassword.length() > 63)) {
			VLockApplication.showToast(R.string.input_pw_max_63char);
			return false;
		}
		return true;
	}

	private void launchSmartConfigQrCode(String wifiSsid, String wifiPassword) {
		Intent intent = new Intent(this, QrCodeActivity.class);
		intent.putExtra("apname", wifiSsid);
		intent.putExtra("apcode", wifiPassword);
		intent.putExtra("secret_type", securityType);
		intent.putExtra("device_type",
				getIntent().getIntExtra("device_type", 0));
		intent.putExtra("isipcapconfig", isIpcapConfig);
		// Same extras as launchQrCode plus the SMTCN flag; this path always opens QrCodeActivity,
		// even when change_wifi is set.
		intent.putExtra("SMTCN", true);
		startActivity(intent);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
}
