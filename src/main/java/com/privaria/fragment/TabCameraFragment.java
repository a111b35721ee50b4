/*
 * Shows the camera-device list tab: it loads stored devices, keeps them current from cloud events,
 * and launches the preview, bind, share-scan and nickname screens. Cloud events arrive on the main
 * thread through EventBus and change the shared deviceList and the cloud storage. They then post
 * REFRESH_LIST to messageHandler, which redraws the changed rows through refreshList and shows a
 * firmware notice when one is queued. Scanner and nickname screens return through
 * onActivityResult, which either asks the cloud to join a shared device, posts a desktop login
 * token from a background thread, or wakes a newly named device. EventBus registration lasts from
 * onCreate to onDestroy, and a firmware checker created on the first status sync is released in
 * onDestroy.
 */
package com.privaria.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.lock.R;
import com.belrolix.zxing.scan.activity.CaptureActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.privaria.LoginActivity;
import com.privaria.VLockApplication;
import com.privaria.camera.PreviewActivity;
import com.privaria.camera.SetNickActivity;
import com.privaria.camera.adapter.DeviceAdapter;
import com.privaria.camera.library.LiveStopEvent;
import com.privaria.camera.qrcode.BondDeviceActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.ota.FirmwareChecker;
import com.privaria.utils.LogUtils;
import com.privaria.utils.PasswordUtils;
import com.privaria.utils.SnackBarUtil;
import com.privaria.widget.dialogs.CustomAlertBuilder;
import com.privaria.widget.dialogs.DeviceListDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TabCameraFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "VEyes_TabCameraFragment";
    private View emptyView;
    private ImageView bindButton, scanButton;
    private ImageButton shareButton;
    private ListView deviceListView;
    /**
     * Static, so every instance of this fragment and the adapter built in initViews work on one
     * list; event handlers change it in place and then ask the adapter to redraw.
     */
    public static ArrayList<CloudDeviceInfo> deviceList = new ArrayList<CloudDeviceInfo>();
    /**
     * Filled only by cloud event 8 and handed to the share dialog when the share button is tapped.
     */
    private ArrayList<CloudDeviceInfo> shareDeviceList = new ArrayList<CloudDeviceInfo>();
    private DeviceAdapter deviceAdapter;
    /**
     * Peer id taken from the latest relay or upgrade-status event; it chooses which row gets the
     * new upgrade status.
     */
    private String peerDeviceId;
    /**
     * REFRESH_LIST may carry a "refresh_index" list of rows to redraw; without it, only rows whose
     * refresh flag is set are redrawn.
     */
    private final static int REFRESH_LIST = 1003;
    /**
     * Sent one second after each upgrade progress report and closes any open firmware error
     * dialog, so a late progress report clears an earlier error.
     */
    private final static int ERROR_REFRESH = 1006;
    /**
     * Sent one second after a negative progress value, with that value in arg1; earlier pending
     * copies are removed first, so a burst of errors shows one dialog.
     */
    private final static int FIRMWARE_ERROR = 1005;
    private AlertDialog errorDialog;
    private Context hostContext;
    private RelativeLayout bottomLayout;
    private TextView statusText;
    private ImageView statusIcon;
    private TextView linkText;

    private final static int HANDLE_UPGRADE_SUC = 1001;
    private final static int LOAD_DEVICES = 1004;

    /**
     * Admin devices that are online or suspended, collected by checkFirmwareUpgrade and passed to
     * the firmware checker.
     */
    private ArrayList<CloudDeviceInfo> mUpgradeCheckArray = new ArrayList<>();
    /**
     * Devices whose reported firmware differs from the stored copy; the REFRESH_LIST handler turns
     * them into one notice and then empties the list.
     */
    private ArrayList<CloudDeviceInfo> mDataDeviceList = new ArrayList<>();

    private FirmwareChecker firmwareChecker;

    /**
     * Makes the firmware check and the push-token update run only on the first status event this
     * instance receives.
     */
    private Boolean firstStatusSync = true;
    /**
     * Read from preferences in onCreateView; until it is true, no device list is loaded and
     * onResume opens no cloud connection.
     */
    private Boolean policyAgreed = false;

    /**
     * Opens the QR scanner for device sharing or desktop login, but sends users who are not logged
     * in to the login screen first.
     */
    private void startQrScan() {
        if (!CloudConfig.curUser().isSocialLogin()) {
            Intent intent4 = new Intent(hostContext, LoginActivity.class);
            startActivity(intent4);
            return;
        }

        Intent openCameraIntent = null;
        // Without camera permission a snackbar explains why, and the scanner opens only from the
        // permission callback after the user grants access.
        if (!PasswordUtils.isPermissionGranted(getActivity(), Manifest.permission.CAMERA))
        {
            SnackBarUtil.showSnackBar(getActivity(),
                    R.string.permission_title_camera,
                    R.string.permission_msg_home_scan);
            requestPermissions(Manifest.permission.CAMERA);
            return;
        }
        openCameraIntent = new Intent(hostContext, CaptureActivity.class);
        // The result comes back to onActivityResult under REQUEST_CODE.
        startActivityForResult(openCameraIntent, REQUEST_CODE);
    }

    /**
     * Reloads the list from cloud storage. The empty view shows first, so it stays visible when
     * storage is empty or the user is not logged in.
     */
    private void refreshDeviceList() {
        emptyView.setVisibility(View.VISIBLE);
        deviceListView.setVisibility(View.GONE);

        // The login check applies only after the policy is agreed; before that the stored list is
        // still read.
        if(policyAgreed == true && !CloudConfig.curUser().isSocialLogin()) {
            Log.e(TAG, "isSocialLogin false");
            return;
        }

        List<CloudDeviceInfo> list = CloudConfig.getCloudStorage().getAll();

        // Asks the cloud for fresh info on each stored device; the replies come back later as
        // cloud events.
        for (CloudDeviceInfo cdi : list) {
            CloudUtil.getInstance().getDeviceInfo(cdi.deviceid);
        }

        // An empty store leaves deviceList as it was. A non-empty one replaces it, and the message
        // carries no row indices, so only rows with the refresh flag are redrawn.
        if(list.size() !=0){
            deviceList.clear();
            deviceList.addAll(list);
            messageHandler.sendEmptyMessage(REFRESH_LIST);
        }
    }

    /**
     * Row tap handler: opens live preview for the chosen device unless the connection, the device
     * state or the device settings rule it out.
     */
    DeviceAdapter.ItemActionListener itemClickListener = new DeviceAdapter.ItemActionListener() {
        @Override
        public void onActionClick(int index) {
            CloudDeviceInfo mDeviceInfo = deviceList.get(index);
            Intent intent;
            // With no connected link to the cloud, only a toast shows and nothing opens.
            if (CloudUtil.getInstance().getSTCPConn() == null
                    || !CloudUtil.getInstance().getSTCPConn().isConnected()) {
                VLockApplication.showToast(R.string.login_checking_phone);
            } else {
                final SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(hostContext);
                    // A per-device preference, keyed "wifidisconnecmode-" plus the device id,
                    // together with an "M12" module, means a sleeping or offline device cannot be
                    // opened from here.
                    boolean wifiDisconnecmode = sp.getBoolean("wifidisconnecmode-"
                            + mDeviceInfo.getDeviceid(), false);
                    if (CloudDeviceInfo.DEVICE_STATUS_SUSPEND == mDeviceInfo
                            .getStatus()) {
                        if (wifiDisconnecmode || mDeviceInfo.getModule().contains("M12")) {
                            Log.d(TAG, " DeviceAdapter.ItemClickListener---------- 1 wifidisconnecmode");
                            // The dialog only informs; its button just closes it, and the early
                            // return stops the preview from starting.
                            new AlertDialog.Builder(getActivity(), 2)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.str_open_by_lock))
                                    .setIcon(R.drawable.ic_launcher)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.label_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                            return;
                        }
                    } else if (CloudDeviceInfo.DEVICE_STATUS_OFFLINE == mDeviceInfo
                            .getStatus()) {
                        // Same rule as for a suspended device: offline devices in that mode or
                        // with that module get the dialog and no preview.
                        if (wifiDisconnecmode || mDeviceInfo.getModule().contains("M12")) {
                            Log.d(TAG, " DeviceAdapter.ItemClickListener---------- 2 wifidisconnecmode");
                            new AlertDialog.Builder(getActivity(), 2)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage(getString(R.string.str_open_by_lock))
                                    .setIcon(R.drawable.ic_launcher)
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.label_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                            return;
                        }
                    } else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING == mDeviceInfo
                            .getStatus()
                            || CloudDeviceInfo.DEVICE_STATUS_UPGRADING == mDeviceInfo
                            .getStatus()
                            || CloudDeviceInfo.DEVICE_STATUS_UPGRADING_OK == mDeviceInfo
                            .getStatus()) {
                        VLockApplication
                                .showToast(R.string.str_device_fw_updating);
                        return;
                    }
                    intent = new Intent(getActivity(), PreviewActivity.class);
                    intent.putExtra("CloudDeviceInfo", mDeviceInfo);

                    // The tap time goes to the preview screen, which can measure from it how long
                    // the stream takes to start.
                    intent.putExtra("LiveTriggerStart", System.currentTimeMillis());
                    if (mDeviceInfo.getStatus() == CloudDeviceInfo.DEVICE_STATUS_SUSPEND) {
                        // a suspended device starts its stream before the preview opens
                        CloudUtil.getInstance().previewVideo(
                                mDeviceInfo.getDeviceid(), 0, 1280, 720);
                        // Tells the preview that the stream request was already sent, so it can
                        // use the early start.
                        intent.putExtra("livespeedup", true);
                    }
                    intent.putExtra("IsFromLock", false);

                    getActivity().startActivity(intent);
            }

        }

    };

    /**
     * Runs on the main thread, so its cases can touch views and the adapter directly. Each type
     * number selects a case; types with no case do nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent evt) {
        if (evt == null) {
            return;
        }
        switch (evt.getType()) {
            // Reads the user id and the old-P2P flag from preferences before enabling RTP; the
            // flag defaults to true when never stored.
            case 1: { // load the stored devices and enable the RTP session
                List<CloudDeviceInfo> list = CloudConfig.getCloudStorage().getAll();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(hostContext);
                boolean hasOldP2PDevice = sp.getBoolean("has_old_p2p_device", true);
                String userId = sp.getString("userid", "0");
                Log.d(TAG, "hasOldP2PDevice:" + hasOldP2PDevice);
                CloudUtil.getInstance().enableRTPSession(userId, hasOldP2PDevice);
                if (list.size() != 0){
                    deviceList.clear();
                    deviceList.addAll(list);
                    // Marks every row for redraw. For example, three stored devices give the
                    // indices 0, 1 and 2.
                    ArrayList<Integer> index = new ArrayList<Integer>();
                    for (int i = 0; i < list.size(); i++)
                    {
                        index.add(i);
                    }
                    Message msg = new Message();
                    msg.what = REFRESH_LIST;
                    Bundle bundle = new Bundle();
                    bundle.putIntegerArrayList("refresh_index",index);
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                }
                else
                    refreshDeviceList();
                statusText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                break;
            }
            // For a logged-in user this shows the "checking" text in the bottom bar, unless the
            // cloud helper has been destroyed; for anyone else the bar is hidden.
            case 5:
                if (CloudConfig.curUser().isSocialLogin()) {
                    statusText.setText(getResources().getString(R.string.login_checking_phone));
                    statusIcon.setVisibility(View.GONE);
                    if (!CloudUtil.getInstance().isDestroy()) {
                        statusText.setVisibility(View.VISIBLE);
                       bottomLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            // Logs the token as expired and opens the login screen.
            case 11:
                LogUtils.log("token expired, startLoginActivity");
                startActivity(new Intent(hostContext, LoginActivity.class));
                break;
            // Hides the whole status area, including the link text.
            case 2:
                statusText.setVisibility(View.GONE);
                statusIcon.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                linkText.setVisibility(View.GONE);
                break;
            case 32:
                bottomLayout.setVisibility(View.GONE);
                linkText.setVisibility(View.GONE);
                break;
            // Shows the network error text and icon in the bottom bar.
            case 16:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(getResources().getString(R.string.login_error_network));
                statusIcon.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                linkText.setVisibility(View.GONE);
                break;
            // In AP mode only the first reported device is merged into the list; otherwise the
            // list is fully replaced by the report, and a null report leaves it as it is.
            case 3: { // device list received
                if (evt.apmode == true && evt.getDeviceList() != null && evt.getDeviceList().size() > 0) {
                    CloudDeviceInfo item = evt.getDeviceList().get(0);
                    CloudDeviceInfo.updateDeviceList(deviceList, item);
                    deviceAdapter.setDevices(deviceList);
                } else if (!evt.apmode && evt.getDeviceList() != null) {
                    deviceList.clear();
                    // The list is cleared and the adapter set again before the new devices are
                    // added; the REFRESH_LIST message below redraws the rows.
                    if (deviceAdapter != null) {
                        deviceAdapter.notifyDataSetChanged();
                        deviceListView.setAdapter(deviceAdapter);
                    }
                    deviceList.addAll(evt.getDeviceList());
                }

                // Compares each device with its stored copy by serial number. A status change
                // marks the row for redraw, and a firmware change queues the device for the
                // notice.
                ArrayList<Integer> index = new ArrayList<Integer>();
                List<CloudDeviceInfo> bondDeviceList = CloudConfig.getCloudStorage().getAll();
                for (int j = 0; j < deviceList.size(); j++) {
                    CloudDeviceInfo info = deviceList.get(j);
                    for (int k = 0; k < bondDeviceList.size(); k++){
                        if (info.serialnum.equals(bondDeviceList.get(k).serialnum)) {
                            if (info.status != bondDeviceList.get(k).status)
                                index.add(j);
                            Log.d(TAG,"fw bondlist info.firmware: " + info.firmware + " local.firmware: " + bondDeviceList.get(k).firmware);
                            // The comparison must run before replaceAll below; once storage holds
                            // the new list, every stored copy would equal the report.
                            if (info.firmware != bondDeviceList.get(k).firmware)
                                mDataDeviceList.add(info);
                        }
                    }
                }
                // The received list becomes the stored copy, so the next report is compared with
                // this one.
                CloudConfig.getCloudStorage().replaceAll(deviceList);
                Message msg = new Message();
                msg.what = REFRESH_LIST;
                Bundle bundle = new Bundle();
                bundle.putIntegerArrayList("refresh_index", index);
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
                break;
            }
            // Changes the bottom text to the network-disconnect message, but only for logged-in
            // users; it does not change the text's visibility.
            case 31:
                if (CloudConfig.curUser().isSocialLogin()) {
                    statusText.setText(getResources().getString(R.string.dialog_message_network_disconnect));
                    statusIcon.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.VISIBLE);
                }
                break;
            // Copies the stored low-battery time onto each device whose last report is not newer
            // than it, and redraws only those rows.
            case 21: { // low battery times from the stored devices
                ArrayList<Integer> index2 = new ArrayList<Integer>();
                List<CloudDeviceInfo> bondDeviceList2 = CloudConfig.getCloudStorage().getAll();
                for (int j = 0; j < deviceList.size(); j++) {
                    CloudDeviceInfo info = deviceList.get(j);
                    for (int k = 0; k < bondDeviceList2.size(); k++){
                        if (info.deviceid.equals(bondDeviceList2.get(k).deviceid)) {
                            if (info.lasttime <= bondDeviceList2.get(k).lastlowbatt) {
                                info.setLastlowbatt(bondDeviceList2.get(k).lastlowbatt);
                                index2.add(j);
                            }
                        }
                    }
                }
                // When no row changed, no redraw is posted.
                if (index2.size() == 0)
                    return;
                Message msg2 = new Message();
                msg2.what = REFRESH_LIST;
                Bundle bundle2 = new Bundle();
                bundle2.putIntegerArrayList("refresh_index", index2);
                msg2.setData(bundle2);
                messageHandler.sendMessage(msg2);
                break;
            }
            // Merges the reported states into the list and redraws rows with the refresh flag,
            // since the message has no indices.
            case 20: { // device states received
                CloudDeviceInfo.updateStatus(deviceList, evt.getDeviceList());
                deviceAdapter.setDevices(deviceList);
                Message msg3 = new Message();
                msg3.what = REFRESH_LIST;
                messageHandler.sendMessage(msg3);
                if (firstStatusSync){
                    firstStatusSync = false;
                    Log.d(TAG, "CloudEvent.GETDEVICESTATUS_TYPE");
                    // Runs only on the first status event, so the firmware check sees the devices'
                    // current states.
                    checkFirmwareUpgrade();
                    SharedPreferences sp3 = PreferenceManager.getDefaultSharedPreferences(hostContext);
                    sp3.getInt("pushtype", -1);
                    String curtoken = sp3.getString("pushtoken", "");
                    // The saved push token is sent to the cloud only when it starts with "M:" or
                    // "H:".
                    if ((curtoken.startsWith("M:") ||  curtoken.startsWith("H:")) ) {
                        CloudUtil.getInstance().pushTokenUpdate(CloudConfig.curUser(), curtoken);
                    }
                }
                break;
            }
            case 6: { // relayed device message
                JSONObject JSO = evt.getJso();
                String msg_type = JSO.optString("msg");
                Log.d(TAG, "CloudEvent.RELAY_TYPE msg is " + msg_type);
                // A battery reply sets the matching device's level and refresh flag, so the redraw
                // without indices picks up that row, then stops here.
                if ( msg_type.equals("getbattery") ) {
                    String peerdevid = JSO.optString("peer");
                    int value = JSO.optInt("percent");
                    int state = JSO.optInt("state", 0);
                    for (int i = 0; i < deviceList.size(); i++) {
                        CloudDeviceInfo mDeviceInfo = deviceList.get(i);
                        if (peerdevid.equals(mDeviceInfo.deviceid)) {

                            // Any nonzero state is shown as full: percent 40 with state 1 is
                            // stored as 100.
                            if (state != 0)
                            {
                                value = 100;
                            }
                            mDeviceInfo.battery = value;
                            mDeviceInfo.refresh = true;
                        }
                    }
                    messageHandler.sendEmptyMessage(REFRESH_LIST);
                    return;
                }

                peerDeviceId = JSO.optString("peer");
                int ret = JSO.optInt("ret");
                int percent = JSO.optInt("progress");
                // A negative progress value is an upgrade failure, handled by the delayed error
                // dialog and nothing more.
                if (percent < 0){
                    messageHandler.removeMessages(FIRMWARE_ERROR);
                    Message error = new Message();
                    error.what = FIRMWARE_ERROR;
                    error.arg1 = percent;
                    messageHandler.sendMessageDelayed(error, 1000);
                    return;
                }else if (ret == 0 && msg_type.equals("deviceupgradestatus")) {
                    for (int i = 0; i < deviceAdapter.getDevices().size(); i++) {
                        if (deviceList.get(i).getDeviceid().equals(peerDeviceId)) {
                            // Progress 100 marks the upgrade as done; any lower value marks it as
                            // running and schedules the error dialog to close.
                            if (percent == 100) {
                                deviceList.get(i).setStatus(CloudDeviceInfo.DEVICE_STATUS_UPGRADING_OK);
                            } else {
                                deviceList.get(i).setStatus(CloudDeviceInfo.DEVICE_STATUS_UPGRADING);

                                messageHandler.removeMessages(ERROR_REFRESH);
                                messageHandler.sendEmptyMessageDelayed(ERROR_REFRESH, 1000);
                            }
                            deviceList.get(i).setPercent(percent);
                            break;
                        }
                    }
                    deviceAdapter.setDevices(deviceList);
                    deviceAdapter.notifyDataSetChanged();
                }
                // The sensor rotation is saved under the device id as the preference key. A value
                // of 270 is stored as -90, and any other value is stored unchanged.
                if ( msg_type.equals("getdevinfo")) {
                    String devid = JSO.optString("peer");
                    int sensorrot =JSO.optInt("sensorrot");
                    Log.d(TAG,"1---KEY_RELAY_GETDEVINFO : sensorrot is " + sensorrot );
                    if (sensorrot == 270) sensorrot = -90;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(hostContext);
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putInt(devid, sensorrot);
                    editor.commit();
                }
                break;
            }
            // Clears the device list; the refresh then shows the empty view.
            case 7:
                deviceList.clear();
                messageHandler.sendEmptyMessage(REFRESH_LIST);
                break;
            // Renames the first row whose device id matches; an unknown id leaves the list
            // unchanged but still redraws.
            case 18: { // device nick name received
                JSONObject jso = evt.getJso();
                String deviceId = jso.optString("deviceid");
                String nick = jso.optString("nick");
                for (int i = 0; i < deviceAdapter.getDevices().size(); i++) {
                    if (deviceList.get(i).getDeviceid().equals(deviceId)) {
                        deviceList.get(i).setDevicename(nick);
                        break;
                    }
                }
                deviceAdapter.setDevices(deviceList);
                deviceAdapter.notifyDataSetChanged();
                break;
            }
            // Keeps the latest share list for the share dialog.
            case 8:
                shareDeviceList.clear();
                shareDeviceList.addAll(evt.getDeviceList());
                break;
            // A bond reply with no device id is ignored. Otherwise fresh info for the device is
            // requested, whatever the bond type.
            case 14: { // bond result
                JSONObject JSO4 = evt.getJso();
                String deviceId = JSO4.optString("deviceid");
                if (deviceId.length() == 0) {
                    Log.e(TAG, "no device id get, error and return!");
                    return;
                }
                CloudUtil.getInstance().getDeviceInfo(deviceId);

                switch (JSO4.optInt("bondtype")) {
                    case 1:
                        // Bond statuses 1 and 2 end here without opening the nickname screen. In
                        // AP mode the screen is skipped too.
                        int bondstatus = JSO4.optInt("bondstatus");
                        if (bondstatus == 2 || bondstatus == 1)
                            return;
                        if (CloudUtil.getInstance().isApMode()) {
                            break;
                        }
                        Intent setnickIntent = new Intent(hostContext, SetNickActivity.class);
                        setnickIntent.putExtra("deviceid", deviceId);
                        // The nickname screen returns under REQUEST_NICK_CODE, where the device is
                        // woken.
                        startActivityForResult(setnickIntent,REQUEST_NICK_CODE);
                        break;
                }
            }
                break;
            // Only the preparing and upgrading statuses are copied onto the matching row; other
            // statuses leave the list unchanged.
            case 15: { // firmware upgrade status of a device
                JSONObject JSO5 = evt.getJso();
                int status = JSO5.optInt("status");
                peerDeviceId = JSO5.optString("deviceid");
                if (CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING != status
                        && CloudDeviceInfo.DEVICE_STATUS_UPGRADING != status) {
                    break;
                }
                for (int i = 0; i < deviceAdapter.getDevices().size(); i++) {
                    if (deviceList.get(i).getDeviceid().equals(peerDeviceId)) {
                        deviceList.get(i).setStatus(status);
                        break;
                    }
                }
                deviceAdapter.setDevices(deviceList);
                deviceAdapter.notifyDataSetChanged();
                break;
            }
            default:
                break;
        }
    }
    /**
     * Redraws every row when live view stops, so the list can show a newer picture.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnRefreshBitmapEvent(LiveStopEvent evt) {
        if (evt != null){
            if(deviceAdapter!=null)
                deviceAdapter.notifyDataSetChanged();
        }
    }
    private static final int REQUEST_CODE = 1000;
    private static final int REQUEST_NICK_CODE = 2000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult : requestCode : " + requestCode + "...resultCode : " + resultCode);

        // Both RESULT_OK and RESULT_CANCELED go on, so the device is woken even if the user leaves
        // the nickname screen without saving.
        if (requestCode == REQUEST_NICK_CODE && (resultCode == -1 || resultCode == 0)) { // RESULT_OK = -1
            String deviceId = data.getStringExtra("deviceid");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(hostContext);
            String userId = sp.getString("userid", "");
            for (int j = 0; j < deviceList.size(); j++) {
                if (deviceId.equals(deviceList.get(j).deviceid)) {
                    // An "M01" module gets a rotation of 90 stored under its device id, the same
                    // key the relay handler uses for sensor rotation.
                    if (deviceList.get(j).getModule().contains("M01")) {
                        Log.d(TAG, "onActivityResult :write M01 rotate degree = 90");
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt(deviceId, 90);
                        editor.commit();
                    }

                    final CloudDeviceInfo mDeviceInfo = deviceList.get(j);
                    // Wakes the newly named device using the saved user id, which is empty when
                    // none is stored.
                    CloudUtil
                            .getInstance()
                            .wakeup(deviceId, userId, 0, mDeviceInfo.getPlatFeature());
                    break;
                }
            }
        }
        else
        if (requestCode == REQUEST_CODE && resultCode == -1) { // RESULT_OK = -1
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            Log.d(TAG, "onActivityResult : result received");
            // A share code needs the "deviceid=", "t=" and "time=" parts. It is split on "?" and
            // then on "=", and pieces without exactly one "=" are dropped. For example,
            // "x?deviceid=A?t=B?time=C" yields deviceid A, t B and time C.
            if (scanResult.contains("deviceid=") && scanResult.contains("t=")
                    && scanResult.contains("time=")) {
                Map<String, String> result = new HashMap<>();
                String[] items = scanResult.split("\\?");
                for (int j = 0; j < items.length; j++) {
                    String[] k = items[j].split("=");
                    if (k.length == 2) {
                        result.put(k[0], k[1]);
                    }
                }
                Log.d(TAG, "parsed share qrcode params: " + result.keySet());
                String  tk = result.get("t");
                String  time = result.get("time");
                String devid = result.get("deviceid");
                String dstoken = result.get("dstoken");
                // At least one of t and dstoken must be present; a negative return from the share
                // request also counts as failed recognition.
                if (tk==null && dstoken==null) {
                    VLockApplication.showToast(R.string.recognition_failed);
                    return;
                }
                if (CloudUtil.getInstance().clientDeviceShareReq(tk,dstoken,time,devid) < 0) {
                    VLockApplication.showToast(R.string.recognition_failed);
                }
            }
            else if (scanResult.contains("\"platform\":\"VPaiHome\"") &&
                    scanResult.contains("\"func\":\"pclogin\"")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Finds the value after the "token" key. In "token":"abc", the search
                            // for a quote starts six characters past the key, which lands on the
                            // colon, so the next quote opens the value and the token is abc.
                            int index = scanResult.indexOf("token");
                            int startToken = scanResult.indexOf("\"", index + 6) + 1;
                            int endToken = scanResult.indexOf("\"", startToken);
                            String token = scanResult.substring(startToken, endToken);
                            String salt = "saltforpc";
                            // The fixed prefix and the token go to PairEncoder together, and its
                            // encoded result is sent as the pair field.
                            PairEncoder encoder = new PairEncoder(salt + token);
                            String pair = encoder.encode();
                            String unionid = CloudConfig.curUser().unionid;
                            // The pair's ISO-8859-1 bytes are decoded again as UTF-8 before being
                            // placed in the request.
                            pair = new String(pair.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                            String data = String.format("{\"token\":\"%s\", \"userUUID\":\"%s\", \"pair\":\"%s\"}", token, unionid, pair);

                            HttpURLConnection conn = null;
                            try {
                                conn = (HttpURLConnection) new URL("https://iot.vendor.example/pcapi/scan_token").openConnection();
                                conn.setConnectTimeout(5000);
                                conn.setReadTimeout(5000);
                                conn.setRequestMethod("POST");
                                conn.setDoOutput(true);

                                byte[] out = data.getBytes();
                                int length = out.length;
                                // The body length is set before connecting, so the body is
                                // streamed with that exact size.
                                conn.setFixedLengthStreamingMode(length);
                                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                                conn.connect();
                                try (OutputStream os = conn.getOutputStream()) {
                                    os.write(out);
                                }

                                StringBuffer builder = new StringBuffer();
                                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                                    String line = null;
                                    while ((line = reader.readLine()) != null) { //end of the doc is null, not empty line
                                        builder.append(line);
                                    }
                                }

                                String response = builder.toString();
                                // Only a reply containing "ret":0 counts as success. Any other
                                // reply throws into the catch below, which reports an invalid
                                // token.
                                if (response.contains("\"ret\":0"))
                                    VLockApplication.showToast("Success!");
                                else
                                    throw new RuntimeException();
                            } catch (Exception e) {
                                VLockApplication.showToast("Invalid token.");
                            } finally {
                                if (conn != null)
                                    conn.disconnect();
                            }
                        } catch (Exception e) {
                            VLockApplication.showToast(R.string.recognition_failed);
                        }
                    }
                }).start();
            }
            else
                VLockApplication.showToast(R.string.recognition_failed);
        }
    }

    @Override
    public void onClick(View v) {
        // The bind, scan and share buttons have cases here; a click from any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.maindev_bind:
                bindDevice();
                break;
            case R.id.maindev_adddev:
                startQrScan();
                break;
            case R.id.maindev_adminlist:
                showShareDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater  inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout parameters come from the
        // fragment container only when it is attached.
        View view = inflater.inflate(R.layout.main_tab6, null);

        initViews(view);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(hostContext);
        // The device list loads only once the policy is agreed; before that the tab shows only the
        // views set up in initViews.
        policyAgreed = sp.getBoolean("agree_policy", false);
        if (policyAgreed == true) {
            refreshDeviceList();
        }

        return view;
    }

    /**
     * Bonding needs location permission first. Without it, the request and snackbar are shown and
     * the method returns, so the user must tap bind again after granting.
     */
    private void bindDevice() {
        if (!PasswordUtils.isPermissionGranted(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {

            PasswordUtils.requestPermissions(getActivity(),new PasswordUtils.PermissionCallback() {
                        @Override
                        public void onFinish() {

                        }
                    }, Manifest.permission.ACCESS_FINE_LOCATION);

            SnackBarUtil.showSnackBar(getActivity(),
                    R.string.permission_title_location,
                    R.string.permission_msg_location_bind_device);

            return;
        }

        // The login check comes after the permission check, unlike in startQrScan.
        if (!CloudConfig.curUser().isSocialLogin()) {
            Intent intent4 = new Intent(hostContext, LoginActivity.class);
            startActivity(intent4);
            return;
        }

        Intent intent = new Intent(hostContext, BondDeviceActivity.class);
        startActivity(intent);
    }

    private void showShareDialog(){
        DeviceListDialog dialog = new DeviceListDialog(hostContext);
        dialog.setDevices(shareDeviceList);
        dialog.show();
    }

    private void initViews(View view) {
        emptyView = view.findViewById(R.id.main_devicelist_layout);
        bindButton = (ImageView) view.findViewById(R.id.maindev_bind);
        scanButton = (ImageView) view.findViewById(R.id.maindev_adddev);
        shareButton = (ImageButton) view.findViewById(R.id.maindev_adminlist);
        deviceListView = (ListView) view.findViewById(R.id.maindev_listview);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.bottom_relativelayout);
        statusText = (TextView) view.findViewById(R.id.tv_battery_warn);
        statusIcon = (ImageView) view.findViewById(R.id.iv_battery);
        linkText = (TextView) view.findViewById(R.id.tv_wait_link);
        // The underline flag is set on the text's paint so the link text is drawn underlined.
        linkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        linkText.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        // The adapter is made once and wraps the shared static list, so later changes to
        // deviceList only need a redraw.
        if(deviceAdapter == null){
        deviceAdapter = new DeviceAdapter(deviceListView, deviceList);
            deviceListView.setAdapter(deviceAdapter);
        }
    }

    /**
     * Shows the empty view for an empty list. Otherwise it redraws the given rows, or the rows
     * with the refresh flag set when no indices are given, and then shows the list.
     */
    private void refreshList(ArrayList<Integer> refreshindex) {
        if (deviceList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            deviceListView.setVisibility(View.GONE);
            return;
        }
        if(deviceAdapter == null){
            deviceAdapter = new DeviceAdapter(deviceListView, deviceList);
            deviceListView.setAdapter(deviceAdapter);
        }else {
            if (refreshindex != null && refreshindex.size() > 0 ) {
                for (int i : refreshindex) {
                    deviceAdapter.notifyItemChanged(i);
                }
            }
            else {
                for (int i = 0; i < deviceList.size(); i++){
                    if (deviceList.get(i).refresh == true)
                        deviceAdapter.notifyItemChanged(i);
                }
            }
        }
        // The tap listener is set again on every refresh, so an adapter made here also gets it.
        deviceAdapter.setOnItemActionListener(itemClickListener);
        emptyView.setVisibility(View.GONE);
        deviceListView.setVisibility(View.VISIBLE);
    }

    /**
     * Created without a looper argument, so it runs on the thread that built the fragment; event
     * handlers post here to update the list.
     */
    Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case REFRESH_LIST:
                    // Message.getData() gives an empty bundle when none was set, so refreshindex
                    // is null and refreshList falls back to the refresh flags.
                    Bundle b = msg.getData();
                    ArrayList<Integer> refreshindex = b.getIntegerArrayList("refresh_index");
                    refreshList(refreshindex);
                    // The firmware notice only shows when event 3 queued devices with changed
                    // firmware.
                    if (mDataDeviceList.size() == 0) {
                        return;
                    }
                    StringBuffer buf = new StringBuffer();
                    buf.append(getString(R.string.app_name) + ":");
                    for (int j = 0; j < mDataDeviceList.size(); j++) {
                        int firmware = mDataDeviceList.get(j).getFirmware();
                        // Splits the firmware number into decimal digits: 123 shows as 1.2.3, and
                        // 1234 shows as 12.3.4, since only the last two digits are split off.
                        int ver1 = firmware / 100;
                        int ver2 = (firmware - ver1*100) / 10;
                        int ver3= firmware % 10;
                        // Each device is named by its nickname, or by its serial number when the
                        // nickname is empty.
                        buf.append("\n" + ((mDataDeviceList.get(j).getDevicename().length() != 0) ? mDataDeviceList.get(j).getDevicename() : mDataDeviceList.get(j).getSerialnum()) + "\n" + getString(R.string.device_has_new_version) + "\n" + getString(R.string.str_on_device_firmware) + ":" + ver1 + "." + ver2 + "." + ver3 + "\n");
                    }
                    // The queue is emptied before the notice shows, so each change is reported
                    // once.
                    mDataDeviceList.clear();
                    VLockApplication.toast.showMessage(buf.toString(), 1);
                    break;

                case HANDLE_UPGRADE_SUC:
                    messageHandler.removeMessages(HANDLE_UPGRADE_SUC + 1);
                    break;

                case LOAD_DEVICES:
                    refreshDeviceList();
                    break;

                case FIRMWARE_ERROR:
                    int status = msg.arg1;
                    CustomAlertBuilder builder = new CustomAlertBuilder(hostContext);
                    builder.setTitle(android.R.string.dialog_alert_title);
                    // A failure value of -6 picks the prepare-failed message; any other negative
                    // value picks the update-failed one.
                    if (status == -6)
                        builder.setMessage(R.string.str_fw_prepare_failed);
                    else
                        builder.setMessage(R.string.str_fw_update_failed);
                    builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    // The dialog is kept so a later progress report can close it through
                    // ERROR_REFRESH.
                    errorDialog = builder.create();
                    errorDialog.setCanceledOnTouchOutside(false);
                    errorDialog.show();
                    break;

                case ERROR_REFRESH:
                    if (errorDialog != null && errorDialog.isShowing())
                    errorDialog.cancel();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the context held by BaseFragment; onCreateView, the dialogs and preference reads
        // depend on it.
        hostContext = context;
        // Registration lasts until onDestroy, so cloud events reach this instance for its whole
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (firmwareChecker != null){
            // The checker from the first status sync is released with the fragment.
            firmwareChecker.release();
            firmwareChecker = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deviceListView != null)
            deviceListView.invalidate();
        // Opens the cloud connection on each resume, but only after the policy is agreed.
        if(policyAgreed == true)
            CloudUtil.getInstance().startConn();
    }

    /**
     * Collects admin devices that are online or suspended and starts a firmware check for them. An
     * empty list or no eligible device starts nothing.
     */
    private void checkFirmwareUpgrade() {

        if (deviceList == null || mUpgradeCheckArray == null) {
            Log.d(TAG, "checkFirmwareUpgrade: mDataDeviceList= null || adminDeviceList == null");
            return;
        }

        if (deviceList.size() == 0) {
            Log.d(TAG, "checkFirmwareUpgrade: mDataDeviceList.size == 0");
            return;
        }

        mUpgradeCheckArray.clear();

        for (int i = 0; i < deviceList.size(); i++) {
            if (deviceList.get(i).getUsertype() == CloudDeviceInfo.USER_TYPE_ADMIN
                    && (deviceList.get(i).getStatus() == CloudDeviceInfo.DEVICE_STATUS_ONLINE || deviceList.get(i).getStatus() == CloudDeviceInfo.DEVICE_STATUS_SUSPEND)) {
                mUpgradeCheckArray.add(deviceList.get(i));
            }
        }

        if (mUpgradeCheckArray.size() != 0) {
            Log.d(TAG, "start get body upgrade check...");
            // The checker is kept in a field so onDestroy can release it.
            firmwareChecker = new FirmwareChecker(hostContext, mUpgradeCheckArray, null);
        }
    }

    /**
     * Requests the permissions through RxPermissions and opens the QR scanner when they are
     * granted; a refusal does nothing further.
     */
    private void requestPermissions(String ... permissions) {
        RxPermissions rxPermission = new RxPermissions(getActivity());
        rxPermission.request(permissions).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean result) throws Exception {
                if (result) {
                    Intent openCameraIntent = new Intent(hostContext, CaptureActivity.class);
                    startActivityForResult(openCameraIntent, REQUEST_CODE);
                }
            }
        });
    }
}
