/*
 * Puts a device on a Wi-Fi network by one of two paths: it shows a QR code that holds the network
 * name, the password and a user id, or it sends them through a native smart-connection library.
 * onCreate reads the intent extras, sets up the views and the countdown, registers for cloud
 * events, and then takes one path. In legacy IP-camera mode, a delayed message starts
 * WifiConnectTask to join the given access point, and the handler then checks the connection every
 * few seconds and re-adds the stored configuration while the phone is off that network. A type-14
 * cloud event with bondtype 1 closes the screen, and it may open the password screen first.
 */
package com.privaria.camera.qrcode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediatek.demo.smartconnection.JniLoader;
import com.belrolix.zxing.scan.encode.QrCodeEncoder;
import com.privaria.R;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudEvent;
import com.privaria.lock.ChangePasswordActivity;
import com.privaria.utils.WifiHelper;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class QrCodeActivity extends QrBaseActivity {

    private static final String TAG = "VEyes_QrCodeActivity";

    private ImageView qrCodeView;
    private TextView tipsView;
    private TextView statusView;
    private TextView countdownView;

    /**
     * Counts countdown ticks; the label shows 60 minus this value.
     */
    private int elapsedSeconds;
    private CountDownTimer countDownTimer;

    private TextView wifiSettingsView;

    private String apSsid;
    private String apPassword;
    private String secretType;
    private int deviceType = 0;
    /**
     * Set from the "isipcapconfig" extra. It selects the JSON QR format and, together with
     * legacyMode, the automatic Wi-Fi join.
     */
    private boolean isIpCapConfig;
    /**
     * This is static, so every instance shares it and it keeps its value between screens; this
     * file reads it but never assigns it.
     */
    public static boolean legacyMode;

    private WifiManager wifiManager;
    private WifiConnectTask connectTask = null;
    /**
     * Holds the configuration that WifiConnectTask last added. Message 100 compares its SSID with
     * the current connection and re-adds it.
     */
    private WifiConfiguration wifiConfig;

    // UI Handler which process UI messages
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Message 100 checks the connection and re-applies wifiConfig, message 101 starts a
            // new WifiConnectTask, and message 102 stops the native smart connection.
            switch (msg.what)
            {
                case 100: //0x64
                    // Pending copies are cleared so that only one check is queued. Each retry
                    // below posts it again after 3000 ms, so the check repeats while the phone is
                    // not associated or is associated with a different SSID.
                    handler.removeMessages(100);
                    WifiInfo info = wifiManager.getConnectionInfo();
                    Log.d("VEyes_QrCodeActivity", "## MSG_CONNECTED_AP info:" + info);

                    if (info != null && info.getSupplicantState() == SupplicantState.COMPLETED)
                    {
                        // The phone is connected, but to another network. That network is dropped,
                        // and wifiConfig is re-added and enabled with the flag that disables all
                        // other networks; the change is then saved, the phone reconnects, and the
                        // check runs again 3 s later.
                        if (wifiConfig != null && !wifiConfig.SSID.equals(info.getSSID()))
                        {
                            wifiManager.disableNetwork(info.getNetworkId());
                            wifiManager.removeNetwork(info.getNetworkId());

                            int enablid = wifiManager.addNetwork(wifiConfig);
                            Log.d("VEyes_QrCodeActivity", "retry enable netid:" + enablid);
                            wifiManager.enableNetwork(enablid, true);
                            wifiManager.saveConfiguration();
                            wifiManager.reconnect();
                            handler.sendEmptyMessageDelayed(100, 3000L);
                        }
                    } else {
                        // The phone has not finished associating, so the same drop, re-add and
                        // reconnect sequence runs on the network id the supplicant reports.
                        wifiManager.disableNetwork(info.getNetworkId());
                        wifiManager.removeNetwork(info.getNetworkId());

                        int enablid = wifiManager.addNetwork(wifiConfig);
                        Log.d("VEyes_QrCodeActivity", "retry enable netid:" + enablid);
                        wifiManager.enableNetwork(enablid, true);
                        wifiManager.saveConfiguration();
                        wifiManager.reconnect();
                        handler.sendEmptyMessageDelayed(100, 3000L);
                    }
                    break;
                case 101: //0x65
                    handler.removeMessages(101);

                    // Any earlier task is cancelled before a new one starts with the current
                    // access-point credentials and the WPA cipher.
                    if (connectTask != null) {
                        connectTask.cancel(true);
                        connectTask = null;
                    }
                    connectTask = new QrCodeActivity.WifiConnectTask(apSsid, apPassword, WifiHelper.WifiCipher.WIFICIPHER_WPA);
                    connectTask.execute();
                    // The first check runs 5 s after the task starts, which gives it time to add
                    // and enable the network; later checks repeat every 3 s.
                    handler.removeMessages(100);
                    handler.sendEmptyMessageDelayed(100, 5000L);
                    break;
                case 102:
                    // jniLoader is set only on the smart-connection path in onCreate, so on the QR
                    // path this message does nothing.
                    if( jniLoader != null)
                    {
                        int iRet= jniLoader.StopSmartConnection();
//判断函数是否执行成功
                        if(iRet!=0)
                        {
                            Log.e("SmartConnection", "Stop failed : " + iRet);
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Wires the tips link and the Wi-Fi settings link, then picks a status layout. A non-legacy
     * IP-camera setup hides the countdown and offers the system Wi-Fi settings; every other case
     * starts a 60 s timer that closes the screen with a timeout toast. Smart-connection mode then
     * overrides the status text and hides the tips link. This must run after parseIntent, because
     * it reads the flags that parseIntent sets.
     */
    private void initView() {
        qrCodeView = (ImageView) findViewById(R.id.qrcode_iv);
        statusView = (TextView)findViewById(R.id.status);
        tipsView = (TextView) findViewById(R.id.scan_tips_tv);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(QrCodeActivity.this, ScanTipsActivity.class);
                // The extra is always set here, so the tips screen's own default of 1 never
                // applies; a type of 0 leaves that screen's picture unchanged.
                intent.putExtra("device_type", getIntent().getIntExtra("device_type", 0));
                startActivity(intent);
            }
        });

        countdownView = (TextView) findViewById(R.id.count_down_tv);
        wifiSettingsView = (TextView) findViewById(R.id.wifi_settings_tv);
        wifiSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        if (isIpCapConfig && !legacyMode) {
            countdownView.setVisibility(View.GONE);
            wifiSettingsView.setVisibility(View.VISIBLE);
            statusView.setText(R.string.scan_qrcd_tips_status3);
        }
        else {
            // The timer runs for 60000 ms with 1000 ms ticks. onFinish shows the toast and closes
            // the screen unless a bond event or onDestroy cancels the timer first.
            countDownTimer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // On the first tick elapsedSeconds is 0, so the label reads 60; after ten
                    // ticks it reads 50.
                    countdownView.setText(String.format(getString(R.string.scan_count_countdown), String.valueOf(60 - elapsedSeconds)));

                    elapsedSeconds++;
                }

                @Override
                public void onFinish() {
                    VLockApplication.showToast(R.string.qrcode_scan_timeout_tips);
                    finish();
                }
            };

            countDownTimer.start();

            if (legacyMode)
                statusView.setText(R.string.scan_qrcd_tips_status4);
        }

        // This check runs last, so the smart-connection text replaces any status text set above.
        if (smartConnection)
        {
            statusView.setText(R.string.scan_qrcd_smart_connection);
            tipsView.setVisibility(View.GONE);
        }

    }

    private WifiHelper wifiHelper;
    /**
     * Handle to the native smart-connection library. It is created only in onCreate's
     * smart-connection branch and stays null otherwise; onDestroy and message 102 check for that.
     */
    private JniLoader jniLoader;
    /**
     * Set from the "SMTCN" extra. It chooses the native broadcast instead of a QR code.
     */
    private boolean smartConnection;

    /**
     * Joins the given network off the main thread. It first disables every saved network, then
     * either re-adds the saved profile for the SSID with the new password or creates a new
     * profile, and enables that profile on its own. The configuration it adds is stored in
     * wifiConfig for the handler's checks, and the task's result is the return value of
     * enableNetwork.
     */
    class WifiConnectTask extends AsyncTask<Void, Void, Boolean> {
        private String ssid;
        private String password;
        private WifiHelper.WifiCipher cipher;
        /**
         * Holds the saved profile found for the SSID through WifiHelper, or null when the SSID has
         * none.
         */
        WifiConfiguration existingConfig;

        public WifiConnectTask(String ssid, String pass, WifiHelper.WifiCipher cipher) {
            this.ssid = ssid;
            this.password = pass;
            this.cipher = cipher;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<WifiConfiguration> existingConfigs = wifiManager
                    .getConfiguredNetworks();

            // Disabling every saved network first stops the phone from rejoining another known
            // network while the target network is set up.
            for (WifiConfiguration existingConfig1 : existingConfigs)
            {
                Log.d(TAG, "ready to disableNetwork id:" + existingConfig1.networkId + " for name:" + existingConfig1.SSID);
                wifiManager.disableNetwork(existingConfig1.networkId);
            }

            existingConfig = wifiHelper.getExistingConfig(ssid);
            if (existingConfig != null) {
                Log.d(TAG, "ready to remove  netid:" + existingConfig.networkId);
                // The old profile is removed and added again with the new key. addNetwork assigns
                // a new id, which is written back before the network is enabled.
                wifiManager.removeNetwork(existingConfig.networkId);
                // WifiConfiguration expects a WPA text passphrase wrapped in double quotes.
                existingConfig.preSharedKey = ("\"" +password + "\"");

                int updateid = wifiManager.addNetwork(existingConfig);
                existingConfig.networkId = updateid;
                wifiConfig = existingConfig;
                Log.d(TAG, "update  netid result:" + updateid);
            }

            // This branch does not save the configuration or reconnect; the handler's retry does
            // both if the phone has not joined.
            if (existingConfig != null) {
                Log.d(TAG, ssid + " configured, ready to enable id:" + existingConfig.networkId);
                boolean result = wifiManager.enableNetwork(existingConfig.networkId, true);
                Log.d(TAG, "result=" + result);
                return result;
            } else {
                Log.d(TAG, ssid + " no config before");

                // When the SSID has no saved profile, a new one is built. A null result ends the
                // task with false.
                WifiConfiguration authConfig = wifiHelper.createWifiConfig(ssid, password, cipher);
                wifiConfig = authConfig;
                if (authConfig == null) {
                    Log.e(TAG, "wifiConfig is null!");
                    return false;
                } else {
                    int enablid = wifiManager.addNetwork(authConfig);
                    Log.d(TAG, "ready to enable netid:" + enablid + ", for ssid:" + authConfig.SSID);
                    boolean enable = wifiManager.enableNetwork(enablid, true);
                    Log.d(TAG, "enableNetwork status enable=" + enable);
                    wifiManager.saveConfiguration();
                    wifiManager.reconnect();
                    return enable;
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The field is cleared so that message 101 and onDestroy do not cancel a finished
            // task.
            connectTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event != null && event.getType() == 14) {
            JSONObject json = event.getJso();
            String deviceId = json.optString("deviceid");
            int bondtype = json.optInt("bondtype");

            if (bondtype == 1) {
                if (countDownTimer != null)
                    countDownTimer.cancel();

                if (deviceType == 6) {
                    SharedPreferences deviceSharedPreferences = PreferenceManager.getDefaultSharedPreferences(QrCodeActivity.this);
                    try {
                        String deviceSupportTag = deviceSharedPreferences.getString("feature_only_camera", "");
                        // Membership is a substring test on the stored string, so id "12" counts
                        // as present in "123,456".
                        boolean bonded = deviceSupportTag.contains(deviceId);

                        boolean changeWifiFlag = deviceSharedPreferences.getBoolean("change_wifi_flag", false);

                        Log.d("VEyes_QrCodeActivity", "onlyCamera = " + bonded + ", changeWifi = " + changeWifiFlag);

                        if (!bonded && !changeWifiFlag) {
                            Intent intent = new Intent(QrCodeActivity.this, ChangePasswordActivity.class);
                            intent.putExtra("deviceid", deviceId);
                            intent.putExtra("deviceplat", "");
                            intent.putExtra("first", true);

                            String deviceSupport = deviceSharedPreferences.getString("allow_active_mode", "");
                            Log.d("VEyes_QrCodeActivity", "activeTag is " + deviceSupport + ", deviceId is " + deviceId);

                            // "allow_active_mode" is tested the same way, and the result is passed
                            // to the password screen as the "active" extra.
                            if (deviceSupport.contains(deviceId)) {
                                intent.putExtra("active", true);
                            } else {
                                intent.putExtra("active", false);
                            }
                            startActivity(intent);
                        }

                        SharedPreferences.Editor editor = deviceSharedPreferences.edit();
                        editor.putBoolean("change_wifi_flag", false);
                        // commit writes the cleared flag synchronously, before the screen closes.
                        editor.commit();
                    } catch (Exception e) {}
                }

                // This runs for every bondtype-1 event, whatever the device type.
                finish();
            }
        }
    }

    /**
     * Wi-Fi is switched on if it is off. parseIntent runs before initView, which depends on its
     * flags. The smart-connection path loads the library and initialises it, works out the user
     * id, starts the broadcast, and schedules a stop after 15 s. A nonzero code from the init or
     * start call is only logged, and the screen stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        // The screen stays on so the QR code remains visible while the device scans it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Context context = getApplicationContext();
        wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        wifiHelper = WifiHelper.getInstance(wifiManager);
        // Wi-Fi must be on for WifiConnectTask and the connection checks to manage networks.
        if (!wifiManager.isWifiEnabled())
            wifiManager.setWifiEnabled(true);

        parseIntent();
        initView();

        EventBus.getDefault().register(this);

        if (!smartConnection)
        {
            showQrCode();
        }
        else
        {
            qrCodeView.setImageResource(R.drawable.mtk_smart_connection);
            int iRet;
            Log.d("VEyes_QrCodeActivity", "Load Smart Connection Library Result start");
            Log.d("VEyes_QrCodeActivity", "Load Smart Connection Library Result " + JniLoader.loadLibrary());

            jniLoader = new JniLoader();
            // The version is "V", then the protocol version, a dot and the library version; it is
            // used only in the log.
            String sLibVer = "V" + jniLoader.GetProtoVersion() + "." + jniLoader.GetLibVersion();
            Log.d("SMC", "smc lib version: " + sLibVer);
            iRet = jniLoader.InitSmartConnection("YOUR_SMC_LICENSE_KEY",
                    null,
                    0,
                    0,
                    1);

//判断函数是否执行成功
            if(iRet!=0)
            {
                Log.e("SmartConnection", "Init failed : " + iRet);
                return;
            }

            // Stored user ids are offset by 1000000000; "1000000123" becomes "123". A non-numeric
            // value shows the QR error and closes the screen.
            String userId;
            try {
                userId = String.valueOf(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(this).
                        getString("userid", "")) - 1000000000);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                VLockApplication.showToast(R.string.qr_cd_create_err);
                finish();
                return;
            }
            // The SSID, the password and the shifted user id are passed to the native library.
            iRet = jniLoader.StartSmartConnection(apSsid, apPassword, userId);
            if(iRet!=0)
            {
                Log.e("SmartConnection", "Start failed : " + iRet);
                return;
            }

            // 10 s plus 5 s gives 15000 ms, after which message 102 stops the broadcast; onDestroy
            // stops it earlier if the screen closes first.
            handler.sendEmptyMessageDelayed(102, 10 * 1000 + 5 * 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        if (countDownTimer != null)
            countDownTimer.cancel();

        if (connectTask != null) {
            connectTask.cancel(true);
            connectTask = null;
        }

        // Removing messages 100 and 101 ends the retry loop, which would otherwise keep posting
        // itself.
        handler.removeMessages(101);
        handler.removeMessages(100);

        if (jniLoader!=null) {
            int iRet= jniLoader.StopSmartConnection();
            if(iRet!=0)
                Log.e("SMC", "Stop failed : " + iRet);
        }
    }

    /**
     * In smart-connection mode the inherited title is replaced each time the screen resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (smartConnection)
            titleView.setText(R.string.scan_qrcd_smart_connection_title);
    }


    /**
     * Copies the extras into fields. Missing strings stay null and device_type defaults to 0. In
     * legacy IP-camera mode it also posts message 101 for 5 s later, so the join task starts at 5
     * s and the first connection check runs at 10 s.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        apSsid = intent.getStringExtra("apname");
        apPassword = intent.getStringExtra("apcode");
        secretType = intent.getStringExtra("secret_type");
        deviceType = intent.getIntExtra("device_type", 0);
        isIpCapConfig = intent.getBooleanExtra("isipcapconfig", false);
        smartConnection = intent.getBooleanExtra("SMTCN", false);
        if (isIpCapConfig && legacyMode) {
            handler.sendEmptyMessageDelayed(101, 5 * 1000);
        }
    }

    @Override
    public void onNextClick() {
        // show scan result
        startActivity(new Intent(this, ScanResultActivity.class));
    }

    /**
     * Builds the QR content in one of two formats and draws it as a 350x350 bitmap. For IP cameras
     * the content is JSON with cmd "AP", name set to the SSID and key set to the password.
     * Otherwise it is five lines separated by newlines: the secret type, the SSID, the password,
     * the shifted user id and a fixed tag.
     */
    public void showQrCode() {

        String qrCode = "";
        try {

            if (isIpCapConfig) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cmd", "AP");
                jsonObject.put("name", apSsid);
                jsonObject.put("key", apPassword);
                qrCode = jsonObject.toString();
            }
            else {
                String spName = "userid";
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                String userId = sharedPreferences.getString(spName, "");
                // A stored "1000000042" gives 42. An empty or non-numeric value throws
                // NumberFormatException, which the handler below catches.
                int userIdInt = Integer.parseInt(userId) - 1000000000;
                qrCode = secretType + "\n" + apSsid + "\n" + apPassword + "\n" + String.valueOf(userIdInt) + "\n" + "sxys";


            }
        } catch (JSONException e) {
            e.printStackTrace();
            VLockApplication.showToast(R.string.qr_cd_create_err);
            finish();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            VLockApplication.showToast(R.string.qr_cd_create_err);
            finish();
        }

        Bitmap qrBmp = new QrCodeEncoder().createQrCode(qrCode, 350, 350, null);
        qrCodeView.setImageBitmap(qrBmp);
    }
}
