/*
 * Runs the settings screen for one cloud-connected device that the launching intent passes in. It
 * reads the device's state from relay replies and sends each user change back through the
 * CloudUtil singleton. onResume starts a 3-second MSG_REFRESH_INFO poll that requests device info
 * and a 5-second MSG_WAKEUP chain that keeps the device awake while the user is active. Replies
 * arrive as CloudEvent posts on the EventBus, and EventOnCloudSocketEvent uses them to fill the
 * switches, labels and index fields. The first device-info reply clears noSetting and calls
 * refreshDeviceInfo, which decides which sections show; most controls then send a command and
 * re-poll so that the next reply redraws them.
 */
package com.privaria.camera;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.suke.widget.SwitchButton;
import com.privaria.BaseActivity;
import com.privaria.VLockApplication;
import com.privaria.camera.qrcode.BondDeviceActivity;
import com.privaria.camera.qrcode.MakeQrCodeActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.database.DeviceBindingDao;
import com.privaria.fragment.ListPicker;
import com.privaria.fragment.TimeZonePicker;
import com.privaria.lock.FingerprintActivity;
import com.privaria.ota.FirmwareChecker;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.LogcatHelper;
import com.privaria.utils.PasswordUtils;
import com.privaria.widget.dialogs.CustomAlertBuilder;
import com.privaria.widget.dialogs.WifiListDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, TimeZonePicker.TimeZoneListener,
        ListPicker.ItemProvider, FirmwareChecker.Listener {
    private static final String TAG = "VEyes_SettingActivity";
    /**
     * Message codes for uiHandler: the device-info poll, the delayed online check, the wakeup
     * chain, the delayed close of the SD card dialog, and the result of the phone-side firmware
     * check.
     */
    private static final int MSG_REFRESH_INFO = 100;
    private static final int MSG_CHECK_ONLINE = 101;
    private static final int MSG_WAKEUP = 102;
    private static final int MSG_UMOUNT_OR_FORMAT_DIALOG_DISMISS = 103;
    private static final int MSG_QUERY_FW_FROM_PHONE = 104;

    /**
     * Time of the last user touch, device reply or keep-alive poll. It is static, so every
     * instance of this screen shares it. MSG_WAKEUP stops waking the device once this time is more
     * than 60 seconds old, and checkDeviceOnline uses a 33-second limit to decide on the timeout
     * toast.
     */
    public static long lastInteractTime;
    /**
     * Activities that close together with this screen when the poll gives up, when the device
     * turns out to be offline, or when a Wi-Fi change succeeds. The list is cleared after each
     * such pass so the same activity is not finished twice.
     */
    public static ArrayList<Activity> openActivities = new ArrayList<>();

    /**
     * Tap counters for the hidden debug views. A row opens its view on the seventh tap, because
     * the count must already be 6 when the check runs; the counter then resets to 0.
     */
    private int pushTokenTapCount;
    private int hwModuleTapCount;
    private int logcatTapCount;
    private int deviceIdTapCount;
    /**
     * List picker fragment shared by every option list. Its type number, set in showOptionPicker,
     * decides which items, title, preselection and command apply.
     */
    private ListPicker listPicker;
    private TextView pirDescriptionView;
    private TextView settingsTitleView;
    private SwitchButton zoneAutoSwitch;
    private SwitchButton audioSwitch;
    private SwitchButton ledRedSwitch;
    private SwitchButton ledGreenSwitch;
    private SwitchButton apNonSuspendSwitch;
    private SwitchButton panoDayRecordSwitch;
    private SwitchButton p2pSwitch;
    private SwitchButton workModeSwitch;
    private SwitchButton tamperSwitch;
    private SwitchButton openPushSwitch;
    private SwitchButton openPushShotSwitch;
    private SwitchButton wifiDisconnectSwitch;
    private SwitchButton facePirSwitch;
    private RelativeLayout ossLineRow;
    private RelativeLayout pirValueRow;
    private RelativeLayout pirPeriodRow;
    private RelativeLayout alarmDurationRow;
    private RelativeLayout irThresholdRow;
    private RelativeLayout sirenRow;
    private RelativeLayout timeZoneRow;
    private RelativeLayout passiveModeRow;
    private RelativeLayout languageRow;
    private RelativeLayout languageAltRow;
    private RelativeLayout languageVolumeRow;
    private RelativeLayout apRow;
    private RelativeLayout apStationRow;
    private RelativeLayout languageItemRow;
    private RelativeLayout dingDongRow;
    private RelativeLayout lockRow;
    private RelativeLayout doorbellRow;
    private RelativeLayout lockIntervalRow;
    private RelativeLayout pirIntervalRow;
    private RelativeLayout facePirRow;
    private RelativeLayout lockSettingsRow;
    private LinearLayout apBoxRow1;
    private LinearLayout apBoxRow2;
    private LinearLayout apBoxRow3;
    private LinearLayout wifiClientsList;
    private ImageView stationIcon;
    private TextView ossLineValueView;
    private TextView pirValueView;
    private TextView pirIntervalView;
    private TextView alarmDurationView;
    private TextView sirenView;
    private TextView irThresholdView;
    private TextView languageView;
    private TextView languageSummaryView;
    private TextView languageVolumeView;
    private TextView lockIntervalView;
    private TextView pirPeriodView;
    private TextView batteryView;
    private TextView dingDongView;
    private TextView batteryViewAlt;
    private View ossRow;
    private View infoSection;
    private View advancedSection;
    private View cameraSection;
    private View sdSection;
    private View networkSection;
    private View moreRow;
    private View formatSdRow;
    private View unmountSdRow;
    private View batteryRow;
    private View dividerView;
    private View upgradeRow;
    private View wokeModeRow;
    private ProgressBar progressBar;
    private View hwModuleRow;
    private View logcatRow;
    private View lockVersionRow;
    private ListView clientListView;
    private TextView stationNameView;
    private TextView stationInfoView;
    private TextView apSsidView;
    private TextView apKeyView;
    private TextView languageDetailView;
    private ImageView signalIcon2;
    /**
     * Countdown that slowly advances the progress bar during each poll. It is created on the first
     * poll and reused until showProgress(false) cancels it and sets it to null.
     */
    private CountDownTimer progressTimer;
    private SeekBar audioSeek;
    private SeekBar dingDongSeek;
    private TextView audioLevelView;
    /**
     * Adapter over wifiClients for the list of clients connected to the device's access point.
     */
    private StringListAdapter wifiClientAdapter;
    private ImageView rssiIcon;
    private Button fwUpgradeButton;
    private Button otaUpdateButton;
    /**
     * Download links, version code and changelog from the phone-side firmware check. They are
     * handed to FWUpgradeActivity as extras when the upgrade button is tapped.
     */
    private String newFirmwareUrl;
    private String newFirmwareUrl2;
    /**
     * Firmware string built by refreshDeviceInfo, for example "1.8.5", and passed to the upgrade
     * screen as the current version.
     */
    private String currentVersion;
    private String firmwareChangelog;
    private int newVersionCode;
    private ImageView saveProgressIcon;
    private TextView saveButton;
    private TextView bindDeviceText;
    private TextView wifiQrText;
    private TextView rssiText;
    private RelativeLayout batteryRow2;
    private RelativeLayout regionRow;
    private TextView regionValueView;
    private RelativeLayout cloudStorageRow;
    /**
     * Context for the passive-mode tip dialog, set to this activity in onCreate.
     */
    private Context dialogContext;
    /**
     * The device being configured, read from the intent in onCreate before initView uses it.
     * Device-list events replace it with the received object but keep the old status.
     */
    private CloudDeviceInfo cloudDevice;
    /**
     * Current face PIR switch state as this screen tracks it. It is flipped by the switch listener
     * and reset from the status field of each device-info reply.
     */
    private boolean facePirToggled;
    /**
     * Set in initView when the stored feature_only_camera string contains this device id. Each
     * later device-info reply then calls hideFeatureViews to hide the lock-related rows.
     */
    private boolean onlyCamera;
    private View animatedPanel;
    private View nicknamePanel;
    private View passwordPanel;
    private View listPickerPanel;
    private Button refreshButton;
    private EditText nicknameInput;
    private EditText passwordInput;
    private TextView deviceNameView;
    private TextView firmwareView;
    private TextView serialView;
    private TextView moduleView;
    private TextView mcuVersionView;
    private TextView lockVersionView;
    private TextView wifiNameView;
    private ImageView backIcon;
    private TextView panelTitleView;
    private TextView timeZoneView;
    private TimeZonePicker timeZonePicker;
    private RelativeLayout deviceIdRow;
    private RelativeLayout fingerprintRow;
    private RelativeLayout lockInfoRow;
    private LinearLayout lockInfoLayout;
    /**
     * Builder for the open format or unmount dialog. Both dialogs store their builder here, so the
     * delayed close and the result messages act on whichever was built last.
     */
    private CustomAlertBuilder factoryDialog;
    private CustomAlertBuilder unbindDialog;
    private CustomAlertBuilder disconnectDialog;
    /**
     * FromCaller extra from the launching intent. When it is non-empty, the name row cannot be
     * edited and the final wakeup calls pass 1 instead of 0.
     */
    private String fromCaller;

    /**
     * Request code for SetPirPeriodActivity, matched in onActivityResult.
     */
    private int requestPirPeriod = 1000;
    /**
     * Value of the wakeup field from the last device-info reply. showDebugInfo reads its bits 1,
     * 2, 4 and 8 as the lock, audio, camera and Wi-Fi module states.
     */
    private int moduleFlags = 0;
    /**
     * Index fields hold the picker position that matches the last reply. showOptionPicker uses
     * them to preselect the current choice, and hideFeatureViewsPanel compares against them so an
     * unchanged choice is not resent.
     */
    private int ossLineIndex = 0;
    private int pirSensitivityIndex = 0;
    private int pirValueIndex = 0;
    private int pirIntervalValue = 1;
    private int alarmDurationIndex = 0;
    private int irThresholdIndex = 0;
    private int languageIndex = 0;
    private int languageVolumeIndex = 0;
    private int alarmSirenIndex = 0;
    private int regionIndex = 3;
    private int dingDongIndex = 0;
    private int lockIntervalIndex = 0;
    /**
     * Value tables. The picker position indexes these arrays and the element is what gets sent to
     * the device. Replies are mapped back to a position by searching the same array, so the order
     * of each array must match its string-resource list.
     */
    private int[] irThresholdLevels = {0, 1, 2, 3};
    private int[] alarmDurationValues = {5, 10, 15, 20, 30};
    private int[] sirenValues = {0, 10, 20, 30, 60};
    /**
     * Ring index table that maps position i to value i for 64 entries. The reply handler accepts
     * indexes 0 to 63 from it.
     */
    private int[] dingDongValues = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31,
            32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47,
            48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63};
    private int[] ossLineValues = {0, 2, 4, 8};
    private int[] lockIntervalValues = {0, 5, 15, 30};
    private String[] languageCodes = {"", "", "", ""};
    /**
     * Gain values for the volume picker. The reply handler searches them from the end and falls
     * back to index 0 when the reply's gain is not in the table.
     */
    private int[] languageVolumeValues = {-127, -10, -5, 0};
    private String[] languageGenders = {"male", "male", "female", "female"};
    /**
     * Genders used for firmware 150 and later. Language selection there is limited to this array's
     * two entries, while older firmware uses all four of languageGenders.
     */
    private String[] languageGendersApBox = {"female", "female"};
    private String[] regionCodes = {"", "", "", "", ""};
    /**
     * Last PIR period string seen in a reply. onActivityResult compares it with the period
     * screen's result so that an unchanged period is not sent again.
     */
    private String pirPeriodValue = "";
    /**
     * Full flags value from the last device-info reply. isSupportWokeMode checks it in both the
     * reply handler and refreshDeviceInfo.
     */
    private int deviceFlags = 0;
    private int progressValue = 0;
    private String userId = "";
    /**
     * Set before a child screen starts so that onPause keeps the wakeup chain running while the
     * child is open. onResume resets it.
     */
    private boolean launchingSubActivity = false;
    /**
     * True when the last wakeup step found more than 60 seconds without interaction.
     * checkDeviceOnline then shows the timeout toast before closing.
     */
    private boolean wakeupTimedOut = false;
    /**
     * True until the first getdevinfo reply arrives for this screen. While it holds,
     * refreshDeviceInfo keeps the advanced sections hidden, and the poll tries to start the wakeup
     * chain.
     */
    private boolean noSetting = true;
    /**
     * Set when the firmware upgrade screen is launched, so onDestroy skips its final wakeup call.
     */
    private boolean goingToFwUpgrade = false;
    /**
     * Whether the device reports cloud support through enablecloud; pirCloudEnabled holds whether
     * it pushes images. Both are passed to SetPirCloudActivity.
     */
    private boolean cloudAvailable = false;
    private boolean pirCloudEnabled = true;
    /**
     * Last battery percent the device reported. onResume resets it to -1, and every getBattery
     * request passes it along.
     */
    private int batteryPercent = -1;
    /**
     * Time of the last onResume. checkDeviceOnline does not trust an offline status in the first 2
     * seconds after it.
     */
    private long resumeTime = 0L;
    /**
     * Number of entries in the "more" area, counted in refreshDeviceInfo to decide whether its
     * divider lines and the area itself show.
     */
    private int visibleItemCount = 0;
    /**
     * Timing state of the format dialog. A timestamp (0 before the first dismissal) allows a
     * command, -1 means a command is pending, and -2 means the result has arrived. umountSdTime
     * follows the same scheme for unmounting.
     */
    private long formatSdTime = 0L;
    private long umountSdTime = 0L;
    /**
     * Names of clients connected to the device's access point. Each device-info reply that carries
     * a wificlients array rebuilds it.
     */
    private List<String> wifiClients = new ArrayList<>();

    /**
     * Runs every timed step of the screen on the thread that builds the activity. Each case
     * removes its own pending copy first, so only one chain of each kind is alive at a time.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Poll step, where arg1 counts attempts. After the 21st poll, about a minute at
                // 3-second spacing, the device is treated as unreachable: this screen and every
                // tracked activity close.
                case MSG_REFRESH_INFO:
                    showProgress(true);
                    removeMessages(MSG_REFRESH_INFO);
                    if (msg.arg1 > 20) {
                        VLockApplication.showToast(R.string.connect_time_out);
                        if (openActivities.size() > 0) {
                            for (Activity activity : openActivities) {
                                activity.finish();
                            }
                            openActivities.clear();
                        }
                        finish();
                        return;
                    }
                    // Queues the next poll before doing any work, so the chain continues until
                    // showProgress(false) removes it. For example, arg1 4 queues arg1 5 three
                    // seconds later.
                    sendMessageDelayed(obtainMessage(MSG_REFRESH_INFO, msg.arg1 + 1, msg.arg2), 3000);
                    // The progress value restarts from 0 only on the first poll; later polls keep
                    // counting up from where the bar is.
                    if (msg.arg1 == 0) {
                        progressValue = 0;
                    }
                    // Polls 0, 6, 12 and 18 refresh the interaction time, so the wakeup chain does
                    // not give up while the screen is still waiting for the device.
                    if ((msg.arg1 % 6) == 0) {
                        lastInteractTime = System.currentTimeMillis();
                        Log.d(TAG, "## MSG_REFRESH_INFO, set sLastInteract >> " + lastInteractTime);
                    }
                    if (progressTimer == null) {
                        // Each 100 ms tick over the 3-second countdown adds 1 to the progress,
                        // capped at 85. The bar therefore creeps forward but never looks complete
                        // before a reply arrives. onFinish does nothing, because the next poll
                        // restarts the countdown.
                        progressTimer = new CountDownTimer(3000, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                progressValue++;
                                if (progressValue >= 85)
                                    progressValue = 85;
                                progressBar.setProgress(progressValue);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                    }
                    progressTimer.start();

                    Log.d(TAG, "## MSG_REFRESH_INFO, msg.arg1:" + msg.arg1 +
                            ", noSetting:" + noSetting +
                            ", Progress:" + progressValue +
                            ", status: " + cloudDevice.getStatus());

                    // Device info is requested on every poll. The battery is only asked for while
                    // the device reports online, has no settings reply yet, and has a battery.
                    CloudUtil.getInstance().getDeviceInfo(cloudDevice.getDeviceid());
                    if (cloudDevice.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE && noSetting && cloudDevice.hasBattery()) {
                        CloudUtil.getInstance().getBattery(cloudDevice.getDeviceid(), batteryPercent, false);
                    }
                    // Before the first reply, polls 1 and 2 start the wakeup chain only when the
                    // device is online; from poll 3 on, any status other than offline is enough.
                    // The chain then begins with arg1 1 after 100 ms.
                    if (noSetting) {
                        if ((msg.arg1 > 0 && msg.arg1 < 3 && cloudDevice.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE)
                                || (msg.arg1 >= 3 && cloudDevice.getStatus() != CloudDeviceInfo.DEVICE_STATUS_OFFLINE)) {
                            uiHandler.removeMessages(MSG_WAKEUP);
                            uiHandler.sendMessageDelayed(obtainMessage(MSG_WAKEUP, 1, 0), 100);
                        }
                    }
                    break;
                case MSG_CHECK_ONLINE:
                    checkDeviceOnline();
                    break;
                // Wakeup step. If the last interaction is over 60 seconds old, one last wakeup
                // call goes out with 1 or 0 (depending on FromCaller) and the chain stops.
                // Otherwise the device is woken with mode 10 and the step reschedules itself every
                // 5 seconds.
                case MSG_WAKEUP:
                    removeMessages(MSG_WAKEUP);
                    long elapse = System.currentTimeMillis() - lastInteractTime;
                    wakeupTimedOut = elapse > 60000L;
                    if (wakeupTimedOut) {
                        Log.d(TAG, "## MSG_WAKEUP timeout! sLastInteract: " + lastInteractTime + ", elapse: " + elapse);
                        CloudUtil.getInstance().wakeup(cloudDevice.getDeviceid(), userId, !TextUtils.isEmpty(fromCaller) ? 1 : 0, cloudDevice.getPlatFeature());
                        break;
                    }
                    CloudUtil.getInstance().wakeup(cloudDevice.getDeviceid(), userId, 10, cloudDevice.getPlatFeature());
                    // query the battery on every sixth wakeup
                    if (cloudDevice.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE && cloudDevice.hasBattery() && (msg.arg1 % 6) == 0) {
                        CloudUtil.getInstance().getBattery(cloudDevice.getDeviceid(), batteryPercent, false);
                    }
                    // arg1 counts steps, so the battery test fires at steps 6, 12 and so on. A
                    // chain started by onResume with an empty message begins at 0, so its first
                    // step asks for the battery too.
                    sendMessageDelayed(obtainMessage(MSG_WAKEUP, msg.arg1 + 1, msg.arg2), 5000);
                    break;
                case MSG_UMOUNT_OR_FORMAT_DIALOG_DISMISS:
                    // Closes whichever format or unmount dialog was built last, since both store
                    // their builder in factoryDialog.
                    if (factoryDialog != null && factoryDialog.getDialog() != null) {
                        factoryDialog.getDialog().dismiss();
                    }
                    break;
                // Result of the phone-side firmware check, posted by onFirmwareChecked. arg1 1
                // carries the JSON with version, links and changelog; arg1 0 means no newer build
                // was found.
                case MSG_QUERY_FW_FROM_PHONE:
                    if (msg.arg1 == 1) {
                        VLockApplication.showToast(R.string.tip_newversion_message);
                        fwUpgradeButton.setText(R.string.msg_update_fw);
                        fwUpgradeButton.setVisibility(View.VISIBLE);
                        otaUpdateButton.setVisibility(View.GONE);
                        firmwareChangelog = ((JSONObject) msg.obj).optString("changelog");
                        // A missing or empty changelog is stored as a single space, so the upgrade
                        // screen always receives a non-empty extra.
                        if (firmwareChangelog == null)
                            firmwareChangelog = " ";
                        else {
                            if (firmwareChangelog.isEmpty()) {
                                firmwareChangelog = " ";
                            }
                        }
                        newVersionCode = ((JSONObject) msg.obj).optInt("version");
                        newFirmwareUrl = ((JSONObject) msg.obj).optString("url");
                        newFirmwareUrl2 = ((JSONObject) msg.obj).optString("url2");
                        // Acts as a tap on the upgrade button, which starts FWUpgradeActivity with
                        // the fields just set and closes this screen.
                        onClick(fwUpgradeButton);
                        break;
                    }
                    if (msg.arg1 == 0) {
                        VLockApplication.showToast(R.string.lastest_version);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Which value the shared name panel edits: 0 is the device nickname, 1 is the device's own
     * access point, and 2 is the station network it joins. onClick sets it before calling
     * showNicknameEditor, and the save handler branches on it.
     */
    private int nicknameMode = 0;

    /**
     * Binds every view, hides rows the device does not support, and attaches all listeners. It
     * runs once from onCreate after cloudDevice is set, and ends with refreshDeviceInfo so the
     * sections match the current status before any reply arrives.
     */
    private void initView() {
        cloudStorageRow = (RelativeLayout) findViewById(R.id.cloud_storage_view);
        cloudStorageRow.setOnClickListener(this);
        if (cloudDevice.isApBox()) {
            cloudStorageRow.setVisibility(View.GONE);
        }
        lockInfoLayout = (LinearLayout) findViewById(R.id.lock_setting);
        fingerprintRow = (RelativeLayout) findViewById(R.id.touchid_pwd);
        fingerprintRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks a child screen as open, so onPause keeps waking the device while the
                // fingerprint settings are shown.
                launchingSubActivity = true;
                Intent intent = new Intent(SettingActivity.this, FingerprintActivity.class);
                intent.putExtra("deviceinfo", cloudDevice);
                startActivity(intent);
            }
        });
        lockInfoRow = (RelativeLayout) findViewById(R.id.open_lock_push_layout);
        openPushSwitch = (SwitchButton) findViewById(R.id.switch_open_lock_push);
        openPushShotSwitch = (SwitchButton) findViewById(R.id.switch_shot_push);
        // Each settings switch follows one pattern: show progress, send the new value, and replace
        // any pending poll with one 200 ms later so the reply redraws the switch. If sending
        // throws, progress is hidden again and the poll is not rescheduled.
        openPushSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    CloudUtil.getInstance().setOpenPush(cloudDevice.getDeviceid(), isChecked ? 1 : 0);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        openPushShotSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    CloudUtil.getInstance().setOpenPushShot(cloudDevice.getDeviceid(), isChecked ? 1 : 0);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        passiveModeRow = (RelativeLayout) findViewById(R.id.set_wifi_disconnected_mode);
        wifiDisconnectSwitch = (SwitchButton) findViewById(R.id.switch_set_wifi_disconnected_mode);
        wifiDisconnectSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The switch stays disabled until the flag result event (type 50) re-enables it,
                // so the user cannot send a second change before the first is confirmed.
                wifiDisconnectSwitch.setEnabled(false);
                // Turning the mode off shows a tip dialog that closes itself after 3 seconds
                // through a Timer. The command below is sent for both directions.
                if (!isChecked) {
                    disconnectDialog = new CustomAlertBuilder(dialogContext);
                    disconnectDialog.setTitle(R.string.quit_title);
                    disconnectDialog.setMessage(R.string.setting_power_save_modle_tips);
                    disconnectDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    disconnectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            dialog.dismiss();
                        }
                    });
                    final AlertDialog disconnectDlg = disconnectDialog.create();
                    disconnectDlg.setCanceledOnTouchOutside(true);
                    disconnectDlg.show();
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            disconnectDlg.dismiss();
                        }
                    }, 3000);
                }
                try {
                    // Writes flag bit 128, the same 0x80 bit that the reply handler and event 50
                    // read back into this switch.
                    CloudUtil.getInstance().setDeviceFlag(cloudDevice.getDeviceid(), 128, isChecked ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    wifiDisconnectSwitch.setEnabled(true);
                }
            }
        });
        // The switch first shows the state cached locally under the device id, until a reply
        // overwrites it.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean disconnectMode = preferences.getBoolean("wifidisconnecmode-" + cloudDevice.getDeviceid(), false);
        wifiDisconnectSwitch.setChecked(disconnectMode);
        // The mode row is only for administrators of devices that support it. For other users,
        // devices listed in feature_only_camera also lose the lock settings section. A failing
        // preference read is ignored.
        if (cloudDevice.isSupportWifiPassiveMod() && cloudDevice.getUsertype() == CloudDeviceInfo.USER_TYPE_ADMIN) {
            passiveModeRow.setVisibility(View.VISIBLE);
        } else {
            passiveModeRow.setVisibility(View.GONE);
            try {
                if (preferences.getString("feature_only_camera", "").contains(cloudDevice.deviceid)) {
                    lockInfoLayout.setVisibility(View.GONE);
                    findViewById(R.id.lock_setting_title).setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
        saveProgressIcon = (ImageView) findViewById(R.id.config_ap_load);
        apBoxRow1 = (LinearLayout) findViewById(R.id.ap_box_self_view);
        apBoxRow2 = (LinearLayout) findViewById(R.id.ap_box_connect_view);
        apBoxRow3 = (LinearLayout) findViewById(R.id.apbox_audio_view);
        wifiClientsList = (LinearLayout) findViewById(R.id.device_connect_apbox_view);
        clientListView = (ListView) findViewById(R.id.apbox_using_list);
        wifiClientAdapter = new StringListAdapter();
        clientListView.setAdapter(wifiClientAdapter);
        stationIcon = (ImageView) findViewById(R.id.more_btn);
        stationIcon.setOnClickListener(this);
        audioSeek = (SeekBar) findViewById(R.id.ap_audio_value);
        dingDongSeek = (SeekBar) findViewById(R.id.dingdong_ringvolume_value);
        audioLevelView = (TextView) findViewById(R.id.ap_current_volume);
        TextView audioMaxView = (TextView) findViewById(R.id.ap_total_volume);
        // The access-point audio bar has 10 steps (0 to 9) and the chime volume has 16 steps (0 to
        // 15), which matches the 0 to 15 range checked for dingdongvol in replies.
        audioSeek.setMax(9);
        dingDongSeek.setMax(15);
        audioMaxView.setText("" + audioSeek.getMax());
        audioLevelView.setText("" + audioSeek.getProgress());
        // The level label follows the thumb live, but the device only gets the final value, when
        // the drag ends.
        audioSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged: " + progress);
                audioLevelView.setText("" + seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                CloudUtil.getInstance().setAudio(cloudDevice.getDeviceid(), seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
        dingDongSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.d(TAG, "onStopTrackingTouch: " + seekBar.getProgress());
                CloudUtil.getInstance().setDingDongVolume(cloudDevice.getDeviceid(), seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
        });
        apSsidView = (TextView) findViewById(R.id.apbox_self_name);
        apKeyView = (TextView) findViewById(R.id.apbox_ip_addr);
        stationNameView = (TextView) findViewById(R.id.apbox_connect_name);
        stationInfoView = (TextView) findViewById(R.id.apbox_connect_ip_addr);
        languageDetailView = (TextView) findViewById(R.id.apbox_set_language_value);
        signalIcon2 = (ImageView) findViewById(R.id.apbox_connect_intensity);
        apRow = (RelativeLayout) findViewById(R.id.apbox_self_net_view);
        apStationRow = (RelativeLayout) findViewById(R.id.apbox_connect_net_view);
        languageItemRow = (RelativeLayout) findViewById(R.id.apbox_set_language);
        apRow.setOnClickListener(this);
        apStationRow.setOnClickListener(this);
        languageItemRow.setOnClickListener(this);
        bindDeviceText = (TextView) findViewById(R.id.ipc_mode_switch);
        batteryRow2 = (RelativeLayout) findViewById(R.id.change_ipc_view);
        bindDeviceText.setOnClickListener(this);
        wifiQrText = (TextView) findViewById(R.id.net_wifi_switch);
        wifiQrText.setOnClickListener(this);
        // The Wi-Fi QR entry shows only for doorbells, battery cameras and locks on firmware 136
        // or later, without the prefix feature flag, and outside AP mode.
        if (!cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG) && cloudDevice.getFirmware() >= 136
                && (cloudDevice.isDoorBell() || cloudDevice.isBatCam() || cloudDevice.isLock())
                && !CloudUtil.getInstance().isApMode()) {
            wifiQrText.setVisibility(View.VISIBLE);
        }
        rssiIcon = (ImageView) findViewById(R.id.net_intensity);
        rssiText = (TextView) findViewById(R.id.txt_veyes_net_intensity_value);
        progressBar = (ProgressBar) findViewById(R.id.setting_progress);
        animatedPanel = findViewById(R.id.camera_setting_view);
        nicknamePanel = findViewById(R.id.config_veyes_nickname_view);
        saveButton = (TextView) findViewById(R.id.update_camera_nickname_btn);
        passwordPanel = findViewById(R.id.config_veyes_timezone_view);
        listPickerPanel = findViewById(R.id.config_list_layout);
        refreshButton = (Button) findViewById(R.id.btn_remove_camera);
        // In AP mode the unbind button is hidden, so the device cannot be removed from here.
        if (CloudUtil.getInstance().isApMode()) {
            refreshButton.setVisibility(View.GONE);
        }
        nicknameInput = (EditText) findViewById(R.id.name_edittext);
        passwordInput = (EditText) findViewById(R.id.psd_edittext);
        deviceNameView = (TextView) findViewById(R.id.txt_veyes_name);
        firmwareView = (TextView) findViewById(R.id.txt_veyes_version);
        serialView = (TextView) findViewById(R.id.txt_veyes_serial);
        moduleView = (TextView) findViewById(R.id.txt_veyes_model);
        TextView unusedTextView = (TextView) findViewById(R.id.txt_veyes_product);
        mcuVersionView = (TextView) findViewById(R.id.txt_mcu_version);
        lockVersionView = (TextView) findViewById(R.id.txt_lock_version);
        backIcon = (ImageView) findViewById(R.id.back);
        panelTitleView = (TextView) findViewById(R.id.title_change_device_name);
        deviceNameView.setText(cloudDevice.getDevicename());
        // An empty nickname falls back to the serial number in the name label, which is also what
        // the nickname editor starts from.
        if (cloudDevice.getDevicename().equals("")) {
            deviceNameView.setText(cloudDevice.getSerialnum());
        }
        wifiNameView = (TextView) findViewById(R.id.txt_veyes_net_wifi_value);
        moreRow = (LinearLayout) findViewById(R.id.camera_other_view);
        formatSdRow = findViewById(R.id.camera_sdcard_reset);
        formatSdRow.setOnClickListener(this);
        unmountSdRow = findViewById(R.id.camera_sdcard_umount);
        unmountSdRow.setOnClickListener(this);
        dividerView = findViewById(R.id.camera_fac_reset_line);
        findViewById(R.id.view_veyes_name).setOnClickListener(this);
        saveButton.setOnClickListener(this);
        timeZoneRow = (RelativeLayout) findViewById(R.id.config_timezone_manual);
        timeZoneRow.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        deviceIdRow = (RelativeLayout) findViewById(R.id.view_veyes_serial);
        deviceIdRow.setOnClickListener(this);
        RelativeLayout unusedRow = (RelativeLayout) findViewById(R.id.view_veyes_product);
        findViewById(R.id.view_veyes_version).setOnClickListener(this);
        hwModuleRow = findViewById(R.id.mcu_view);
        hwModuleRow.setOnClickListener(this);
        lockVersionRow = findViewById(R.id.lock_view);
        logcatRow = findViewById(R.id.mac_addr_view);
        logcatRow.setOnClickListener(this);
        infoSection = (LinearLayout) findViewById(R.id.camera_network_view);
        advancedSection = (LinearLayout) findViewById(R.id.camera_timezone_view);
        networkSection = (LinearLayout) findViewById(R.id.camera_audio_view);
        cameraSection = (LinearLayout) findViewById(R.id.camera_alarm_view);
        ossRow = (LinearLayout) findViewById(R.id.camera_line_view);
        sdSection = (LinearLayout) findViewById(R.id.camera_led_view);
        LinearLayout unusedLayout = (LinearLayout) findViewById(R.id.camera_ap_suspend_view);
        upgradeRow = (LinearLayout) findViewById(R.id.p2p_view);
        wokeModeRow = (LinearLayout) findViewById(R.id.workmode_view);
        batteryRow = (LinearLayout) findViewById(R.id.camera_battery_info);
        batteryView = (TextView) findViewById(R.id.device_battery_info);
        batteryViewAlt = (TextView) findViewById(R.id.device_battery_info_lock);
        ((TextView) findViewById(R.id.label_led_red))
                .setText(Html.fromHtml("<font color=#ff0000>\u25a0</font>&ensp;" + getString(R.string.led_red_switch)));
        ((TextView) findViewById(R.id.label_led_green))
                .setText(Html.fromHtml("<font color=#00ff00>\u25a0</font>&ensp;" + getString(R.string.led_green_switch)));
        p2pSwitch = (SwitchButton) findViewById(R.id.switch_p2p);
        workModeSwitch = (SwitchButton) findViewById(R.id.switch_workmode);
        ledRedSwitch = (SwitchButton) findViewById(R.id.switch_led_red);
        ledGreenSwitch = (SwitchButton) findViewById(R.id.switch_led_green);
        apNonSuspendSwitch = (SwitchButton) findViewById(R.id.switch_ap_suspend);
        timeZoneView = (TextView) findViewById(R.id.config_timezone_manual_text);
        zoneAutoSwitch = (SwitchButton) findViewById(R.id.switch_timezone_auto);
        audioSwitch = (SwitchButton) findViewById(R.id.switch_audio);
        panoDayRecordSwitch = (SwitchButton) findViewById(R.id.pano_all_day_record);
        tamperSwitch = (SwitchButton) findViewById(R.id.switch_tamper);
        if (cloudDevice.isPano()) {
            findViewById(R.id.all_day_record_view).setVisibility(View.VISIBLE);
        }
        languageRow = (RelativeLayout) findViewById(R.id.config_set_language);
        languageAltRow = (RelativeLayout) findViewById(R.id.config_set_language_lock);
        lockSettingsRow = (RelativeLayout) findViewById(R.id.battery_level);
        // Devices that cannot configure language lose the lock language row. The volume row shows
        // from firmware 185 or with the prefix flag, and the prefix flag also enables the
        // lock-interval row.
        if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_CONFIG_LANGUAGE)) {
            languageAltRow.setVisibility(View.GONE);
        }
        languageVolumeRow = (RelativeLayout) findViewById(R.id.config_set_volume_lock);
        if (cloudDevice.getFirmware() >= 185) {
            languageVolumeRow.setVisibility(View.VISIBLE);
        } else {
            languageVolumeRow.setVisibility(View.GONE);
        }
        lockIntervalRow = (RelativeLayout) findViewById(R.id.config_lock_door_interval);
        if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
            languageVolumeRow.setVisibility(View.VISIBLE);
            lockIntervalRow.setOnClickListener(this);
            lockIntervalRow.setVisibility(View.VISIBLE);
        }
        languageRow.setOnClickListener(this);
        languageAltRow.setOnClickListener(this);
        languageVolumeRow.setOnClickListener(this);
        pirValueRow = (RelativeLayout) findViewById(R.id.config_set_alarm_pir);
        settingsTitleView = (TextView) findViewById(R.id.config_set_alarm_pir_name);
        pirValueRow.setOnClickListener(this);
        alarmDurationRow = (RelativeLayout) findViewById(R.id.config_set_alarm_duration);
        alarmDurationRow.setOnClickListener(this);
        sirenRow = (RelativeLayout) findViewById(R.id.config_set_alarm_siren);
        sirenRow.setOnClickListener(this);
        pirIntervalRow = (RelativeLayout) findViewById(R.id.config_set_alarm_pir_report_minute);
        pirIntervalRow.setOnClickListener(this);
        // The report-interval row depends on its feature flag here. Device-info replies may change
        // it again through pt_disabled.
        if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_PIR_REPORT_MINUTE)) {
            pirIntervalRow.setVisibility(View.VISIBLE);
        } else {
            pirIntervalRow.setVisibility(View.GONE);
        }
        facePirRow = (RelativeLayout) findViewById(R.id.config_set_facepir_switch);
        facePirRow.setOnClickListener(this);
        // The face PIR row starts hidden and only appears once a reply from a face-capable device
        // carries status 0 or 1.
        facePirRow.setVisibility(View.GONE);
        ossLineRow = (RelativeLayout) findViewById(R.id.config_set_line);
        ossLineRow.setOnClickListener(this);
        lockRow = (RelativeLayout) findViewById(R.id.config_set_tamper_switch);
        doorbellRow = (RelativeLayout) findViewById(R.id.config_set_dingdong_ringvolume);
        dingDongRow = (RelativeLayout) findViewById(R.id.config_set_dingdong_ringsong);
        dingDongRow.setOnClickListener(this);
        irThresholdRow = (RelativeLayout) findViewById(R.id.config_set_ir_threshold);
        irThresholdRow.setOnClickListener(this);
        if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_IR_THRESHOLD)) {
            irThresholdRow.setVisibility(View.GONE);
        }
        pirPeriodView = (TextView) findViewById(R.id.config_set_alarm_period_value);
        pirValueView = (TextView) findViewById(R.id.config_set_alarm_pir_value);
        pirIntervalView = (TextView) findViewById(R.id.config_set_alarm_pir_report_minute_value);
        ossLineValueView = (TextView) findViewById(R.id.config_set_line_value);
        languageView = (TextView) findViewById(R.id.config_set_language_value);
        languageSummaryView = (TextView) findViewById(R.id.config_set_language_value_lock);
        languageVolumeView = (TextView) findViewById(R.id.config_set_volume_value_lock);
        lockIntervalView = (TextView) findViewById(R.id.config_lock_interval_value);
        alarmDurationView = (TextView) findViewById(R.id.config_set_alarm_duration_value);
        sirenView = (TextView) findViewById(R.id.config_set_alarm_siren_value);
        dingDongView = (TextView) findViewById(R.id.config_set_dingdong_ring_value);
        irThresholdView = (TextView) findViewById(R.id.config_set_ir_threshold_value);
        pirPeriodRow = (RelativeLayout) findViewById(R.id.config_set_alarm_period);
        pirPeriodRow.setOnClickListener(this);
        // Both panels are fragments. TimeZonePicker reports through syncTimeZone; the list picker
        // asks this activity for its items through getItems and reports picks through
        // onItemSelected.
        timeZonePicker = (TimeZonePicker) getFragmentManager().findFragmentById(R.id.timezone_fragment);
        timeZonePicker.setTimeZoneListener(this);
        listPicker = (ListPicker) getFragmentManager().findFragmentById(R.id.config_list_fragment);
        listPicker.setType(0);
        listPicker.setItemProvider(this);
        pirDescriptionView = (TextView) findViewById(R.id.level_details);
        regionRow = (RelativeLayout) findViewById(R.id.ap_station_region_view);
        regionRow.setOnClickListener(this);
        regionValueView = (TextView) findViewById(R.id.ap_station_region);
        // When opened from another screen with FromCaller set, the name row loses its edit icon,
        // and onClick ignores taps on it.
        fromCaller = getIntent().getStringExtra("FromCaller");
        if (!TextUtils.isEmpty(fromCaller)) {
            try {
                deviceNameView.setCompoundDrawables(null, null, null, null);
                deviceNameView.setPadding(0, 0, 20, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        userId = getIntent().getStringExtra("userid");
        // Turning automatic zone on sends the phone's offset, parsed from its short display name:
        // "GMT+08:00" gives hour 8 and minute 0, so offset 480 is sent as +480. A name not in that
        // form makes the parse throw and the catch hides progress. The preference is saved either
        // way.
        zoneAutoSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                if (isChecked) {
                    timeZoneRow.setClickable(false);
                    timeZoneView.setTextColor(getResources().getColor(R.color.setting_0076));
                    editor.putBoolean("zoneAuto", true);
                    String displayName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
                    try {
                        boolean positive = displayName.contains("+");
                        int hour = Integer.parseInt(displayName.substring(4, 6));
                        int minute = Integer.parseInt(displayName.substring(7, 9));
                        int offset = hour * 60 + minute;
                        CloudUtil.getInstance().setTimeZone(cloudDevice.getDeviceid(), positive ? offset : -offset);
                        ((TextView) findViewById(R.id.config_timezone_manual_value)).setText("");
                    } catch (Exception e) {
                        e.printStackTrace();
                        showProgress(false);
                    }
                } else {
                    timeZoneRow.setClickable(true);
                    timeZoneView.setTextColor(getResources().getColor(R.color.setting_0078));
                    editor.putBoolean("zoneAuto", false);
                }
                // refreshDeviceInfo reads the zoneAuto preference back and treats a missing value
                // as on.
                editor.commit();
                uiHandler.removeMessages(MSG_REFRESH_INFO);
                uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
            }
        });
        audioSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    CloudUtil.getInstance().setAudio(cloudDevice.getDeviceid(), isChecked);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        tamperSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    CloudUtil.getInstance().setTamper(cloudDevice.getDeviceid(), isChecked);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    // Tamper changes wait 1 second before polling instead of the usual 200 ms.
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        p2pSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    // The P2P change only takes effect after the device reboots, as the toast
                    // tells the user.
                    CloudUtil.getInstance().setP2P(cloudDevice.getDeviceid(), isChecked ? 1 : 0);
                    VLockApplication.showToast("Device will reboot to take effect.");
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        apNonSuspendSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    CloudUtil.getInstance().setApNonSuspend(cloudDevice.getDeviceid(), isChecked ? 1 : 0);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        workModeSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    // This switch is inverted against the device value: checked sends 0, and a
                    // reply with workmode 0 checks the switch.
                    CloudUtil.getInstance().setWorkMode(cloudDevice.getDeviceid(), isChecked ? 0 : 1);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        ledRedSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    CloudUtil.getInstance().setLedRed(cloudDevice.getDeviceid(), isChecked);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        ledGreenSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    CloudUtil.getInstance().setLedGreen(cloudDevice.getDeviceid(), isChecked);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        otaUpdateButton = (Button) findViewById(R.id.btn_firmware_check);
        // The phone-side check button shows for administrators whose device status is 1 or 2,
        // outside AP mode. The check runs in FirmwareChecker, which reports through
        // onFirmwareChecked.
        if (cloudDevice.isDeviceSupportOTAFromPhone()) {
            if (cloudDevice.getUsertype() == CloudDeviceInfo.USER_TYPE_ADMIN && (cloudDevice.getStatus() == 1 || cloudDevice.getStatus() == 2)
                    && !CloudUtil.getInstance().isApMode()) {
                otaUpdateButton.setVisibility(View.VISIBLE);
            }
            otaUpdateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VLockApplication.showToast(R.string.wait_for_check_version);
                    ArrayList<CloudDeviceInfo> devices = new ArrayList<>();
                    devices.add(cloudDevice);
                    new FirmwareChecker(context, devices, SettingActivity.this, false);
                }
            });
        }
        fwUpgradeButton = (Button) findViewById(R.id.btn_firmware_up);
        fwUpgradeButton.setOnClickListener(this);
        panoDayRecordSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                showProgress(true);
                try {
                    CloudUtil.getInstance().setPanoAllDayRecord(cloudDevice.getDeviceid(), isChecked);
                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
                } catch (Exception e) {
                    e.printStackTrace();
                    showProgress(false);
                }
            }
        });
        facePirSwitch = (SwitchButton) findViewById(R.id.switch_facepir);
        facePirSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                String value;
                // Sends one of two value strings chosen by the previous toggled state, then flips
                // that state. The reply handler resets the state from the status field on the next
                // device-info reply.
                if (facePirToggled) {
                    facePirSwitch.setChecked(false);
                    facePirToggled = false;
                    value = "3 1";
                } else {
                    facePirSwitch.setChecked(true);
                    facePirToggled = true;
                    value = "3 3";
                }
                CloudUtil.getInstance().setAlarmPirReportIntervalEx(cloudDevice.deviceid, 63, value);
            }
        });
        // Devices without PIR lose both PIR rows; replies do not bring these rows back, because
        // pt_disabled checks the same feature.
        if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_PIR)) {
            pirValueRow.setVisibility(View.GONE);
            pirIntervalRow.setVisibility(View.GONE);
        }
        // The fingerprint row title depends on which of the face and handprint features the device
        // has, so each of the four combinations gets its own string.
        boolean featureSupport = cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_HANDPRINT);
        if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_FACE)) {
            if (featureSupport) {
                ((TextView) findViewById(R.id.touchid_pwd_title)).setText(R.string.id_password_verion3);
            } else {
                ((TextView) findViewById(R.id.touchid_pwd_title)).setText(R.string.id_password_verion2);
            }
        } else if (featureSupport) {
            ((TextView) findViewById(R.id.touchid_pwd_title)).setText(R.string.id_password_verion4);
        } else {
            ((TextView) findViewById(R.id.touchid_pwd_title)).setText(R.string.id_password);
        }
        // Runs after every view is bound. noSetting is still true at this point, so the advanced
        // sections stay hidden until the first reply.
        refreshDeviceInfo();
        try {
            // Marks camera-only devices listed in the stored preference. Their hardware module row
            // is hidden now, and replies hide the other lock rows.
            if (preferences.getString("feature_only_camera", "").contains(cloudDevice.deviceid)) {
                onlyCamera = true;
                hwModuleRow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception is " + e.toString());
        }
    }

    /**
     * Receives every CloudEvent on the main thread. It handles relay replies (type 6), status
     * updates (20), device lists (3), nickname results (18) and flag results (50), and ignores all
     * other types.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent param) {
        if (param != null) {
            int eventtype = param.getType();
            switch (eventtype) {
                case 6: {
                    // relay message from the device
                    JSONObject jso = param.getJso();
                    if (DebugConfig.debugEnabled) {
                        Log.d(TAG, "RELAY_TYPE >> " + jso);
                    }
                    // Any relay reply counts as activity, which keeps the wakeup chain from timing
                    // out.
                    lastInteractTime = System.currentTimeMillis();
                    int errcode = jso.optInt("", -1);
                    // Error 509 closes the screen; the log notes that an admin removed the
                    // binding.
                    if (errcode == 509) {
                        Log.d(TAG, "admin unbond this camera");
                        finish();
                    }
                    if (errcode == 0) {
                        String relayMsg = jso.optString("msg");

                        if (relayMsg.equals("getdevinfo")) {
                            // The first device-info reply marks the settings as loaded, forces the
                            // status to online, redraws the sections, and starts the wakeup chain
                            // at step 1.
                            if (noSetting) {
                                noSetting = false;
                                cloudDevice.status = CloudDeviceInfo.DEVICE_STATUS_ONLINE;
                                refreshDeviceInfo();
                                uiHandler.removeMessages(MSG_WAKEUP);
                                uiHandler.sendMessageDelayed(uiHandler.obtainMessage(MSG_WAKEUP, 1, 0), 100);
                            }

                            Log.d(TAG, "2---KEY_RELAY_GETDEVINFO jsb is " + jso);
                            // Progress is hidden before the peer check. That also removes any
                            // pending poll, so even a reply for another device ends the poll.
                            showProgress(false);
                            if (!jso.optString("peer").equals(cloudDevice.deviceid)) {
                                return;
                            }

                            String ssid = jso.optString("ssid");
                            String wifiInfo = jso.optString("");
                            jso.optString("mac");
                            // A missing zone field defaults to 480 minutes.
                            int zone = jso.optInt("zone", 480);
                            int sdsize = jso.optInt("sdsize");
                            int frsize = jso.optInt("frsize");
                            int pirValue = jso.optInt("", 0);
                            int newPirValue = jso.optInt("newpir", 0);
                            int ossLine = jso.optInt("netline", 0);
                            String apSsid = jso.optString("ap_ssid");
                            String apKey = jso.optString("");
                            int audioLevel = jso.optInt("audio_level");
                            int wifiSignal = jso.optInt("wifi_signal_level");
                            int workMode = jso.optInt("workmode");
                            String prodName = jso.optString("prod");

                            // The report interval is kept between 6 and 60 units and shown
                            // multiplied by ten. A reply of 2 becomes 6 and shows "60"; a reply of
                            // 75 becomes 60 and shows "600".
                            pirIntervalValue = jso.optInt("pirinterval", 6);
                            if (pirIntervalValue < 3) {
                                pirIntervalValue = 6;
                            } else if (pirIntervalValue > 60) {
                                pirIntervalValue = 60;
                            }
                            cloudDevice.prodname = prodName;
                            pirIntervalView.setText(String.valueOf(pirIntervalValue * 10) + "");
                            int ptDisabled = jso.optInt("pt_disabled", 0); // 0: none, 1: only lock, 2: only camera, 3: neither
                            // pt_disabled decides which PIR and lock rows appear, but only for
                            // administrators on firmware 202 or later, or for devices with the
                            // prefix flag. Other devices keep the rows that initView set.
                            if (cloudDevice.getUsertype() == CloudDeviceInfo.USER_TYPE_ADMIN && cloudDevice.getFirmware() >= 202
                                    || cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                                switch (ptDisabled) {
                                    case 0:
                                        if (!cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_PIR)) {
                                            pirValueRow.setVisibility(View.VISIBLE);
                                            if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_PIR_REPORT_MINUTE)) {
                                                pirIntervalRow.setVisibility(View.VISIBLE);
                                            } else {
                                                pirIntervalRow.setVisibility(View.GONE);
                                            }
                                        }
                                        lockRow.setVisibility(View.VISIBLE);
                                        break;
                                    case 1:
                                        pirValueRow.setVisibility(View.GONE);
                                        pirIntervalRow.setVisibility(View.GONE);
                                        lockRow.setVisibility(View.VISIBLE);
                                        break;
                                    case 2:
                                        if (!cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_PIR)) {
                                            pirValueRow.setVisibility(View.VISIBLE);
                                            if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_PIR_REPORT_MINUTE)) {
                                                pirIntervalRow.setVisibility(View.VISIBLE);
                                            } else {
                                                pirIntervalRow.setVisibility(View.GONE);
                                            }
                                        }
                                        lockRow.setVisibility(View.GONE);
                                        break;
                                    case 3:
                                        pirValueRow.setVisibility(View.GONE);
                                        pirIntervalRow.setVisibility(View.GONE);
                                        lockRow.setVisibility(View.GONE);
                                        break;
                                }
                            }

                            // Devices without tamper support lose the lock row; if they also lack
                            // PIR, the whole alarm section goes.
                            if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_TAMPER)) {
                                lockRow.setVisibility(View.GONE);
                                if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_NO_PIR))
                                    cameraSection.setVisibility(View.GONE);
                            }

                            if (onlyCamera) {
                                hideFeatureViews();
                            }

                            deviceFlags = jso.optInt("flags");
                            SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                            // Bit 0x80 drives the passive-mode switch and its cached preference.
                            // The editor is only committed in the PIR-period branch further down,
                            // so these writes are saved when that commit runs.
                            if ((deviceFlags & 0x80) != 0) {
                                wifiDisconnectSwitch.setChecked(true);
                                prefEditor.putBoolean("wifidisconnecmode-" + cloudDevice.getDeviceid(), true);
                            } else {
                                wifiDisconnectSwitch.setChecked(false);
                                prefEditor.putBoolean("wifidisconnecmode-" + cloudDevice.getDeviceid(), false);
                            }

                            JSONArray jaryWifiClients = jso.optJSONArray("wificlients");
                            // Signal icon. For panoramic devices, rssi is a level from 0 to 3
                            // mapped straight to an icon, and no number is shown. For other
                            // devices it is dBm in 15 dB bands: -60 falls between -70 and -55 and
                            // gets the third icon, and the number is shown.
                            if (jso.has("rssi") && !CloudUtil.getInstance().isApMode()) {
                                findViewById(R.id.net_intensity_view).setVisibility(View.VISIBLE);
                                int rssi = jso.optInt("rssi");
                                if (cloudDevice.isPano()) {
                                    if (rssi == 0) {
                                        rssiIcon.setImageResource(R.drawable.setting_03ff);
                                    } else if (rssi == 1) {
                                        rssiIcon.setImageResource(R.drawable.setting_0400);
                                    } else if (rssi == 2) {
                                        rssiIcon.setImageResource(R.drawable.setting_0401);
                                    } else if (rssi == 3) {
                                        rssiIcon.setImageResource(R.drawable.setting_0402);
                                    }
                                } else {
                                    if (rssi < -85) {
                                        rssiIcon.setImageResource(R.drawable.setting_03ff);
                                    } else if (rssi >= -85 && rssi < -70) {
                                        rssiIcon.setImageResource(R.drawable.setting_0400);
                                    } else if (rssi >= -70 && rssi < -55) {
                                        rssiIcon.setImageResource(R.drawable.setting_0401);
                                    } else if (rssi >= -55 && rssi < 0) {
                                        rssiIcon.setImageResource(R.drawable.setting_0402);
                                    }
                                    rssiText.setText(rssi + "");
                                }
                            }

                            if (jaryWifiClients != null) {
                                // each reply lists all clients again
                                wifiClients.clear();
                                // The adapter is notified right after clearing, so the list never
                                // holds stale rows while the new ones are added. An entry that
                                // fails to parse is skipped.
                                wifiClientAdapter.notifyDataSetChanged();
                                for (int i = 0; i < jaryWifiClients.length(); i++) {
                                    try {
                                        JSONObject client = jaryWifiClients.getJSONObject(i);
                                        wifiClients.add(client.optString(""));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // The client list is shown once any clients exist; nothing in this
                            // handler hides it again.
                            if (wifiClients.size() > 0) {
                                wifiClientsList.setVisibility(View.VISIBLE);
                                wifiClientAdapter.notifyDataSetChanged();
                            }
                            // negative values are dBm, positive values are a 0-100 level
                            if (wifiSignal < 0) {
                                // For example, -90 dBm or level 20 both get the weakest icon. A
                                // value of 0, or a level above 100, leaves the icon unchanged.
                                if (wifiSignal < -85) {
                                    signalIcon2.setImageResource(R.drawable.setting_03ff);
                                } else if (wifiSignal >= -85 && wifiSignal < -70) {
                                    signalIcon2.setImageResource(R.drawable.setting_0400);
                                } else if (wifiSignal >= -70 && wifiSignal < -55) {
                                    signalIcon2.setImageResource(R.drawable.setting_0401);
                                } else if (wifiSignal >= -55 && wifiSignal < 0) {
                                    signalIcon2.setImageResource(R.drawable.setting_0402);
                                }
                            } else if (wifiSignal > 0 && wifiSignal <= 25) {
                                signalIcon2.setImageResource(R.drawable.setting_03ff);
                            } else if (wifiSignal > 25 && wifiSignal <= 50) {
                                signalIcon2.setImageResource(R.drawable.setting_0400);
                            } else if (wifiSignal > 50 && wifiSignal <= 75) {
                                signalIcon2.setImageResource(R.drawable.setting_0401);
                            } else if (wifiSignal > 75 && wifiSignal <= 100) {
                                signalIcon2.setImageResource(R.drawable.setting_0402);
                            }
                            audioSeek.setProgress(audioLevel);
                            audioLevelView.setText("" + audioLevel);

                            Resources resources = context.getResources();
                            // The line index is the first position from 1 upward for which
                            // PasswordUtils.isBitSet reports the netline bit as set. If none does,
                            // index 0 is shown.
                            String[] ossLineOptions = resources.getString(R.string.array_oss_line_prompt).split("\\|");
                            for (int i = 1; i < ossLineOptions.length; i++) {
                                if (PasswordUtils.isBitSet(ossLine, i)) {
                                    ossLineIndex = i;
                                    break;
                                }
                                ossLineIndex = 0;
                            }
                            ossLineValueView.setText(ossLineOptions[ossLineIndex]);

                            String[] pirValueOptions = resources.getString(R.string.array_pir).split("\\|");
                            // Newer firmware (162+ for devices that are neither locks nor
                            // panoramic, 163+ for locks, or any device with the prefix flag)
                            // reports newpir on a 0 to 15 scale. Values 1 to 15 show the value
                            // plus 2, so 5 shows "7"; anything else shows disabled.
                            if (cloudDevice.getFirmware() >= 162 && !cloudDevice.isLock() && !cloudDevice.isPano()
                                    || cloudDevice.isLock() && cloudDevice.getFirmware() >= 163
                                    || cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                                pirValueIndex = newPirValue;
                                switch (newPirValue) {
                                    case 0:
                                        pirValueView.setText(R.string.disable);
                                        break;
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 7:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 12:
                                    case 13:
                                    case 14:
                                    case 15:
                                        pirValueView.setText((newPirValue + 2) + "");
                                        break;
                                    default:
                                        pirValueView.setText(R.string.disable);
                                        break;
                                }
                            } else {
                                // Older firmware uses the pir value with 1 and 3 swapped to get
                                // the list index, so pir 1 selects position 3.
                                // hideFeatureViewsPanel undoes the same swap when sending.
                                switch (pirValue) {
                                    case 1:
                                        pirSensitivityIndex = 3;
                                        break;
                                    case 3:
                                        pirSensitivityIndex = 1;
                                        break;
                                    default:
                                        pirSensitivityIndex = pirValue;
                                        break;
                                }
                                pirValueView.setText(pirValueOptions[pirSensitivityIndex]);
                            }

                            String pirPeriod = jso.optString("pirperiod");
                            // A changed period is cached in pir_period and the editor is
                            // committed, which also saves the passive-mode flag written above.
                            if (!pirPeriod.equalsIgnoreCase(pirPeriodValue)) {
                                pirPeriodValue = pirPeriod;
                                prefEditor.putString("pir_period", pirPeriod);
                                prefEditor.commit();
                            }

                            if (pirPeriod.equalsIgnoreCase("")) {
                                pirPeriodView.setText(R.string.alarm_period_all);
                            } else if (!pirPeriod.equals("") && !pirPeriod.equals("")) {
                                pirPeriodView.setText(R.string.alarm_period_part);
                            } else {
                                pirPeriodView.setText(R.string.alarm_period_none);
                            }

                            // The clip length is turned into a table index: pirclip 15 becomes
                            // index 2. A value not in the table stays as it is, and is accepted
                            // only if it lies between 0 and 4; otherwise index 1 is used. A
                            // missing field defaults to 10, which gives index 1.
                            int alarmClip = jso.optInt("pirclip", alarmDurationValues[1]);
                            for (int i = 0; i < alarmDurationValues.length; i++) {
                                if (alarmClip == alarmDurationValues[i]) {
                                    alarmClip = i;
                                    break;
                                }
                            }
                            if (alarmClip >= 0 && alarmClip < 5) {
                                alarmDurationIndex = alarmClip;
                            } else {
                                alarmDurationIndex = 1;
                            }
                            String[] alarmDurationOptions = resources.getString(R.string.array_alarm_duration_prompt).split("\\|");
                            alarmDurationView.setText(alarmDurationOptions[alarmDurationIndex]);

                            // Auto-lock works the same way with four entries: a missing field
                            // gives 0 and index 0, 30 gives index 3, and an unmatched value above
                            // 3 falls back to index 0.
                            int autoLock = jso.optInt("autolockms", 0);
                            for (int i = 0; i < lockIntervalValues.length; i++) {
                                if (autoLock == lockIntervalValues[i]) {
                                    autoLock = i;
                                    break;
                                }
                            }
                            if (autoLock >= 0 && autoLock < 4) {
                                lockIntervalIndex = autoLock;
                            } else {
                                lockIntervalIndex = 0;
                            }
                            String[] lockOptions = resources.getString(R.string.array_lock_interval_prompt).split("\\|");
                            lockIntervalView.setText(lockOptions[lockIntervalIndex]);

                            moduleFlags = jso.optInt("wakeup", 0);
                            // Siren duration follows the same table search: pirsiren 20 gives
                            // index 2, and an unmatched value above 4 falls back to index 0.
                            int alarmSiren = jso.optInt("pirsiren", 0);
                            for (int i = 0; i < sirenValues.length; i++) {
                                if (alarmSiren == sirenValues[i]) {
                                    alarmSiren = i;
                                    break;
                                }
                            }
                            if (alarmSiren >= 0 && alarmSiren < 5) {
                                alarmSirenIndex = alarmSiren;
                            } else {
                                alarmSirenIndex = 0;
                            }
                            String[] sirenOptions = resources.getString(R.string.array_alarm_siren_prompt).split("\\|");
                            sirenView.setText(sirenOptions[alarmSirenIndex]);

                            // Missing fields default to 1, so tamper, non-suspend, open push and
                            // push shot all show as on unless the reply sends 0.
                            if (jso.optInt("tamper", 1) == 0) {
                                tamperSwitch.setChecked(false);
                            } else {
                                tamperSwitch.setChecked(true);
                            }

                            if (jso.optInt("apnonsuspend", 1) == 0) {
                                apNonSuspendSwitch.setChecked(false);
                            } else {
                                apNonSuspendSwitch.setChecked(true);
                            }

                            if (jso.optInt("openpush", 1) == 0) {
                                openPushSwitch.setChecked(false);
                            } else {
                                openPushSwitch.setChecked(true);
                            }

                            int enableCloud = jso.optInt("enablecloud", -1);
                            if (enableCloud == 0) { // supported, doesn't push image
                                cloudAvailable = true;
                                pirCloudEnabled = false;
                            } else if (enableCloud == 1) { // supported, pushes image
                                cloudAvailable = true;
                                pirCloudEnabled = true;
                            } else { // not supported
                                cloudAvailable = false;
                                pirCloudEnabled = true;
                            }

                            if (jso.optInt("openpushshot", 1) == 0) {
                                openPushShotSwitch.setChecked(false);
                            } else {
                                openPushShotSwitch.setChecked(true);
                            }

                            // dingDongIndex only changes when the value is found in the table, so
                            // an unknown ring keeps the previous selection.
                            int dingDong = jso.optInt("dingdongidx", 0);
                            for (int i = 0; i < dingDongValues.length; i++) {
                                if (dingDongValues[i] == dingDong) {
                                    dingDongIndex = i;
                                    break;
                                }
                            }
                            if (dingDongIndex < 0 || dingDongIndex > 63) {
                                dingDongIndex = 0;
                            }
                            String[] dingDongOptions = resources.getString(R.string.array_dingdong_ring_prompt).split("\\|");
                            dingDongView.setText(dingDongOptions[dingDongIndex]);

                            int dingDongVolume = jso.optInt("dingdongvol", 15);
                            // A chime volume outside 0 to 15, or one missing from the reply, shows
                            // as the maximum, 15.
                            if (dingDongVolume >= 0 && dingDongVolume < 16) {
                                dingDongSeek.setProgress(dingDongVolume);
                            } else {
                                dingDongSeek.setProgress(15);
                            }

                            // The IR threshold index is the first level that is not below the
                            // value, capped at the last level. irthrd 2 gives index 2 and 9 gives
                            // index 3; a negative value leaves the label untouched.
                            int irThreshold = jso.optInt("irthrd", 2);
                            if (irThreshold >= 0) {
                                int thresholdIndex = 0;
                                while (thresholdIndex < irThresholdLevels.length - 1
                                        && irThreshold > irThresholdLevels[thresholdIndex]) {
                                    thresholdIndex++;
                                }
                                irThresholdIndex = thresholdIndex;
                                String[] irThresholdOptions = resources.getString(R.string.array_ir_threshold_prompt).split("\\|");
                                irThresholdView.setText(irThresholdOptions[irThresholdIndex]);
                            }

                            // Language and gender are matched as a pair, searching from the last
                            // entry down to 1; if nothing matches, index 0 is used. The label list
                            // depends on whether the device is an AP box.
                            String language = jso.optString("language", languageCodes[0]);
                            String gender = jso.optString("", languageGenders[0]);
                            int index;
                            for (index = languageCodes.length - 1; index > 0; index--) {
                                if (language.equalsIgnoreCase(languageCodes[index]) && gender.equalsIgnoreCase(languageGenders[index])) {
                                    break;
                                }
                            }
                            languageIndex = index;
                            String[] languageOptions;
                            if (cloudDevice.isApBox()) {
                                languageOptions = resources.getString(R.string.array_language_array_apbox).split("\\|");
                            } else {
                                languageOptions = resources.getString(R.string.array_language_array).split("\\|");
                            }
                            languageView.setText(languageOptions[languageIndex]);
                            languageSummaryView.setText(languageOptions[languageIndex]);
                            languageDetailView.setText(languageOptions[languageIndex]);

                            String[] languageVolumeOptions = resources.getString(R.string.array_volume).split("\\|");
                            // A missing gain defaults to the last table value, which gives index
                            // 3.
                            int gain = jso.optInt("gain", languageVolumeValues[3]);
                            for (index = languageVolumeValues.length - 1; index > 0; index--) {
                                if (gain == languageVolumeValues[index]) {
                                    break;
                                }
                            }
                            languageVolumeIndex = index;
                            languageVolumeView.setText(languageVolumeOptions[index]);

                            // Region is matched by name from the last entry down to 1, falling
                            // back to 0; a missing field defaults to the entry at index 3.
                            String region = jso.optString("region", regionCodes[3]);
                            int regionIdx;
                            for (regionIdx = regionCodes.length - 1; regionIdx > 0; regionIdx--) {
                                if (region.equalsIgnoreCase(regionCodes[regionIdx])) {
                                    break;
                                }
                            }
                            regionIndex = regionIdx;
                            String[] regionOptions = resources.getString(R.string.array_region).split("\\|");
                            regionValueView.setText(regionOptions[regionIndex]);

                            // Flag bits map to switches with different senses: bit 1 set turns
                            // audio off, bits 2 and 4 set turn the red and green LEDs on, and bit
                            // 0x10 clear turns panoramic all-day recording on.
                            int flags = jso.optInt("flags", 0);
                            if ((flags & 1) != 0) {
                                audioSwitch.setChecked(false);
                            } else {
                                audioSwitch.setChecked(true);
                            }

                            if ((flags & 2) != 0) {
                                ledRedSwitch.setChecked(true);
                            } else {
                                ledRedSwitch.setChecked(false);
                            }

                            if ((flags & 4) != 0) {
                                ledGreenSwitch.setChecked(true);
                            } else {
                                ledGreenSwitch.setChecked(false);
                            }

                            if ((flags & 0x10) == 0) {
                                panoDayRecordSwitch.setChecked(true);
                            } else {
                                panoDayRecordSwitch.setChecked(false);
                            }

                            // The woke-mode row shows only when isSupportWokeMode accepts the
                            // flags and serial number.
                            if (CloudDeviceInfo.isSupportWokeMode(deviceFlags, cloudDevice.serialnum)) {
                                wokeModeRow.setVisibility(View.VISIBLE);
                                if (workMode == 0) {
                                    workModeSwitch.setChecked(true);
                                } else {
                                    workModeSwitch.setChecked(false);
                                }
                            } else {
                                wokeModeRow.setVisibility(View.GONE);
                            }

                            // Bit 1 of debugflags drives the P2P switch.
                            if ((jso.optInt("debugflags", 0) & 1) != 0) {
                                p2pSwitch.setChecked(true);
                            } else {
                                p2pSwitch.setChecked(false);
                            }

                            wifiNameView.setText(ssid);
                            // Tapping the network name opens ChangeWifiActivity with the current
                            // name and signal, then closes this screen. The listener is attached
                            // again on every reply.
                            wifiNameView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(SettingActivity.this, ChangeWifiActivity.class);
                                    intent.putExtra("wifi", wifiNameView.getText());
                                    intent.putExtra("rssi", rssiText.getText());
                                    startActivity(intent);
                                    finish();
                                }

                            });

                            ((TextView) findViewById(R.id.txt_veyes_net_ip_value)).setText(wifiInfo);
                            stationNameView.setText(ssid);
                            stationInfoView.setText(wifiInfo);
                            apSsidView.setText(apSsid);
                            apKeyView.setText(apKey);
                            TextView timezone = (TextView) findViewById(R.id.config_timezone_manual_value);
                            // The zone label is written from the reply's offset in minutes, with
                            // the sign chosen by whether the offset is negative.
                            if (timezone != null) {
                                if (zone < 0) {
                                    timezone.setText("GMT-" + String.format("", zone / 60) + ":" + String.format("", zone % 60));
                                } else {
                                    timezone.setText("GMT+" + String.format("", zone / 60) + ":" + String.format("", zone % 60));
                                }
                            }

                            // Both storage sizes are redrawn, and the device record, now with its
                            // product name, is saved to local storage through CloudConfig's
                            // binding DAO.
                            showStorageSizes(sdsize, frsize);
                            DeviceBindingDao cloudStorage = CloudConfig.getCloudStorage();
                            cloudStorage.updateDevice(cloudDevice.deviceid, cloudDevice);
                            int status = jso.optInt("status", -1);
                            // For face-capable devices, status 1 shows the face PIR row switched
                            // on, 0 shows it off, and any other value hides the row.
                            if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_SUPPORT_FACE)) {
                                if (1 == status) {
                                    Log.d(TAG, "mFacePirToggle off");
                                    facePirRow.setVisibility(View.VISIBLE);
                                    facePirSwitch.setChecked(true);
                                    facePirToggled = true;
                                } else if (status == 0) {
                                    facePirRow.setVisibility(View.VISIBLE);
                                    facePirSwitch.setChecked(false);
                                    facePirToggled = false;
                                } else {
                                    facePirRow.setVisibility(View.GONE);
                                }
                            }
                        } else if (relayMsg.equals("formatsd")) {
                            // Format result: the sizes are refreshed. With a dialog open, its
                            // message changes, formatSdTime becomes -2 so further OK presses do
                            // nothing, and the dialog closes 1.2 seconds later. Without a dialog,
                            // a toast shows instead.
                            int sdsize = jso.optInt("sdsize");
                            int frsize = jso.optInt("frsize");
                            int result = jso.optInt("result");
                            showStorageSizes(sdsize, frsize);
                            int resourceId = result == 0 ? R.string.done_format_sd : R.string.formatsd_failed;
                            if (factoryDialog != null) {
                                formatSdTime = -2;
                                factoryDialog.setMessage(getString(resourceId));
                                uiHandler.sendEmptyMessageDelayed(MSG_UMOUNT_OR_FORMAT_DIALOG_DISMISS, 1200);
                            } else {
                                VLockApplication.showToast(resourceId);
                            }
                        } else if (relayMsg.equals("unmountsd")) {
                            // Unmount result works like the format result. A success also redraws
                            // the device info, since the card state changed.
                            int sdsize = jso.optInt("sdsize");
                            int frsize = jso.optInt("frsize");
                            int result = jso.optInt("result");
                            showStorageSizes(sdsize, frsize);
                            int resourceId = result == 0 ? R.string.done_umount_sd : R.string.umountsd_failed;
                            if (result == 0)
                                refreshDeviceInfo();
                            if (factoryDialog != null) {
                                umountSdTime = -2;
                                factoryDialog.setMessage(getString(resourceId));
                                uiHandler.sendEmptyMessageDelayed(MSG_UMOUNT_OR_FORMAT_DIALOG_DISMISS, 1200);
                            } else {
                                VLockApplication.showToast(resourceId);
                            }
                        } else if (relayMsg.equals("factoryreset")) {
                            // A successful reset marks the device offline and posts a status event
                            // (type 20) for it. This handler receives that event too, and the
                            // resulting online check closes the screen.
                            if (jso.optInt("result") == 0) {
                                cloudDevice.status = CloudDeviceInfo.DEVICE_STATUS_OFFLINE;
                                ArrayList<CloudDeviceInfo> devlist = new ArrayList<>();
                                devlist.add(cloudDevice);
                                CloudEvent event = new CloudEvent(20);
                                event.setDeviceList(devlist);
                                EventBus.getDefault().post(event);
                            }
                        } else if (relayMsg.equals("getbattery")) {
                            if (!jso.optString("peer").equals(cloudDevice.deviceid)) {
                                return;
                            }
                            jso.optInt("battery", 5000);
                            int batteryLevel = jso.optInt("level", -1);
                            int percent = jso.optInt("percent", -1);
                            int state = jso.optInt("state", 0);

                            // derive the percentage from the level when it is missing
                            if (percent == -1 && batteryLevel != -1)
                                percent = (batteryLevel * 100) / 8;

                            batteryPercent = percent;

                            // Battery cameras show charging when state is 1 and the percent
                            // otherwise. Other non-panoramic devices choose between charging and
                            // DC-in by their module name; panoramic devices show nothing.
                            if (cloudDevice.isBatCam()) {
                                if (state == 1) {
                                    batteryView.setText(R.string.battery_charging);
                                    batteryViewAlt.setText(R.string.battery_charging);
                                } else {
                                    batteryView.setText(percent + "%");
                                    batteryViewAlt.setText(percent + "%");
                                }
                            } else if (!cloudDevice.isPano()) {
                                if (state == 1) {
                                    if (!cloudDevice.getModule().equals("") && !cloudDevice.getModule().equals("")) {
                                        batteryView.setText(R.string.battery_charging);
                                        batteryViewAlt.setText(R.string.battery_charging);
                                    } else {
                                        batteryView.setText(R.string.power_dcin);
                                        batteryViewAlt.setText(R.string.power_dcin);
                                    }
                                } else {
                                    batteryView.setText(percent + "%");
                                    batteryViewAlt.setText(percent + "%");
                                }
                            }
                        } else if (relayMsg.equals("setdebugflags")) {
                            if (!jso.optString("peer").equals(cloudDevice.deviceid)) {
                                return;
                            }
                            // A debug flag change that needs a reboot marks the device offline
                            // through the same status event, which closes the screen.
                            if (jso.optInt("reboot", -1) == 1) {
                                cloudDevice.status = CloudDeviceInfo.DEVICE_STATUS_OFFLINE;
                                ArrayList<CloudDeviceInfo> devlist = new ArrayList<>();
                                devlist.add(cloudDevice);
                                CloudEvent event = new CloudEvent(20);
                                event.setDeviceList(devlist);
                                EventBus.getDefault().post(event);
                            }
                        } else if (relayMsg.equals("setapinfo")) {
                            // A non-negative result copies the typed name to the access-point
                            // label, restores the save button, and closes the panel through
                            // onBackPressed.
                            if (jso.optInt("result") >= 0) {
                                apSsidView.setText(nicknameInput.getText().toString().trim());
                                VLockApplication.showToast(R.string.msg_modify_successful);
                                saveButton.setVisibility(View.VISIBLE);
                                saveProgressIcon.setVisibility(View.GONE);
                                onBackPressed();
                            }
                        } else if (relayMsg.equals("setstationinfo")) {
                            if (jso.optInt("result") >= 0) {
                                stationNameView.setText(nicknameInput.getText().toString().trim());
                                VLockApplication.showToast(R.string.msg_modify_successful);
                                saveButton.setVisibility(View.VISIBLE);
                                saveProgressIcon.setVisibility(View.GONE);
                                onBackPressed();
                            }
                        } else if (relayMsg.equals("setwifi")) {
                            // A successful Wi-Fi change closes every tracked activity. The screen
                            // stays and polls again if the device is not offline; otherwise it
                            // closes.
                            if (jso.optInt("result") == 0) {
                                VLockApplication.showToast(R.string.cloud_setwifi_ok);

                                if (openActivities.size() > 0) {
                                    for (Activity activity : openActivities) {
                                        activity.finish();
                                    }
                                    openActivities.clear();
                                }
                                if (cloudDevice.getStatus() != CloudDeviceInfo.DEVICE_STATUS_OFFLINE) {
                                    uiHandler.removeMessages(MSG_REFRESH_INFO);
                                    uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 600);
                                } else {
                                    finish();
                                }
                            } else if (!relayMsg.equals("su-openpush") && !relayMsg.equals("su-openpushshot")) {
                                VLockApplication.showToast(R.string.cloud_processing_fail);
                            }
                        }
                    }
                    break;
                }
                case 20: {
                    // device status update
                    for (CloudDeviceInfo devicerecv : param.getDeviceList()) {
                        if (cloudDevice.deviceid.equals(devicerecv.deviceid)) {
                            cloudDevice.status = devicerecv.status;
                            Log.d(TAG, "## GETDEVICESTATUS, update device:" + devicerecv);
                            uiHandler.removeMessages(MSG_CHECK_ONLINE);
                            uiHandler.sendEmptyMessageDelayed(MSG_CHECK_ONLINE, 100);
                        }
                    }
                    break;
                }
                case 3: {
                    // device list update
                    int preStatus = CloudDeviceInfo.DEVICE_STATUS_OFFLINE;
                    for (CloudDeviceInfo recvDevice : param.getDeviceList()) {
                        if (cloudDevice.deviceid.equals(recvDevice.deviceid)) {
                            preStatus = cloudDevice.status;
                            cloudDevice = recvDevice;
                            recvDevice.status = preStatus;
                            Log.d(TAG, "## GETDEVICELIST, update device:" + recvDevice);
                        }
                    }
                    if (preStatus == CloudDeviceInfo.DEVICE_STATUS_OFFLINE) {
                        uiHandler.removeMessages(MSG_CHECK_ONLINE);
                        uiHandler.sendEmptyMessageDelayed(MSG_CHECK_ONLINE, 100);
                    }
                    break;
                }
                case 18: {
                    // nickname update result
                    showProgress(false);
                    // Progress is hidden before the id check, so a result for another device also
                    // clears it.
                    JSONObject jso = param.getJso();
                    String di = jso.optString("deviceid");
                    if (!cloudDevice.deviceid.equals(di)) {
                        return;
                    }
                    deviceNameView.setText(jso.optString("nick"));
                    VLockApplication.showToast(R.string.msg_modify_successful);
                    onBackPressed();
                    break;
                }
                case 50: {
                    // Flag result for the passive-mode switch. It re-enables the switch, then
                    // syncs the switch and its cached preference from bit 0x80; a null payload
                    // only re-enables.
                    wifiDisconnectSwitch.setEnabled(true);
                    JSONObject jso = param.getJso();
                    if (jso != null) {
                        int flags = jso.optInt("flags");
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        if ((flags & 0x80) != 0) {
                            wifiDisconnectSwitch.setChecked(true);
                            editor.putBoolean("wifidisconnecmode-" + cloudDevice.getDeviceid(), true);
                        } else {
                            wifiDisconnectSwitch.setChecked(false);
                            editor.putBoolean("wifidisconnecmode-" + cloudDevice.getDeviceid(), false);
                        }
                        editor.commit();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Only the PIR period screen returns a result here. An unchanged period is not resent;
     * otherwise it is sent, and a poll 200 ms later redraws the label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "##onActivityResult, " + requestCode + ", " + resultCode);

        if (requestCode == requestPirPeriod && resultCode == RESULT_OK && data != null) {
            String pirPeriod = data.getExtras().getString("result");
            Log.d(TAG, ">> REQUEST_PIR_PERIOD, result: " + pirPeriod);
            if (pirPeriodValue.equalsIgnoreCase(pirPeriod)) {
                return;
            }
            CloudUtil.getInstance().setPirPeriod(cloudDevice.getDeviceid(), pirPeriod);

            uiHandler.removeMessages(MSG_REFRESH_INFO);
            uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 200);
        }
    }

    /**
     * Closes the topmost overlay first, in this order: name panel, time zone panel, list panel.
     * Only when none is open does the activity itself close. Closing the list panel also applies
     * the chosen value.
     */
    @Override
    public void onBackPressed() {
        Log.d(TAG, "## onBackPressed");
        if (nicknamePanel.getVisibility() == View.VISIBLE) {
            nicknamePanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0054));
            animatedPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0051));
            nicknamePanel.setVisibility(View.GONE);
            panelTitleView.setText(getString(R.string.camera_setting));

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard opened for the name field is hidden, so it does not stay over the main
            // panel.
            imm.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
            return;
        }

        if (passwordPanel.getVisibility() == View.VISIBLE) {
            passwordPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0054));
            animatedPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0051));
            passwordPanel.setVisibility(View.GONE);
            panelTitleView.setText(getString(R.string.camera_setting));
            return;
        }

        if (listPickerPanel.getVisibility() == View.VISIBLE) {
            hideFeatureViewsPanel();
            return;
        }

        super.onBackPressed();
    }

    /**
     * Dispatches taps by view id. Many rows open the list picker with a type number; that number
     * selects the items in getItems, the title and preselection in showOptionPicker, and the
     * command in hideFeatureViewsPanel.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ap_station_region_view:
                showOptionPicker(5);
                break;
            case R.id.apbox_connect_net_view:
                nicknameMode = 2;
                showNicknameEditor();
                break;
            case R.id.apbox_self_net_view:
                nicknameMode = 1;
                showNicknameEditor();
                break;
            case R.id.apbox_set_language:
                showOptionPicker(3);
                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_firmware_up: {
                Intent intent = new Intent(this, FWUpgradeActivity.class);
                intent.putExtra("fw_deviceid", cloudDevice.getDeviceid());
                intent.putExtra("fw_userid", userId);
                intent.putExtra("fw_new_version", newVersionCode);
                intent.putExtra("fw_current_version", currentVersion);
                intent.putExtra("fw_new_url", newFirmwareUrl);
                intent.putExtra("fw_new_url2", newFirmwareUrl2);
                intent.putExtra("fw_new_changelog", firmwareChangelog);
                intent.putExtra("fw_deviceplat", cloudDevice.getPlatFeature());
                // goingToFwUpgrade stops onDestroy from sending its final wakeup call while the
                // upgrade screen takes over.
                goingToFwUpgrade = true;
                startActivity(intent);
                finish();
                break;
            }
            case R.id.btn_remove_camera:
                showUnbindDialog();
                break;
            case R.id.camera_reset_view:
                showFactoryResetDialog();
                break;
            case R.id.camera_sdcard_reset:
                showFormatSdDialog();
                break;
            case R.id.camera_sdcard_umount:
                showUmountSdDialog();
                break;
            case R.id.cloud_storage_view:
                startActivity(new Intent(this, CloudStorageActivity.class));
                break;
            case R.id.config_lock_door_interval:
                showOptionPicker(9);
                break;
            case R.id.config_set_alarm_duration:
                // With cloud support, the duration is edited in SetPirCloudActivity together with
                // the image push setting; otherwise the local picker, type 1, is used.
                if (cloudAvailable) {
                    launchingSubActivity = true;
                    Intent intent = new Intent(this, SetPirCloudActivity.class);
                    intent.putExtra("device", cloudDevice);
                    intent.putExtra("pirclipindex", alarmDurationIndex);
                    intent.putExtra("enablecloud", pirCloudEnabled);
                    startActivity(intent);
                    break;
                }
                showOptionPicker(1);
                break;
            case R.id.config_set_alarm_period: {
                launchingSubActivity = true;
                Intent intent = new Intent(this, SetPirPeriodActivity.class);
                intent.putExtra("pir_period", pirPeriodValue);
                Log.d(TAG, ">> REQUEST_PIR_PERIOD, mPirPeriodValue: " + pirPeriodValue);
                startActivityForResult(intent, requestPirPeriod);
                break;
            }
            case R.id.config_set_alarm_pir:
                // Same firmware test as the reply handler. Newer devices edit the 0 to 15 scale in
                // SetPirValueActivity, while older ones use the four-entry picker, type 0.
                if (cloudDevice.getFirmware() >= 162 && !cloudDevice.isLock() && !cloudDevice.isPano()
                        || cloudDevice.isLock() && cloudDevice.getFirmware() >= 163
                        || cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                    launchingSubActivity = true;
                    Intent intent = new Intent(this, SetPirValueActivity.class);
                    intent.putExtra("device", cloudDevice);
                    intent.putExtra("pirvalue", pirValueIndex);
                    startActivity(intent);
                    break;
                }
                showOptionPicker(0);
                break;
            case R.id.config_set_alarm_pir_report_minute:
                // The report-interval editor opens only for devices with the prefix flag; on other
                // devices the tap does nothing.
                if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                    launchingSubActivity = true;
                    Intent intent = new Intent(this, SetPirReportIntervalActivity.class);
                    intent.putExtra("device", cloudDevice);
                    intent.putExtra("pirinterval", pirIntervalValue);
                    startActivity(intent);
                }
                break;
            case R.id.config_set_alarm_siren:
                showOptionPicker(4);
                break;
            case R.id.config_set_dingdong_ringsong:
                showOptionPicker(6);
                break;
            case R.id.config_set_ir_threshold:
                showOptionPicker(2);
                break;
            case R.id.config_set_language:
            case R.id.config_set_language_lock:
                showOptionPicker(3);
                break;
            case R.id.config_set_line:
                showOptionPicker(7);
                break;
            case R.id.config_set_volume_lock:
                showOptionPicker(8);
                break;
            case R.id.config_timezone_manual:
                // The manual zone can only be edited while automatic zone is off. The panel hosts
                // TimeZonePicker, which reports through syncTimeZone.
                if (zoneAutoSwitch.isChecked()) {
                    break;
                }
                passwordPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
                animatedPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0052));
                passwordPanel.setVisibility(View.VISIBLE);
                setActionBarTitle(getString(R.string.timezone_manual_title));
                panelTitleView.setText(getString(R.string.timezone_manual_title));
                break;
            case R.id.ipc_mode_switch: {
                Intent intent = new Intent(this, BondDeviceActivity.class);
                intent.putExtra("device_type", 6);
                intent.putExtra("macaddr", cloudDevice.getMacaddress());
                startActivity(intent);
                break;
            }
            case R.id.mac_addr_view:
                // hidden switch: toggles logcat capture after repeated taps
                if (logcatTapCount >= 6 && cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                    boolean logcatEnabled = preferences.getBoolean("enable_logcat", false);
                    if (logcatEnabled) {
                        VLockApplication.showToast("Logcat Off");
                        LogcatHelper.getInstance().stop();
                    } else if (!LogcatHelper.running) {
                        VLockApplication.showToast("Logcat Enable");
                        LogcatHelper.getInstance().start(this);
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("enable_logcat", !logcatEnabled);
                    editor.apply();
                    logcatTapCount = 0;
                    break;
                }
                logcatTapCount++;
                break;
            case R.id.mcu_view: {
                int tapCount = hwModuleTapCount;
                // Without the prefix flag, the counter stays at 6 and every later tap does
                // nothing.
                if (tapCount >= 6) {
                    if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                        showDebugInfo(DebugItem.HWMODULE_STATUS);
                        hwModuleTapCount = 0;
                    }
                    break;
                }
                hwModuleTapCount = tapCount + 1;
                break;
            }
            case R.id.more_btn:
                showWifiScanDialog();
                break;
            case R.id.net_wifi_switch: {
                launchingSubActivity = true;
                Intent intent = new Intent(this, MakeQrCodeActivity.class);
                // Locks, doorbells and battery cameras each pass their own device type; other
                // devices send no type extra.
                if (cloudDevice.isLock()) {
                    intent.putExtra("device_type", 6);
                } else if (cloudDevice.isDoorBell()) {
                    intent.putExtra("device_type", 2);
                } else if (cloudDevice.isBatCam()) {
                    intent.putExtra("device_type", 1);
                }
                intent.putExtra("change_wifi", cloudDevice.getDeviceid());
                intent.putExtra("macaddr", cloudDevice.getMacaddress());
                startActivity(intent);
                break;
            }
            case R.id.update_camera_nickname_btn: {
                // Checks run in this order: an empty name; a name over 20 characters; a name equal
                // to the device name label, which just closes the panel; then a password of 1 to 7
                // or more than 63 characters. An empty password passes. For example, name "Porch"
                // with password "abc" is rejected with the password toast.
                String nickname = nicknameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                if (nickname.isEmpty()) {
                    VLockApplication.showToast(R.string.input_camera_nick);
                    break;
                }
                Log.d(TAG, "nick.length:" + nickname.length());
                if (nickname.length() > 20) {
                    VLockApplication.showToast(R.string.input_camera_nick_length);
                    break;
                }
                if (nickname.equals(deviceNameView.getText().toString())) {
                    onBackPressed();
                    break;
                }
                if (password.length() >= 1 && password.length() < 8 || password.length() > 63) {
                    VLockApplication.showToast(R.string.illegal_psd);
                    break;
                }
                VLockApplication.showToast(R.string.please_wait);
                // Mode 0 sends the nickname and waits for event 18. Modes 1 and 2 swap the save
                // button for a progress icon until the setapinfo or setstationinfo reply arrives.
                // The station name may not equal the device's own access-point name.
                switch (nicknameMode) {
                    case 0:
                        saveButton.setVisibility(View.VISIBLE);
                        saveProgressIcon.setVisibility(View.GONE);
                        CloudUtil.getInstance().deviceNickSet(cloudDevice.deviceid, nickname);
                        break;
                    case 1:
                        saveButton.setVisibility(View.GONE);
                        saveProgressIcon.setVisibility(View.VISIBLE);
                        CloudUtil.getInstance().setApInfo(cloudDevice.deviceid, nickname, password);
                        break;
                    case 2:
                        if (nickname.equals(apSsidView.getText())) {
                            VLockApplication.showToast(R.string.illegal_ssid);
                            break;
                        }
                        saveButton.setVisibility(View.GONE);
                        saveProgressIcon.setVisibility(View.VISIBLE);
                        CloudUtil.getInstance().setApStationInfo(cloudDevice.deviceid, nickname, password);
                        break;
                    default:
                        break;
                }
                break;
            }
            case R.id.view_veyes_name:
                // Opened with FromCaller set, the name row is read-only; the log gives the reason.
                // In AP mode the tap is ignored too.
                if (!TextUtils.isEmpty(fromCaller)) {
                    Log.d(TAG, "from preview to setting, we disable it for devicestatus issue in P2P mode");
                    return;
                }
                if (!CloudUtil.getInstance().isApMode()) {
                    nicknameMode = 0;
                    showNicknameEditor();
                }
                break;
            case R.id.view_veyes_serial: {
                int tapCount = deviceIdTapCount;
                if (tapCount >= 6) {
                    showDebugInfo(DebugItem.DEVICE_ID);
                    deviceIdTapCount = 0;
                    break;
                }
                deviceIdTapCount = tapCount + 1;
                break;
            }
            case R.id.view_veyes_version: {
                int tapCount = pushTokenTapCount;
                if (tapCount >= 6) {
                    showDebugInfo(DebugItem.PUSH_TOKEN);
                    pushTokenTapCount = 0;
                    break;
                }
                pushTokenTapCount = tapCount + 1;
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // cloudDevice must be read from the intent before initView, which uses it throughout.
        // Progress shows until the first device-info reply hides it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        dialogContext = this;
        EventBus.getDefault().register(this);
        cloudDevice = (CloudDeviceInfo) getIntent().getSerializableExtra("CloudDeviceInfo");
        initView();
        setupListeners();
        showProgress(true);
        facePirToggled = false;
    }

    /**
     * Stops the progress timer, event delivery and all three timed chains. It then sends one final
     * wakeup call, passing 1 when opened with FromCaller and 0 otherwise, unless the firmware
     * upgrade screen was opened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "## onDestroy, device: " + cloudDevice);
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        EventBus.getDefault().unregister(this);
        uiHandler.removeMessages(MSG_REFRESH_INFO);
        uiHandler.removeMessages(MSG_CHECK_ONLINE);
        uiHandler.removeMessages(MSG_WAKEUP);
        if (!goingToFwUpgrade) {
            CloudUtil.getInstance().wakeup(cloudDevice.getDeviceid(), userId, !TextUtils.isEmpty(fromCaller) ? 1 : 0, cloudDevice.getPlatFeature());
        }
    }

    /**
     * The home button acts as back; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * The wakeup chain stops when the screen is left, except when this screen opened a child, so
     * the device stays awake meanwhile.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "## onPause, sLastInteract >> " + lastInteractTime);
        if (!launchingSubActivity) {
            uiHandler.removeMessages(MSG_WAKEUP);
        }
    }

    /**
     * Resets per-visit state and starts the wakeup chain after 5 seconds unless one is pending. It
     * also starts the poll for any device that is not offline: devices with the prefix flag wait
     * 1.5 seconds, and others poll at once with arg1 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        launchingSubActivity = false;
        wakeupTimedOut = false;
        goingToFwUpgrade = false;
        batteryPercent = -1;
        lastInteractTime = System.currentTimeMillis();
        Log.d(TAG, "## onResume, set sLastInteract >> " + lastInteractTime);

        if (!uiHandler.hasMessages(MSG_WAKEUP)) {
            uiHandler.sendEmptyMessageDelayed(MSG_WAKEUP, 5000);
        }

        if (cloudDevice.getStatus() != CloudDeviceInfo.DEVICE_STATUS_OFFLINE) {
            uiHandler.removeMessages(MSG_REFRESH_INFO);
            if (cloudDevice.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG))
                uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 1500);
            else
                uiHandler.sendEmptyMessage(MSG_REFRESH_INFO);
        }
    }

    /**
     * Every touch refreshes the shared interaction time that the wakeup chain and the online check
     * measure against.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        lastInteractTime = System.currentTimeMillis();
        Log.d(TAG, "## onUserInteraction, set sLastInteract >> " + lastInteractTime);
    }

    /**
     * Asks for confirmation before sending the factory reset; the result arrives as a factoryreset
     * relay reply. Locks get their own warning text.
     */
    private void showFactoryResetDialog() {
        CustomAlertBuilder dialog = new CustomAlertBuilder(this);
        dialog.setTitle(R.string.mine_reset);
        if (cloudDevice.isLock())
            dialog.setMessage(R.string.alert_factory_reset_lock);
        else
            dialog.setMessage(R.string.alert_factory_reset);
        dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                CloudUtil.getInstance().factoryReset(cloudDevice.getDeviceid());
            }
        });

        dialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        AlertDialog reDlg = dialog.create();
        reDlg.setCanceledOnTouchOutside(true);
        reDlg.show();
    }

    /**
     * Confirms SD card formatting and keeps at least 5 seconds between the last dismissal and the
     * next command. Dismissed at time t and confirmed at t+2 s, the command is held for 3 seconds,
     * and it is only sent if the dialog is still showing then.
     */
    private void showFormatSdDialog() {
        factoryDialog = new CustomAlertBuilder(this);
        factoryDialog.setTitle(R.string.storage_card_reset);
        factoryDialog.setMessage(R.string.alert_format_sd);
        factoryDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // While a command is pending (-1), another OK press does not resend, but the
                // dialog is still kept open. After the result (-2), the press does neither.
                if (formatSdTime >= 0) {
                    long elapse = System.currentTimeMillis() - formatSdTime;
                    formatSdTime = -1;
                    if (elapse >= 5000) {
                        CloudUtil.getInstance().formatSD(cloudDevice.getDeviceid());
                    } else {
                        long delay = 5000 - elapse;
                        Log.w(TAG, "formatsd too fast, delay " + delay);
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (factoryDialog.getDialog() != null && factoryDialog.getDialog().isShowing())
                                    CloudUtil.getInstance().formatSD(cloudDevice.getDeviceid());
                            }
                        }, delay);
                    }
                    factoryDialog.setMessage(getString(R.string.do_format_sd));
                }
                if (formatSdTime >= -1) {
                    PasswordUtils.keepDialogOpen(uiHandler, factoryDialog.getDialog());
                }
            }
        });

        factoryDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // Dismissal cancels the pending auto-close and records the time that the 5-second spacing
        // is measured from.
        factoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                uiHandler.removeMessages(MSG_UMOUNT_OR_FORMAT_DIALOG_DISMISS);
                formatSdTime = System.currentTimeMillis();
            }
        });
        AlertDialog factoryDlg = factoryDialog.create();
        factoryDlg.setCanceledOnTouchOutside(true);
        factoryDlg.show();
    }

    /**
     * Lists nearby networks for the station editor, and needs Wi-Fi to be on. Picking one fills
     * the name field, moves the cursor to its end and clears the password. Refresh scans again;
     * retry does nothing.
     */
    private void showWifiScanDialog() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wm.isWifiEnabled()) {
            VLockApplication.showToast(R.string.err_wifi_not_available);
            return;
        }
        final WifiListDialog wifiDialog = new WifiListDialog(this);
        List<ScanResult> results = scanWifiList(wm);

        wifiDialog.show();
        wifiDialog.setResults(results);
        wifiDialog.hideRetryButton();
        wifiDialog.setListener(new WifiListDialog.OnWifiActionListener() {
            @Override
            public void onWifiSelected(int position, ScanResult result) {
                nicknameInput.setText(result.SSID);
                wifiDialog.dismiss();
                nicknameInput.setSelection(nicknameInput.getText().toString().length());
                passwordInput.setText("");
            }

            @Override
            public void onRefresh() {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiDialog.setResults(scanWifiList(wifiManager));
            }

            @Override
            public void onRetry() {
            }
        });
    }

    /**
     * Confirming sends the unbind request for the logged-in user and closes the screen at once,
     * without waiting for a reply.
     */
    private void showUnbindDialog() {
        unbindDialog = new CustomAlertBuilder(this);
        unbindDialog.setTitle(R.string.quit_title);
        unbindDialog.setMessage(R.string.sure_remove_binding_device);

        unbindDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                CloudConfig.LoginUser lu = CloudConfig.curUser();
                CloudUtil.getInstance().cancelBondDeviceReq(lu.unionid,
                        lu.nickname, cloudDevice.getSerialnum().toString(),
                        cloudDevice.getDeviceid().toString());
                finish();
            }
        });
        unbindDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        unbindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        AlertDialog unbindDlg = unbindDialog.create();
        unbindDlg.setCanceledOnTouchOutside(true);
        unbindDlg.show();
    }

    /**
     * Closes the list panel and applies its checked position according to the picker type. Each
     * type maps the position through its table and sends only when the position differs from the
     * current index and lies in range, then polls 1 second later. Type 0 returns early when
     * unchanged; unknown types return without polling.
     */
    private void hideFeatureViewsPanel() {
        listPickerPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0054));
        animatedPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0051));
        listPickerPanel.setVisibility(View.GONE);
        panelTitleView.setText(getString(R.string.camera_setting));

        int selection = listPicker.getCheckedPosition();
        int type = listPicker.type;

        if (type == 0) {
            Log.d(TAG, "## onListSelectionFinished, Pir_Sensitivity, val: " + pirSensitivityIndex
                    + " >> " + selection);
            if (pirSensitivityIndex == selection) {
                return;
            }
            // Undoes the swap made when reading: position 3 sends 1, position 1 sends 3, and 0 and
            // 2 pass through unchanged.
            int cloudValue = selection;
            switch (selection) {
                case 3:
                    cloudValue = 1;
                    break;
                case 1:
                    cloudValue = 3;
                    break;
            }
            CloudUtil.getInstance().setAlarmPir(cloudDevice.getDeviceid(), cloudValue);
        } else if (type == 1) {
            Log.d(TAG, "## onListSelectionFinished, Alarm_Duration, val: " + alarmDurationIndex
                    + " >> " + selection);
            if (alarmDurationIndex != selection && selection >= 0 && selection < alarmDurationValues.length) {
                int alarmDuration = alarmDurationValues[selection];
                CloudUtil.getInstance().setAlarmDuration(cloudDevice.getDeviceid(), alarmDuration);
            }
        } else if (type == 4) {
            Log.d(TAG, "## onListSelectionFinished, Alarm_Siren, val: " + alarmSirenIndex
                    + " >> " + selection);
            if (alarmSirenIndex != selection && selection >= 0 && selection < sirenValues.length) {
                int siren = sirenValues[selection];
                CloudUtil.getInstance().setAlarmSiren(cloudDevice.getDeviceid(), siren);
            }
        } else if (type == 2) {
            Log.d(TAG, "## onListSelectionFinished, IR_Threshold, val: " + irThresholdIndex
                    + " >> " + selection);
            // The selection indexes irThresholdLevels directly, so it relies on the picker
            // offering four entries.
            if (irThresholdIndex != selection) {
                CloudUtil.getInstance().setIRThreshold(cloudDevice.getDeviceid(), irThresholdLevels[selection], false);
            }
        } else if (type == 3) {
            Log.d(TAG, "## onListSelectionFinished, Language, val: " + languageIndex
                    + " >> " + selection);
            // From firmware 150 on, the picker shows the AP box list, and the selection is limited
            // to the two entries of languageGendersApBox, which supply the gender. Older firmware
            // uses all four pairs.
            if (cloudDevice.getFirmware() >= 150) {
                if (languageIndex != selection && selection >= 0 && selection < languageGendersApBox.length) {
                    CloudUtil.getInstance().setLanguage(cloudDevice.getDeviceid(),
                            languageCodes[selection], languageGendersApBox[selection]);
                }
            } else {
                if (languageIndex != selection && selection >= 0 && selection < languageCodes.length) {
                    CloudUtil.getInstance().setLanguage(cloudDevice.getDeviceid(),
                            languageCodes[selection], languageGenders[selection]);
                }
            }
        } else if (type == 8) {
            Log.d(TAG, "## onListSelectionFinished, Language Volume, val: " + languageVolumeIndex
                    + " >> " + selection);
            if (languageVolumeIndex != selection && selection >= 0 && selection < languageVolumeValues.length) {
                CloudUtil.getInstance().setLanguageVolume(cloudDevice.getDeviceid(),
                        languageVolumeValues[selection]);
            }
        } else if (type == 5) {
            Log.d(TAG, "## onListSelectionFinished, Region, val: " + regionIndex + " >> " + selection);
            if (regionIndex != selection && selection >= 0 && selection < regionCodes.length) {
                CloudUtil.getInstance().setRegion(cloudDevice.getDeviceid(), regionCodes[selection]);
            }
        } else if (type == 6) {
            Log.d(TAG, "## onListSelectionFinished, DingDongRing, val: " + dingDongIndex + " >> " + selection);
            if (dingDongIndex != selection && selection >= 0 && selection < dingDongValues.length) {
                CloudUtil.getInstance().setDingDongRing(cloudDevice.getDeviceid(), dingDongValues[selection]);
            }
        } else if (type == 7) {
            if (ossLineIndex != selection && selection >= 0 && selection < ossLineValues.length) {
                CloudUtil.getInstance().setOSSLine(cloudDevice.getDeviceid(), ossLineValues[selection]);
            }
        } else if (type == 9) {
            if (lockIntervalIndex != selection && selection >= 0 && selection < lockIntervalValues.length) {
                CloudUtil.getInstance().setLockInterval(cloudDevice.getDeviceid(), lockIntervalValues[selection]);
            }
        } else {
            return;
        }

        // Replaces any pending poll with one 1 second later, so the reply redraws the changed
        // label.
        uiHandler.removeMessages(MSG_REFRESH_INFO);
        uiHandler.sendEmptyMessageDelayed(MSG_REFRESH_INFO, 1000);
    }

    /**
     * Redraws the fixed device info and decides which sections show, based on status, noSetting,
     * user type and device kind. It also counts the entries in the "more" area to decide whether
     * the dividers and that area show. It runs from initView, on the first reply, and after a
     * successful unmount.
     */
    private void refreshDeviceInfo() {
        serialView.setText(cloudDevice.getSerialnum());
        moduleView.setText(cloudDevice.getModule());
        cloudDevice.getProdname().length();
        // Puts a colon after every second character except the last: "A1B2C3D4E5F6" becomes
        // "A1:B2:C3:D4:E5:F6".
        char[] host = cloudDevice.getMacaddress().toCharArray();
        String mac = "";
        for (int i = 0; i < host.length; i++) {
            mac += host[i];
            if (i != host.length - 1 && i % 2 != 0) {
                mac = mac + ":";
            }
        }
        ((TextView) findViewById(R.id.txt_veyes_net_macaddr_value)).setText(mac);

        int fw = cloudDevice.getFirmware();
        // Each decimal digit of the firmware number becomes one part: 185 shows "1.8.5". Only the
        // last three digits are used.
        String curfw = String.valueOf(fw / 100 % 10 + "." + fw / 10 % 10 + "." + fw % 10);
        currentVersion = curfw;
        firmwareView.setText(curfw);

        int mcuVersion = cloudDevice.getMCUVersion();
        int lockmcuVersion = cloudDevice.getLockVersion();
        // A zero MCU version shows "--", and a zero lock version hides the lock version row.
        if (mcuVersion == 0) {
            mcuVersionView.setText("--");
        } else {
            mcuVersionView.setText(formatVersion(mcuVersion));
        }
        if (lockmcuVersion == 0) {
            lockVersionRow.setVisibility(View.GONE);
        } else {
            lockVersionView.setText(formatVersion(lockmcuVersion));
        }

        if (!cloudDevice.isDoorBell()) {
            // Non-doorbell devices show the siren row from firmware 110; panoramic devices already
            // from 32.
            sirenRow.setVisibility((fw >= 110) ? View.VISIBLE : View.GONE);
            if (cloudDevice.isPano())
                sirenRow.setVisibility((fw >= 32) ? View.VISIBLE : View.GONE);
        }

        View sdCard = findViewById(R.id.camera_sdcard);
        boolean showAdvanced;
        int cardCount;
        // Advanced sections need an online device whose settings have arrived, plus an
        // administrator user or debug mode. Offline battery cameras still show the info section
        // with the battery row, but without the network rows.
        if (cloudDevice.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
            showAdvanced = !noSetting && (cloudDevice.getUsertype() == CloudDeviceInfo.USER_TYPE_ADMIN || DebugConfig.debugEnabled);
            if (!noSetting) {
                infoSection.setVisibility(View.VISIBLE);
                if (cloudDevice.hasBattery()) {
                    batteryRow.setVisibility(View.VISIBLE);
                    // cardCount starts at 1 for a battery and adds 2 for an SD card; the branches
                    // below add the rows they reveal.
                    cardCount = 1;
                } else {
                    cardCount = 0;
                }
                if (cloudDevice.hasSDCard()) {
                    sdCard.setVisibility(View.VISIBLE);
                    cardCount += 2;
                }
                findViewById(R.id.network_name_view).setVisibility(View.VISIBLE);
                findViewById(R.id.ip_addr_view).setVisibility(View.VISIBLE);
            } else {
                cardCount = 0;
            }
        } else {
            if (cloudDevice.isBatCam()) {
                infoSection.setVisibility(View.VISIBLE);
                batteryRow2.setVisibility(View.VISIBLE);
                findViewById(R.id.network_name_view).setVisibility(View.GONE);
                findViewById(R.id.ip_addr_view).setVisibility(View.GONE);
            } else {
                infoSection.setVisibility(View.GONE);
            }
            showAdvanced = false;
            cardCount = 0;
        }
        if (showAdvanced) {
            advancedSection.setVisibility(View.VISIBLE);
            networkSection.setVisibility(View.VISIBLE);
            cameraSection.setVisibility(View.VISIBLE);
            if (cloudDevice.isSupportOssline() && !CloudUtil.getInstance().isApMode()) {
                ossRow.setVisibility(View.VISIBLE);
            }
            if (fw >= 112 && DebugConfig.debugEnabled) {
                upgradeRow.setVisibility(View.VISIBLE);
                cardCount++;
            }
            if (CloudDeviceInfo.isSupportWokeMode(deviceFlags, cloudDevice.serialnum)) {
                wokeModeRow.setVisibility(View.VISIBLE);
            } else {
                wokeModeRow.setVisibility(View.GONE);
            }
            if (cloudDevice.isLock() && !noSetting) {
                lockInfoLayout.setVisibility(View.VISIBLE);
                lockInfoRow.setVisibility(View.VISIBLE);
                lockRow.setVisibility(View.VISIBLE);
            } else {
                lockInfoLayout.setVisibility(View.GONE);
                lockInfoRow.setVisibility(View.GONE);
            }
            if (cloudDevice.isDoorBell() && (cloudDevice.getModule().equals("") || cloudDevice.getModule().equals(""))) {
                lockRow.setVisibility(View.VISIBLE);
                doorbellRow.setVisibility(View.VISIBLE);
                dingDongRow.setVisibility(View.VISIBLE);
            }
            if (cloudDevice.isBatCam()) {
                sdSection.setVisibility(View.VISIBLE);
                cardCount += 2;
            }
            if (cloudDevice.isPano()) {
                sdSection.setVisibility(View.VISIBLE);
                findViewById(R.id.led_red_view).setVisibility(View.GONE);
                cardCount++;
            }
            if (cloudDevice.hasSDCard()) {
                formatSdRow.setVisibility(View.VISIBLE);
                if (cloudDevice.isApBox()) {
                    unmountSdRow.setVisibility(View.VISIBLE);
                }
                cardCount++;
            }
            // One more entry is always counted whenever the advanced view shows.
            cardCount++;
        } else {
            advancedSection.setVisibility(View.GONE);
            networkSection.setVisibility(View.GONE);
            cameraSection.setVisibility(View.GONE);
            ossRow.setVisibility(View.GONE);
            upgradeRow.setVisibility(View.GONE);
            sdSection.setVisibility(View.GONE);
            formatSdRow.setVisibility(View.GONE);
            unmountSdRow.setVisibility(View.GONE);
            lockInfoLayout.setVisibility(View.GONE);
            lockInfoRow.setVisibility(View.GONE);
            lockRow.setVisibility(View.GONE);
            if (cloudDevice.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
                if (cloudDevice.isLock() && !noSetting) {
                    lockInfoLayout.setVisibility(View.VISIBLE);
                    lockInfoRow.setVisibility(View.VISIBLE);
                } else {
                    lockInfoLayout.setVisibility(View.GONE);
                    lockInfoRow.setVisibility(View.GONE);
                }
            }
            if (cloudDevice.isBatCam() && cloudDevice.getUsertype() == CloudDeviceInfo.USER_TYPE_ADMIN) {
                infoSection.setVisibility(View.VISIBLE);
                batteryRow2.setVisibility(View.VISIBLE);
                findViewById(R.id.network_name_view).setVisibility(View.GONE);
                findViewById(R.id.ip_addr_view).setVisibility(View.GONE);
            }
        }
        if (cloudDevice.isPano()) {
            hwModuleRow.setVisibility(View.GONE);
        }

        // Example: an online administrator's device with a battery and an SD card counts 1 + 2,
        // then +1 for the format row and +1 at the end, giving 5. Both divider lines and the more
        // area then show; with 0, the more area is hidden.
        visibleItemCount = cardCount;
        dividerView.setVisibility(cardCount <= 1 ? View.INVISIBLE : View.VISIBLE);
        if (cloudDevice.isLock()) {
            dividerView.setVisibility(View.GONE);
        }
        findViewById(R.id.battery_line).setVisibility(visibleItemCount > 1 ? View.VISIBLE : View.INVISIBLE);
        moreRow.setVisibility(visibleItemCount < 1 ? View.GONE : View.VISIBLE);
        if (cloudDevice.isLock() && !showAdvanced) {
            moreRow.setVisibility(View.GONE);
        }

        // zoneAuto defaults to on, so the manual zone row stays unclickable until the user turns
        // automatic zone off.
        boolean zoneAuto = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("zoneAuto", true);
        timeZoneRow.setClickable(!zoneAuto);
        if (zoneAuto) {
            zoneAutoSwitch.setChecked(true);
            timeZoneView.setTextColor(getResources().getColor(R.color.setting_0076));
        } else {
            zoneAutoSwitch.setChecked(false);
            timeZoneView.setTextColor(getResources().getColor(R.color.setting_0078));
        }

        // AP boxes hide most sections, and show their own three rows once the device is online and
        // its settings have arrived.
        if (cloudDevice.isApBox()) {
            hwModuleRow.setVisibility(View.GONE);
            deviceIdRow.setVisibility(View.GONE);
            advancedSection.setVisibility(View.GONE);
            networkSection.setVisibility(View.GONE);
            cameraSection.setVisibility(View.GONE);
            ossRow.setVisibility(View.GONE);
            sdSection.setVisibility(View.GONE);
            upgradeRow.setVisibility(View.GONE);
            batteryRow.setVisibility(View.GONE);
            batteryView.setVisibility(View.GONE);
            infoSection.setVisibility(View.GONE);
            moreRow.setVisibility(View.GONE);
            if (cloudDevice.getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE && !noSetting) {
                apBoxRow1.setVisibility(View.VISIBLE);
                apBoxRow2.setVisibility(View.VISIBLE);
                apBoxRow3.setVisibility(View.VISIBLE);
            }
        } else if (cloudDevice.isPano()) {
            batteryRow.setVisibility(View.GONE);
            batteryView.setVisibility(View.GONE);
        }

        // Locks hide the network section and the period, battery, duration and siren rows, and use
        // the lock title for the PIR row.
        if (cloudDevice.isLock()) {
            networkSection.setVisibility(View.GONE);
            pirPeriodRow.setVisibility(View.GONE);
            batteryRow.setVisibility(View.GONE);
            alarmDurationRow.setVisibility(View.GONE);
            sirenRow.setVisibility(View.GONE);
            settingsTitleView.setText(getString(R.string.lock_alarm_pir_title));
        } else {
            settingsTitleView.setText(getString(R.string.alarm_pir_title));
        }
    }

    /**
     * Only the unbind button gets its listener here; every other view is wired in initView.
     */
    private void setupListeners() {
        refreshButton.setOnClickListener(this);
    }

    /**
     * Confirms unmounting the SD card, using umountSdTime in the same way as the format dialog: at
     * least 5 seconds between dismissal and command, -1 while pending, and -2 after the result.
     */
    private void showUmountSdDialog() {
        factoryDialog = new CustomAlertBuilder(this);
        factoryDialog.setTitle(R.string.storage_card_unmount);
        factoryDialog.setMessage(R.string.alert_umount_sd);
        factoryDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (umountSdTime >= 0) {
                    long elapse = System.currentTimeMillis() - umountSdTime;
                    umountSdTime = -1;
                    if (elapse >= 5000) {
                        CloudUtil.getInstance().umountSD(cloudDevice.getDeviceid());
                    } else {
                        long delay = 5000 - elapse;
                        Log.w(TAG, "formatsd too fast, delay " + delay);
                        uiHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (factoryDialog.getDialog() != null && factoryDialog.getDialog().isShowing())
                                    CloudUtil.getInstance().umountSD(cloudDevice.getDeviceid());
                            }
                        }, delay);
                    }
                    factoryDialog.setMessage(getString(R.string.do_umount_sd));
                }
                if (umountSdTime >= -1) {
                    PasswordUtils.keepDialogOpen(uiHandler, factoryDialog.getDialog());
                }
            }
        });

        factoryDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        factoryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                uiHandler.removeMessages(MSG_UMOUNT_OR_FORMAT_DIALOG_DISMISS);
                umountSdTime = System.currentTimeMillis();
            }
        });
        AlertDialog factoryDlg = factoryDialog.create();
        factoryDlg.setCanceledOnTouchOutside(true);
        factoryDlg.show();
    }

    /**
     * Splits a version number into hundreds, tens and units, keeping all the leading digits: 1203
     * gives "12.0.3" and 185 gives "1.8.5".
     */
    private String formatVersion(int version) {
        int major = version / 100;
        return major + "." + (version - major * 100) / 10 + "." + version % 10;
    }

    /**
     * Opens the shared name panel, prefilled for nicknameMode. Mode 0 edits the device name
     * without a password field; modes 1 and 2 edit the access-point or station name with one. The
     * Wi-Fi scan icon shows only for the station, and the password is always cleared.
     */
    private void showNicknameEditor() {
        saveButton.setVisibility(View.VISIBLE);
        saveProgressIcon.setVisibility(View.GONE);
        passwordInput.setText("");

        nicknamePanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        animatedPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0052));

        nicknamePanel.setVisibility(View.VISIBLE);
        setActionBarTitle(getString(R.string.config_camera_nick));
        switch (nicknameMode) {
            case 0:
                passwordInput.setVisibility(View.GONE);
                stationIcon.setVisibility(View.GONE);
                panelTitleView.setText(getString(R.string.config_camera_nick));
                nicknameInput.setText(deviceNameView.getText().toString());
                nicknameInput.setSelection(deviceNameView.getText().toString().length());
                nicknameInput.requestFocus();
                break;
            case 1:
                passwordInput.setVisibility(View.VISIBLE);
                stationIcon.setVisibility(View.GONE);
                panelTitleView.setText(getString(R.string.hotsports_info));
                nicknameInput.setText(apSsidView.getText().toString());
                nicknameInput.setSelection(apSsidView.getText().toString().length());
                nicknameInput.requestFocus();
                break;
            case 2:
                passwordInput.setVisibility(View.VISIBLE);
                stationIcon.setVisibility(View.VISIBLE);
                panelTitleView.setText(getString(R.string.hotsports_info));
                nicknameInput.setText(stationNameView.getText().toString());
                nicknameInput.setSelection(stationNameView.getText().toString().length());
                nicknameInput.requestFocus();
                break;
        }
    }

    /**
     * Closes the screen when the device is no longer online. While it is online, it requests fresh
     * info and the battery.
     */
    private void checkDeviceOnline() {
        Log.d(TAG, "check online? status: " + cloudDevice.getStatus());
        if (cloudDevice.getStatus() != CloudDeviceInfo.DEVICE_STATUS_ONLINE) {
            // An offline status right after resuming is not trusted, and the check is retried 10
            // seconds later.
            if (System.currentTimeMillis() - resumeTime < 2000) {
                Log.e(TAG, "check online? offline but resume not long ago, continue!");
                uiHandler.removeMessages(MSG_CHECK_ONLINE);
                uiHandler.sendEmptyMessageDelayed(MSG_CHECK_ONLINE, 10000);
                return;
            }
            // The timeout toast shows only after a wakeup timeout or 33 seconds without
            // interaction; otherwise the screen closes silently.
            if (wakeupTimedOut || System.currentTimeMillis() - lastInteractTime > 33000L) {
                VLockApplication.showToastIfForeground(R.string.cloud_device_timeout, true);
            }
            if (openActivities.size() > 0) {
                for (Activity activity : openActivities) {
                    activity.finish();
                }
                openActivities.clear();
            }
            finish();
        } else {
            CloudUtil.getInstance().getDeviceInfo(cloudDevice.getDeviceid());
            if (cloudDevice.hasBattery()) {
                CloudUtil.getInstance().getBattery(cloudDevice.getDeviceid(), batteryPercent, false);
            }
        }
    }

    /**
     * Hides the lock-related rows and the advanced and alarm sections on camera-only devices. It
     * is applied after each device-info reply, because refreshDeviceInfo may show them again.
     */
    private void hideFeatureViews() {
        hwModuleRow.setVisibility(View.GONE);
        fingerprintRow.setVisibility(View.GONE);
        lockInfoRow.setVisibility(View.GONE);
        languageVolumeRow.setVisibility(View.GONE);
        lockSettingsRow.setVisibility(View.GONE);
        lockIntervalRow.setVisibility(View.GONE);
        advancedSection.setVisibility(View.GONE);
        cameraSection.setVisibility(View.GONE);
    }

    @SuppressWarnings("deprecation")
    private void showProgress(boolean show) {
        Log.d(TAG, "## onProgress, on: " + show);
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            uiHandler.removeMessages(MSG_REFRESH_INFO);
            progressBar.setProgress(0);
            progressBar.setVisibility(View.INVISIBLE);
        }
        zoneAutoSwitch.setEnabled(!show);
        ossLineRow.setClickable(!show);
        pirValueRow.setClickable(!show);
        pirPeriodRow.setClickable(!show);
        alarmDurationRow.setClickable(!show);
        irThresholdRow.setClickable(!show);
        sirenRow.setClickable(!show);
        audioSwitch.setEnabled(!show);
        tamperSwitch.setEnabled(!show);
        languageRow.setClickable(!show);
        p2pSwitch.setEnabled(!show);
        apNonSuspendSwitch.setEnabled(!show);
        workModeSwitch.setEnabled(!show);
        ledRedSwitch.setEnabled(!show);
        ledGreenSwitch.setEnabled(!show);
        panoDayRecordSwitch.setEnabled(!show);
        formatSdRow.setClickable(!show);
        unmountSdRow.setClickable(!show);
        openPushSwitch.setEnabled(!show);
        openPushShotSwitch.setEnabled(!show);
    }

    /**
     * Sizes below 1000 show as whole numbers, and larger ones are divided by 1000 and shown with
     * two decimals: 15500 shows "15.50". A size of exactly 1000, or a negative size, leaves the
     * label unchanged.
     */
    private void showStorageSizes(int sdsize, int frsize) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (sdsize >= 0 && sdsize < 1000) {
            ((TextView) findViewById(R.id.device_sdcard_total_capacity)).setText(String.valueOf(sdsize) + "");
        } else if (sdsize > 1000) {
            ((TextView) findViewById(R.id.device_sdcard_total_capacity)).setText(df.format(sdsize / 1000.0F) + "");
        }
        if (frsize >= 0 && frsize < 1000) {
            ((TextView) findViewById(R.id.device_sdcard_remain_capacity)).setText(String.valueOf(frsize) + "");
        } else if (frsize > 1000) {
            ((TextView) findViewById(R.id.device_sdcard_remain_capacity)).setText(df.format(frsize / 1000.0F) + "");
        }
    }

    /**
     * Items for the list picker, taken from a '|'-separated string resource for each type. Type 0
     * and unknown types use the PIR list; type 3 uses the AP box list for AP boxes and for
     * firmware 150 or later.
     */
    @Override
    public String[] getItems(int type) {
        int arrayId = R.string.array_pir;
        switch (type) {
            case 1:
                arrayId = R.string.array_alarm_duration;
                break;
            case 2:
                arrayId = R.string.array_ir_threshold;
                break;
            case 3:
                arrayId = (cloudDevice.isApBox() || cloudDevice.getFirmware() >= 150) ? R.string.array_language_array_apbox : R.string.array_language_array;
                break;
            case 4:
                arrayId = R.string.array_alarm_siren;
                break;
            case 5:
                arrayId = R.string.array_region;
                break;
            case 6:
                arrayId = R.string.array_dingdong_ring_prompt;
                break;
            case 7:
                arrayId = R.string.array_oss_line_prompt;
                break;
            case 8:
                arrayId = R.string.array_volume;
                break;
            case 9:
                arrayId = R.string.array_lock_interval_prompt;
                break;
            default:
                break;
        }
        return getResources().getString(arrayId).split("\\|");
    }

    /**
     * Opens the list panel for a picker type, sets its title, and preselects the index taken from
     * the last reply. Type 10 only sets a title.
     */
    private void showOptionPicker(int type) {
        pirDescriptionView.setVisibility(View.GONE);
        listPicker.setType(type);

        listPickerPanel.setAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_right_in));
        animatedPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.setting_0052));

        listPickerPanel.setVisibility(View.VISIBLE);

        if (type == 0) {
            if (cloudDevice.isLock()) {
                setActionBarTitle(getString(R.string.lock_alarm_pir_title));
                panelTitleView.setText(getString(R.string.lock_alarm_pir_title));
            } else {
                setActionBarTitle(getString(R.string.alarm_pir_title));
                panelTitleView.setText(getString(R.string.alarm_pir_title));
            }
            listPicker.setSelection(pirSensitivityIndex);
            // The PIR picker adds a description of the current level (disabled, low, mid or high)
            // for indexes 0 to 3; panoramic devices hide it.
            String description = "";
            switch (pirSensitivityIndex) {
                case 0:
                    description = getString(R.string.pir_disable);
                    break;
                case 1:
                    description = getString(R.string.level_low);
                    break;
                case 2:
                    description = getString(R.string.level_mid);
                    break;
                case 3:
                    description = getString(R.string.level_high);
                    break;
            }
            pirDescriptionView.setText(description);
            if (cloudDevice.isPano())
                pirDescriptionView.setVisibility(View.GONE);
            else
                pirDescriptionView.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            setActionBarTitle(getString(R.string.alarm_duration_title));
            panelTitleView.setText(getString(R.string.alarm_duration_title));
            listPicker.setSelection(alarmDurationIndex);
        } else if (type == 4) {
            setActionBarTitle(getString(R.string.alarm_siren_title));
            panelTitleView.setText(getString(R.string.alarm_siren_title));
            listPicker.setSelection(alarmSirenIndex);
        } else if (type == 2) {
            setActionBarTitle(getString(R.string.ir_threshold_title));
            panelTitleView.setText(getString(R.string.ir_threshold_title));
            listPicker.setSelection(irThresholdIndex);
        } else if (type == 3) {
            setActionBarTitle(getString(R.string.config_language_item));
            panelTitleView.setText(getString(R.string.config_language_item));
            listPicker.setSelection(languageIndex);
        } else if (type == 8) {
            setActionBarTitle(getString(R.string.config_language_volume_item));
            panelTitleView.setText(getString(R.string.config_language_volume_item));
            listPicker.setSelection(languageVolumeIndex);
        } else if (type == 5) {
            setActionBarTitle(getString(R.string.ap_station_region));
            panelTitleView.setText(getString(R.string.ap_station_region));
            listPicker.setSelection(regionIndex);
        } else if (type == 6) {
            setActionBarTitle(getString(R.string.doorbell_dingdong_ring));
            panelTitleView.setText(getString(R.string.doorbell_dingdong_ring));
            listPicker.setSelection(dingDongIndex);
        } else if (type == 7) {
            setActionBarTitle(getString(R.string.setting_oss_line));
            panelTitleView.setText(getString(R.string.setting_oss_line));
            listPicker.setSelection(ossLineIndex);
        } else if (type == 9) {
            setActionBarTitle(getString(R.string.lockdoor_interval));
            panelTitleView.setText(getString(R.string.lockdoor_interval));
            listPicker.setSelection(lockIntervalIndex);
        } else if (type == 10) {
            setActionBarTitle(getString(R.string.config_lock_module_status));
            panelTitleView.setText(getString(R.string.config_lock_module_status));
        }
    }

    /**
     * Formats and sends the picked zone's current offset, so daylight saving is included. An
     * offset of -12600000 ms gives hour 3 and minute 30, shows "GMT-3:30", and sends -210 minutes.
     */
    @Override
    public void syncTimeZone(TimeZone tz) {
        int offset = tz.getOffset(Calendar.getInstance().getTimeInMillis());
        int val = Math.abs(offset);
        StringBuilder tzStrBdr = new StringBuilder();
        tzStrBdr.append("GMT");
        int sign;
        if (offset < 0) {
            sign = 0;
            tzStrBdr.append('-');
        } else {
            sign = 1;
            tzStrBdr.append('+');
        }
        int hour = val / 3600000;
        tzStrBdr.append(hour);
        tzStrBdr.append(':');
        int minute = val / 60000 % 60;
        if (minute < 10) {
            tzStrBdr.append('0');
        }
        tzStrBdr.append(minute);

        ((TextView) findViewById(R.id.config_timezone_manual_value)).setText(tzStrBdr);
        int minutes = hour * 60 + minute;
        CloudUtil.getInstance().setTimeZone(cloudDevice.getDeviceid(), sign == 0 ? -minutes : minutes);
    }

    /**
     * Replaces the action bar title with a centered white TextView. It does nothing when the
     * activity has no action bar.
     */
    private void setActionBarTitle(String text) {
        ActionBar ab = getActionBar();
        if (ab == null) {
            return;
        }

        ab.setDisplayHomeAsUpEnabled(false);
        ab.setTitle(R.string.cancel);
        ab.setDisplayShowTitleEnabled(true);
        ab.setDisplayShowHomeEnabled(false);
        TextView titleTextView = new TextView(this);
        titleTextView.setText(text);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.setting_0297));
        ab.setCustomView(titleTextView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ab.setDisplayShowCustomEnabled(true);
    }

    /**
     * Builds the list for the Wi-Fi dialog from the last scan results; the result is never null.
     */
    @NonNull
    private List<ScanResult> scanWifiList(WifiManager wifiManager) {
        List<ScanResult> sourcesList = wifiManager.getScanResults();

        List<ScanResult> results = new ArrayList<>();
        if (sourcesList != null) {
            Collections.sort(sourcesList, new Comparator<ScanResult>() {
                @Override
                public int compare(ScanResult lhs, ScanResult rhs) {
                    // Sorting by descending level puts the strongest networks first.
                    return rhs.level - lhs.level;
                }
            });

            // 2.4 GHz networks only, strongest first, without duplicates
            for (ScanResult result : sourcesList) {
                // The device's own access-point name is also left out, so the station cannot be
                // set to it.
                if (result.frequency < 4900 && !result.SSID.equals("") && !result.SSID.equals(apSsidView.getText())) {
                    results.add(result);
                    // Each new entry is appended, then dropped again if an earlier and stronger
                    // entry has the same name, so each name keeps only its strongest scan.
                    for (int i = 0; i < results.size() - 1; i++) {
                        if (result.SSID.equals(results.get(i).SSID)) {
                            results.remove(results.size() - 1);
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Shows one debug value in a read-only dialog: the device id, the push type with its token, or
     * the module states decoded from moduleFlags.
     */
    private void showDebugInfo(DebugItem item) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.setting_debuginfo, null);
        EditText value = (EditText) dialogView.findViewById(R.id.server_url);
        if (item == DebugItem.DEVICE_ID) {
            value.setText(cloudDevice.getDeviceid());
        } else if (item == DebugItem.PUSH_TOKEN) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            value.setText(VLockApplication.pushType.toString() + " "
                    + preferences.getString("pushtoken", ""));
        } else if (item == DebugItem.HWMODULE_STATUS) {
            // Bits 1, 2, 4 and 8 of the wakeup field stand for the lock, audio, camera and Wi-Fi
            // modules; each shows as online or suspended.
            boolean lock = (moduleFlags & 1) != 0;
            boolean audio = (moduleFlags & 2) != 0;
            boolean camera = (moduleFlags & 4) != 0;
            boolean wifi = (moduleFlags & 8) != 0;
            value.setText(
                    "Lock:" + (lock ? getString(R.string.on_line) : getString(R.string.cloud_device_suspend))
                            + " Audio:" + (audio ? getString(R.string.on_line) : getString(R.string.cloud_device_suspend))
                            + " Camera:" + (camera ? getString(R.string.on_line) : getString(R.string.cloud_device_suspend))
                            + " Wifi:" + (wifi ? getString(R.string.on_line) : getString(R.string.cloud_device_suspend)));
        }
        CustomAlertBuilder builder = new CustomAlertBuilder(this, 3);
        builder.setTitle(R.string.app_name);
        builder.setView(dialogView);
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getWindow().clearFlags(131072);
    }

    /**
     * A pick closes the panel at once, which applies it. The index argument is not used, because
     * the panel reads the checked position itself.
     */
    @Override
    public void onItemSelected(int type, int index) {
        Log.d(TAG, "## onListItemSelected, type: " + type + ", index: " + index);
        hideFeatureViewsPanel();
    }

    /**
     * Routes the firmware check result through uiHandler, so the toast, the button changes and the
     * launch of the upgrade screen all run in handleMessage.
     */
    @Override
    public void onFirmwareChecked(boolean found, JSONObject info) {
        Message message = new Message();
        message.what = MSG_QUERY_FW_FROM_PHONE;
        if (found) {
            message.arg1 = 1;
            message.obj = info;
        } else {
            message.arg1 = 0;
        }
        uiHandler.sendMessage(message);
    }

    /**
     * View holder caching the name label of one client row.
     */
    class DeviceNameHolder {
        private TextView nameText;

        public DeviceNameHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.name);
        }
    }

    /**
     * Serves wifiClients to the client ListView. Views are reused through DeviceNameHolder tags,
     * and the row id is the position.
     */
    private class StringListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return wifiClients.size();
        }

        @Override
        public Object getItem(int position) {
            return wifiClients.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceNameHolder h;
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.setting_string_list_row, null);
                h = new DeviceNameHolder(convertView);
                convertView.setTag(h);
            } else {
                h = (DeviceNameHolder) convertView.getTag();
            }
            h.nameText.setText(wifiClients.get(position));
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Which value showDebugInfo displays; each tap-counted row opens one of them.
     */
    private enum DebugItem {
        DEVICE_ID,
        PUSH_TOKEN,
        HWMODULE_STATUS
    }
}
