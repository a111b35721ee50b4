/*
 * Binds a list of cloud camera devices to the rows of a ListView, turning each device's status,
 * thumbnail, battery, type and subscription data into icons, texts and buttons. getView inflates
 * or reuses a row, caches its views in a ViewHolder kept as the row's tag, and calls refreshView.
 * notifyItemChanged reads that same tag to redraw one visible row in place. refreshView rebinds
 * every click handler and then picks one status branch; that branch may start or cancel two
 * CountDownTimers held by the adapter, so their counters and started flags are shared by all rows.
 * Taps open settings, sharing, share management or payment screens, or pass the row position to an
 * ItemActionListener.
 */
package com.privaria.camera.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.AppSettings;
import com.privaria.R;
import com.privaria.camera.SettingActivity;
import com.privaria.camera.ShareManageActivity;
import com.privaria.camera.qrcode.ShareDeviceActivity;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.BitmapUtils;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.PayActivity;
import com.privaria.widget.TextProgressBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DeviceAdapter extends BaseAdapter {

    private static final String TAG = "VEyes_DeviceAdapter";

    /**
     * One formatter shared by all adapter instances; refreshView uses it only in debug builds, to
     * print a device's last login time.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    /**
     * Taken from the ListView in the constructor and used both to inflate rows and to start
     * activities from the click handlers.
     */
    private Context context;
    /**
     * The live list that backs every position; getCount, getItem and refreshView all index into
     * it, so replacing or mutating it changes what the rows show.
     */
    private ArrayList<CloudDeviceInfo> devices;
    private ListView listView;
    /**
     * Default shared preferences, read for each device's stored thumbnail rotation (keyed by
     * device id) and its Wi-Fi disconnect mode flag.
     */
    private SharedPreferences prefs;
    /**
     * Guards the upgrade progress timer so that repeated redraws during one upgrade start it only
     * once; it is cleared when an upgrade-OK status cancels the timer.
     */
    private boolean progressStarted = false;
    /**
     * A single adapter-wide timer, not one per row: it advances currentProgress during an AP box
     * upgrade.
     */
    private CountDownTimer progressTimer;
    /**
     * The progress simulated by progressTimer; refreshView shows the larger of this and the
     * device-reported percent, so the bar never moves backwards while the timer runs.
     */
    private int currentProgress = 0;
    /**
     * A looping animation timer for the upgrade-OK state; it is cancelled once a device with the
     * prefix feature shows as online again.
     */
    private CountDownTimer finishTimer;
    /**
     * Counts finishTimer ticks; the bar shows it modulo 100, so it cycles 0..99.
     */
    private int tickCount = 0;
    /**
     * Keeps the upgrade-OK animation from being started again on every redraw while it is already
     * running.
     */
    private boolean finishStarted = false;

    /**
     * Takes the context and preferences from the given ListView; the list view is also kept so
     * notifyItemChanged can reach the visible child views.
     */
    public DeviceAdapter(final ListView listView, ArrayList<CloudDeviceInfo> devices) {
        this.listView = listView;
        this.context = listView.getContext();
        this.devices = devices;
        LayoutInflater.from(context);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    private ItemActionListener listener;

    /**
     * Returns the position itself, so ids are not stable when the device list is reordered or
     * replaced.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LinearLayout.inflate(context,
                    R.layout.list_item_device, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        refreshView(position, holder);
        return convertView;
    }

    /**
     * Redraws a single row without notifying the whole list. Positions outside the visible range
     * are ignored, because getView will bind them when they scroll into view.
     */
    public void notifyItemChanged(int position) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position >= first && position <= last) {
            // ListView children are indexed from the first visible row. For example, with the
            // first visible position at 5, position 7 maps to child 2.
            View item = listView.getChildAt(position - listView.getFirstVisiblePosition());
            ViewHolder holder = null;
            if (item != null) {
                holder = (ViewHolder) item.getTag();
            }
            // A child with no ViewHolder tag, or a missing child, is only logged and not redrawn.
            if (holder != null) {
                refreshView(position, holder);
            } else {
                Log.e(TAG, "notifyItemChanged (" + position + "), firstVisible: "
                        + first + ", listItem:" + item);
            }
        }
    }

    public void setOnItemActionListener(ItemActionListener l) {
        this.listener = l;
    }

    /**
     * Returns the live backing list, not a copy, so changes to it show up in the adapter.
     */
    public ArrayList<CloudDeviceInfo> getDevices() {
        return devices;
    }

    /**
     * Only swaps the reference; the caller must still notify the list so that it redraws with the
     * new data.
     */
    public void setDevices(ArrayList<CloudDeviceInfo> devices) {
        this.devices = devices;
    }

    /**
     * Receives the position of the row whose action button was tapped; it must be set before any
     * tap, since refreshView calls it without a null check.
     */
    public interface ItemActionListener {
        void onActionClick(int position);
    }

    /**
     * Holds the views of one inflated row, found once by id, so rebinding a recycled row does not
     * search the view tree again.
     */
    class ViewHolder {
        ImageView thumbnail;
        TextView nameText;
        ImageView settingsButton;
        ImageView shareDeviceButton;
        ImageView shareManageButton;
        TextProgressBar progressBar;
        ImageView offlineIcon;
        ImageView lowBatteryIcon;
        ImageView typeIcon;
        ImageView apModeIcon;
        View actionButton;
        TextView statusText;
        TextView timeText;
        ImageView loadingIcon;
        TextView loginReasonText;
        RelativeLayout apBoxLayout;
        TextView apBoxText;
        TextView secondaryText;
        TextView expiryText;
        public ViewHolder(View itemView) {
            ImageView devicePhoto = itemView.findViewById(R.id.imageDevicePhoto);
            nameText = itemView.findViewById(R.id.txt_name);
            offlineIcon = itemView.findViewById(R.id.imageViewInviteLock);
            statusText = itemView.findViewById(R.id.textView_MEssage);
            thumbnail = itemView.findViewById(R.id.imagebtn_photo);
            settingsButton = itemView.findViewById(R.id.imagebtn_setting);
            shareDeviceButton = itemView.findViewById(R.id.imagebtn_sharedevice);
            shareManageButton = itemView.findViewById(R.id.imagebtn_sharemanage);
            progressBar = itemView.findViewById(R.id.progressBar1);
            lowBatteryIcon = itemView.findViewById(R.id.imageviewbatt);
            typeIcon = itemView.findViewById(R.id.imageViewType);
            apModeIcon = itemView.findViewById(R.id.imageViewApmode);
            actionButton = itemView.findViewById(R.id.txt_action);
            timeText = itemView.findViewById(R.id.txt_time);
            loadingIcon = itemView.findViewById(R.id.imageViewLoading);
            // The last-login time line is made visible only in debug builds; refreshView fills it
            // only in that mode as well.
            if (DebugConfig.debugEnabled) {
                timeText.setVisibility(View.VISIBLE);
            }
            loginReasonText = itemView.findViewById(R.id.textView_MEssage_time);
            apBoxLayout = itemView.findViewById(R.id.rl_apbox);
            apBoxText = itemView.findViewById(R.id.txt_apbox);
            TextView apboxText = itemView.findViewById(R.id.txt_apbox_text);
            secondaryText = itemView.findViewById(R.id.textView_MEssage_2);
            expiryText = itemView.findViewById(R.id.textViewCountDown);
        }
    }

    /**
     * Fills one row from the device at the position. Each call rebinds all click listeners,
     * because recycled rows would otherwise keep handlers that capture another device and
     * position.
     */
    private void refreshView(int position, final ViewHolder holder) {
        // The bounds check covers calls from notifyItemChanged with a position that no longer
        // exists after the list has shrunk; such calls are logged and skipped.
        if (position < 0 || position >= devices.size()) {
            Log.e(TAG, "** refreshView ERR (" + position + "/" + devices.size() + ")");
            return;
        }
        final CloudDeviceInfo info = devices.get(position);


        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "** refreshView (" + position + "): " + info);
        }

        // In AP box rows this layout takes the place of the settings button and opens the same
        // settings screen.
        holder.apBoxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // The user id is read when the tap happens, not at bind time, so it reflects the
                // current login; it falls back to an empty string.
                String userId = pref.getString("userid", "");
                Intent mainActivityIntent = new Intent(context, SettingActivity.class);
                // putExtra with an object argument only accepts Parcelable or Serializable values,
                // so CloudDeviceInfo must be one of these for this call.
                mainActivityIntent.putExtra("CloudDeviceInfo", info);
                mainActivityIntent.putExtra("userid", userId);
                context.startActivity(mainActivityIntent);
            }
        });
        // The device's refresh flag is cleared each time its row is drawn.
        info.refresh = false;
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured from this binding, so a recycled row reports the position
                // it was last bound to.
                listener.onActionClick(position);
            }
        });

        holder.settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                String userId = pref.getString("userid", "");

                Intent mainActivityIntent = new Intent(context, SettingActivity.class);
                mainActivityIntent.putExtra("CloudDeviceInfo", info);
                mainActivityIntent.putExtra("userid", userId);
                context.startActivity(mainActivityIntent);
            }
        });

        holder.shareDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toShare = new Intent(context,
                        ShareDeviceActivity.class);
                toShare.putExtra("CloudDeviceInfo", info);
                context.startActivity(toShare);
            }
        });

        // An empty device name falls back to the serial number, so a row always has a label.
        if (info.getDevicename().length() != 0) {
            holder.nameText.setText(info.getDevicename());
        } else {
            holder.nameText.setText(info.getSerialnum());
        }
        // Any failure while reading or rotating the thumbnail falls back to the default
        // thumbnail.
        try {
            // Thumbnails are cached on disk as <serial>.jpg in the app thumbnail directory; when
            // the file is missing, the default image is shown.
            File f = new File(AppSettings.thumbnailDir, info.getSerialnum()
                    + ".jpg");
            if (f.exists()) {
                // The rotation is stored per device id. A stored 0 and a missing entry look the
                // same here and are both turned into -90 on the next line.
                int rotate = prefs.getInt(devices.get(position).deviceid, 0);
                if (rotate == 0) rotate = -90;
                Bitmap bm = BitmapUtils.rotate(BitmapFactory.decodeFile(f.getAbsolutePath()), rotate);
                holder.thumbnail.setImageBitmap(bm);
            } else {
                holder.thumbnail
                        .setImageResource(R.drawable.default_thumbnail);
            }
        } catch (Exception e) {
            Log.e(TAG, "thumbnail load failed: " + e);
            holder.thumbnail.setImageResource(R.drawable.default_thumbnail);
        }
        // Normal users get an INVISIBLE share-manage button, which keeps its space in the layout;
        // the AP box / AP mode block further down sets this visibility again.
        if (info.getUsertype() == CloudDeviceInfo.USER_TYPE_NORMAL) {
            holder.shareManageButton.setVisibility(View.INVISIBLE);
        } else {
            holder.shareManageButton.setVisibility(View.VISIBLE);
        }
        holder.shareManageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toShareManage = new Intent(context,
                        ShareManageActivity.class);
                toShareManage.putExtra("device_nick_name",
                        info.getDevicename());
                toShareManage.putExtra("device_id", info.getDeviceid());
                context.startActivity(toShareManage);
            }
        });
        // The preference key is the prefix "wifidisconnecmode-" plus the device id, with default
        // false, and this value decides whether the Wi-Fi hint is added to disconnect texts.
        boolean wifiDisconnectMode = prefs.getBoolean(
                "wifidisconnecmode-" + info.getDeviceid(), false);

        // A local copy is used so that the remapping below changes only how the row is drawn,
        // never the status stored in the device info.
        int deviceStatus = info.getStatus();
        // Devices with feature 512 are shown as suspended instead of offline
        if (info.isFeatureSupport(CloudDeviceInfo.FEATURE_WIFI_POWEROFF)) {
            if (CloudDeviceInfo.DEVICE_STATUS_OFFLINE == deviceStatus) {
                deviceStatus = CloudDeviceInfo.DEVICE_STATUS_SUSPEND;
            }
        }
        if (CloudDeviceInfo.DEVICE_STATUS_OFFLINE == deviceStatus) {
            Log.d(TAG, "enter DEVICE_STATUS_OFFLINE...." + info.getModule());
            boolean noConnPermission;
            // Modules whose name contains M01 or M12 always show the disconnect text; other
            // modules show it only when Wi-Fi disconnect mode is set.
            if (info.getModule().contains("M01")
                    || info.getModule().contains("M12")) {
                holder.statusText.setText(context
                        .getString(R.string.device_disconnect));
                noConnPermission = true;
            } else {
                // With the mode off, the offline icon and the status text are both hidden (GONE),
                // and the status text is not rewritten.
                if (!wifiDisconnectMode) {// need to connect device
                    Log.d(TAG, "DEVICE_STATUS_OFFLINE....CONNECT");
                    noConnPermission = false;
                } else {
                    holder.statusText.setText(context
                            .getString(R.string.device_disconnect)
                            + context
                            .getString(R.string.share_tips_invite_checkwifi));
                    Log.d(TAG, "DEVICE_STATUS_OFFLINE....DISCONNECT");
                    noConnPermission = true;
                }
            }

            holder.offlineIcon.setVisibility(noConnPermission ? View.VISIBLE
                    : View.GONE);
            holder.statusText.setVisibility(noConnPermission ? View.VISIBLE
                    : View.GONE);
            // Offline and suspended rows draw their status text in the same grey.
            holder.statusText.setTextColor(Color.rgb(123, 123, 123));
            holder.loadingIcon.setVisibility(View.GONE);
            holder.shareDeviceButton
                    .setImageResource(R.drawable.add_user_normal);
            holder.shareDeviceButton.setClickable(true);
            holder.shareManageButton.setImageResource(R.drawable.camera_manager_normal);
            holder.shareManageButton.setClickable(true);

            // Clearing the progress resets a bar that a recycled row may have left at an upgrade
            // value.
            holder.progressBar.setVisibility(View.GONE);
            holder.progressBar.setProgress(0);
        } else if (CloudDeviceInfo.DEVICE_STATUS_ONLINE == deviceStatus) {
            holder.offlineIcon.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.GONE);
            holder.loadingIcon.setVisibility(View.GONE);

            holder.secondaryText.setText(context.getResources().getString(
                    R.string.device_online));
            holder.settingsButton
                    .setImageResource(R.drawable.setting_camera_normal);
            holder.shareDeviceButton
                    .setImageResource(R.drawable.add_user_normal);
            holder.shareDeviceButton.setClickable(true);
            holder.shareManageButton.setImageResource(R.drawable.camera_manager_normal);
            holder.shareManageButton.setClickable(true);
            holder.progressBar.setVisibility(View.GONE);
            // A device with this feature that is online again ends the looping upgrade-OK
            // animation and resets its counter and flag, so a later upgrade can start it again.
            if (info.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                if (finishTimer != null) {
                    finishTimer.cancel();
                    tickCount = 0;
                    finishStarted = false;
                }
            }
        } else if (CloudDeviceInfo.DEVICE_STATUS_SUSPEND == deviceStatus) {
            holder.offlineIcon.setVisibility(View.VISIBLE);
            holder.statusText.setTextColor(Color.rgb(123, 123, 123));
            // Same text choice as the non-M01/M12 offline case, but here the offline icon and
            // status text are always visible.
            if (wifiDisconnectMode) {
                holder.statusText.setText(context
                        .getString(R.string.device_disconnect)
                        + context
                        .getString(R.string.share_tips_invite_checkwifi));
            } else {
                holder.statusText.setText(context
                        .getString(R.string.device_disconnect));
            }
            holder.loadingIcon.setVisibility(View.GONE);
            holder.secondaryText.setText(context
                    .getString(R.string.device_disconnect));
            holder.statusText.setVisibility(View.VISIBLE);

            holder.shareDeviceButton
                    .setImageResource(R.drawable.add_user_normal);
            holder.shareDeviceButton.setClickable(true);
            holder.shareManageButton.setImageResource(R.drawable.camera_manager_normal);
            holder.shareManageButton.setClickable(true);
            holder.progressBar.setVisibility(View.GONE);
        } else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADE_PREPARING == deviceStatus) {
            holder.offlineIcon.setVisibility(View.VISIBLE);
            holder.statusText.setText(context
                    .getString(R.string.upgrading_preparing));
            holder.loadingIcon.setVisibility(View.GONE);
            holder.secondaryText.setText(context
                    .getString(R.string.upgrading_preparing));
            holder.statusText.setVisibility(View.VISIBLE);
            // While the firmware upgrade is being prepared or running, the settings and share
            // buttons stop reacting to taps.
            holder.settingsButton.setClickable(false);
            holder.shareDeviceButton.setClickable(false);
            holder.shareManageButton.setClickable(false);
            holder.progressBar.setVisibility(View.GONE);
        } else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADING == deviceStatus) {
            holder.offlineIcon.setVisibility(View.VISIBLE);
            holder.statusText.setText(context
                    .getString(R.string.upgrading_loading));
            holder.loadingIcon.setVisibility(View.GONE);
            holder.secondaryText.setText(context
                    .getString(R.string.upgrading_loading));
            holder.statusText.setVisibility(View.VISIBLE);
            holder.settingsButton.setClickable(false);
            holder.shareDeviceButton.setClickable(false);
            holder.shareManageButton.setClickable(false);

            int percent = info.getPercent();
            // Only a percent from 1 to 100 counts as progress. A negative value is shown as an
            // upgrade error, while 0 or a value above 100 leaves the row as set above.
            if (0 < percent && percent <= 100) {
                if (!progressStarted) {
                    // Only AP box devices get the simulated progress timer; other devices show the
                    // reported percent directly.
                    if (info.isApBox()) {
                        // The timer runs for 15 s and ticks every 150 ms, about 100 ticks, so
                        // currentProgress climbs by one per tick to about 100 unless it is
                        // cancelled.
                        progressTimer = new CountDownTimer(15000, 150) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                currentProgress++;
                                int progrsssBarProgress = holder.progressBar
                                        .getProgress();
                                // Sets the larger of the counter and the bar's current value, so a
                                // higher percent already drawn from the device is never lowered.
                                holder.progressBar
                                        .setProgress(currentProgress > progrsssBarProgress ? currentProgress
                                                : progrsssBarProgress);
                            }

                            @Override
                            public void onFinish() {
                                // When the 15 s run ends, the counter is pinned at 95 instead of
                                // its ticked value.
                                currentProgress = 95;
                            }
                        };
                        progressTimer.start();
                        // Flipping the flag right after starting stops later redraws during this
                        // upgrade from starting a second timer.
                        progressStarted = !progressStarted;
                    }
                }
                holder.offlineIcon.setVisibility(View.VISIBLE);
                holder.statusText.setText(context
                        .getString(R.string.upgrading_loading));
                holder.secondaryText.setText(context
                        .getString(R.string.upgrading_loading));
                holder.statusText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                if (info.isApBox()) {
                    Log.d(TAG, "refreshView: mCurrentProgress="
                            + currentProgress + "    info.getPercent()="
                            + info.getPercent());
                    // For AP boxes the bar shows the larger of the timer counter and the reported
                    // percent. For example, counter 40 and percent 25 show 40.
                    holder.progressBar
                            .setProgress(currentProgress > info.getPercent() ? currentProgress
                                    : info.getPercent());
                } else {
                    holder.progressBar.setProgress(info.getPercent());
                }
            } else if (percent < 0) {
                holder.statusText.setText(context
                        .getString(R.string.upgrading_error));
                holder.secondaryText.setText(context
                        .getString(R.string.upgrading_error));
                holder.statusText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
            }
        } else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADING_OK == deviceStatus) {
            holder.offlineIcon.setVisibility(View.VISIBLE);
            if (info.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                holder.statusText.setText(context
                        .getString(R.string.upgrading_okay));
            } else {
                holder.statusText.setText(context
                        .getString(R.string.upgrading_reboot));
            }
            holder.loadingIcon.setVisibility(View.GONE);
            holder.secondaryText.setText(context
                    .getString(R.string.upgrading_reboot));
            holder.statusText.setVisibility(View.VISIBLE);
            // Only admin users see the full bar at 100; for other users the bar is hidden.
            if (info.isAdminUser()) {
                holder.progressBar.setProgress(100);
                holder.progressBar.setVisibility(View.VISIBLE);
                if (info.isFeatureSupport(CloudDeviceInfo.FEATURE_PREFIX_FLAG)) {
                    holder.progressBar.setProgressWithText(context.getString(
                            R.string.upgrading_okay), 0);
                    if (!finishStarted) {
                        // Runs 300 s with a tick every 100 ms; each tick redraws the bar's text
                        // with tickCount % 100. onFinish resets the count and starts the same
                        // timer again, so the animation loops until another branch cancels it.
                        finishTimer = new CountDownTimer(300000, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                tickCount++;
                                holder.progressBar.setProgressWithText(context.getString(
                                        R.string.upgrading_okay), tickCount % 100);
                            }

                            @Override
                            public void onFinish() {
                                tickCount = 0;
                                finishTimer.start();
                            }
                        };
                        finishTimer.start();
                        finishStarted = !finishStarted;
                    }
                }
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
            // Leaving the upgrade ends the AP box progress simulation and resets its counter and
            // flag, so the next upgrade starts again from 0.
            if (progressTimer != null) {
                progressTimer.cancel();
                currentProgress = 0;
                progressStarted = false;
            }
            holder.settingsButton.setClickable(false);
            holder.shareDeviceButton.setClickable(false);
            holder.shareManageButton.setClickable(false);
        } else if (CloudDeviceInfo.DEVICE_STATUS_UPGRADING_ERROR == deviceStatus) {
            holder.statusText.setText(context
                    .getString(R.string.upgrading_error));
            holder.loadingIcon.setVisibility(View.GONE);
            holder.secondaryText.setText(context
                    .getString(R.string.upgrading_error));
            holder.statusText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);

            // After an upgrade error the buttons become tappable again, undoing the disabling done
            // by the upgrade states.
            holder.settingsButton.setClickable(true);
            holder.shareDeviceButton.setClickable(true);
            holder.shareManageButton.setClickable(true);
        }

        if (DebugConfig.debugEnabled) {
            // Last login time and login reason.
            if (CloudDeviceInfo.DEVICE_STATUS_OFFLINE != deviceStatus
                    && CloudDeviceInfo.DEVICE_STATUS_SUSPEND != deviceStatus
                    && CloudDeviceInfo.DEVICE_STATUS_ONLINE != deviceStatus) {
                holder.timeText.setText("");
            } else {
                // lasttime is in seconds: appending "000" to its decimal string gives
                // milliseconds, so 5 becomes 5000. A zero time shows a placeholder instead.
                String timeText = info.lasttime != 0 ? dateFormat.format(new Date(Long.valueOf(info.lasttime + "000"))) : "-_-";
                holder.timeText.setText(timeText);
            }

            String msgText = "";
            // Reason 0 is labelled "normal"; any other code is turned into text by CloudUtil.
            if (0 == info.getLoginreason()) {
                msgText = context.getString(R.string.login_reason,
                        info.getLoginreason(), "normal");
            } else {
                msgText = context.getString(R.string.login_reason,
                        info.getLoginreason(),
                        CloudUtil.getInstance().getLoginReasonMsg(
                                info.getLoginreason()));
            }
            holder.loginReasonText.setText(msgText);
            holder.loginReasonText.setVisibility(View.VISIBLE);
        }

        // IC Low Battery
        if ((0 <= info.battery && info.battery <= 20)
                || (info.getLasttime() <= info.getLastlowbatt() && info
                .getLastlowbatt() != 0)) {
            holder.lowBatteryIcon.setVisibility(View.VISIBLE);
        } else {
            holder.lowBatteryIcon.setVisibility(View.INVISIBLE);
        }


        // Only the categories doorbell and lock get a type icon, each with its own drawable; any
        // other category hides the icon.
        if (info.getCat().equals("doorbell") || info.getCat().equals("lock")) {
            holder.typeIcon.setVisibility(View.VISIBLE);
            if (info.getCat().equals("doorbell")) {
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.video_doorbell_icon));
            } else {
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.tmp_lock_icon));
            }
        } else {
            holder.typeIcon.setVisibility(View.GONE);
        }

        // AP mode replaces the type icon with the AP mode icon; INVISIBLE keeps the type icon's
        // space, so the layout does not shift.
        if (info.apmode) {
            holder.apModeIcon.setVisibility(View.VISIBLE);
            holder.typeIcon.setVisibility(View.INVISIBLE);
        } else {
            holder.apModeIcon.setVisibility(View.GONE);
        }

        // AP box rows swap all action, sharing and settings buttons for the AP box panel, whose
        // click opens settings.
        if (info.isApBox()) {
            holder.actionButton.setVisibility(View.GONE);
            holder.shareManageButton.setVisibility(View.GONE);
            holder.shareDeviceButton.setVisibility(View.GONE);
            holder.settingsButton.setVisibility(View.GONE);
            holder.apBoxLayout.setVisibility(View.VISIBLE);
            holder.apBoxText.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            // While the app is in AP mode, the sharing buttons are removed, since they depend on
            // the cloud.
            holder.shareDeviceButton.setVisibility(CloudUtil.getInstance().isApMode() ? View.GONE : View.VISIBLE);
            holder.settingsButton.setVisibility(View.VISIBLE);
            holder.apBoxLayout.setVisibility(View.GONE);
            holder.apBoxText.setVisibility(View.GONE);
            // Normal users never see share management; other users see it unless the app is in AP
            // mode.
            if (info.getUsertype() == CloudDeviceInfo.USER_TYPE_NORMAL) {
                holder.shareManageButton.setVisibility(View.INVISIBLE);
            } else {
                holder.shareManageButton.setVisibility(CloudUtil.getInstance().isApMode() ? View.GONE : View.VISIBLE);
            }
        }

        // Whole days left until expiry, truncated toward zero, assuming the expire time is in
        // milliseconds. For example, 36 hours left gives 1 day and 12 hours gives 0, which counts
        // as expired.
        int leftDays = (int) ((info.getExpiretime() - System.currentTimeMillis()) / 1000L / 60L / 60L / 24L);
        if (leftDays > 10) {
            holder.expiryText.setVisibility(View.GONE);
        }

        if (leftDays <= 0) {
            holder.expiryText.setText(context.getResources().getString(R.string.free_trantions_has_expired));
            holder.expiryText.setVisibility(View.VISIBLE);
        }
        // From 1 to 10 days left, the notice shows a countdown formatted with the day count.
        if (leftDays <= 10 && leftDays > 0) {
            holder.expiryText.setText(String.format(context.getResources().getString(R.string.countdownTime), leftDays));
            holder.expiryText.setVisibility(View.VISIBLE);
        }

        // The expiry notice ends up hidden in every case
        holder.expiryText.setVisibility(View.GONE);
        // A tap on the notice opens the payment screen to renew; the handler is bound even though
        // the notice is hidden.
        holder.expiryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent toRenew = new Intent(context,
                        PayActivity.class);
                context.startActivity(toRenew);
            }
        });
    }
}
