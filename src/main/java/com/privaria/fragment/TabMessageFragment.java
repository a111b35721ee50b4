/*
 * Shows the stored cloud event messages of one selected device for one selected day, with a device
 * picker popup and a calendar popup that marks the days holding messages. The device list and
 * curDevice come from cloud storage in initViews and later from CloudEvent posts on EventBus.
 * refreshMsgList then reloads msgList from message storage for curDevice and selectedDate, newest
 * first. Incoming messages (event types 10 and 17) are stored and may open doorbell, tamper, photo
 * or video screens or post a system notification. Select mode marks rows for DeleteMsgThread,
 * while DownloadCheckThread runs from onCreate to onDestroy and is paused and resumed with the
 * fragment.
 */
package com.privaria.fragment;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.belrolix.lock.MainActivity;
import com.belrolix.lock.R;
import com.privaria.AppSettings;
import com.privaria.VLockApplication;
import com.privaria.calendarview.listener.DayClickListener;
import com.privaria.calendarview.listener.SelectionListener;
import com.privaria.calendarview.style.DayInfo;
import com.privaria.calendarview.util.CalendarDateUtil;
import com.privaria.calendarview.weiget.CalendarView;
import com.privaria.camera.DoorRingActivity;
import com.privaria.camera.PreviewActivity;
import com.privaria.camera.TamperAlertActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.ICloudStorageCallback;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;
import com.privaria.utils.DateUtils;
import com.privaria.utils.DoubleClickListener;
import com.privaria.widget.MsgListWithIconAdapter;
import com.privaria.widget.TabButtonView;
import com.privaria.widget.TabControlView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Acts as its own listener for header buttons, popup close bars, the select bar and list taps and
 * long presses, so onClick dispatches on view ids and onItemClick on selectMode. The view fields
 * are set only in initViews, which onCreateView runs before the first refreshMsgList.
 */
public class TabMessageFragment extends BaseFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final static String TAG = TabMessageFragment.class.getSimpleName();
	private CalendarView calendarView;
	private Button selectButton;
	private View filterButton;
	private TextView deviceNameText;
	private View deviceSelectButton;
	private View deviceCloseButton;
	private View calendarCloseButton;
	private TextView dateText;
	/**
	 * Both popups drop down below this separator view through showPopupCompat, and on API 24 their
	 * height is measured from its position.
	 */
	private View anchorView;

	private TextView monthText;

	private View prevButton, nextButton;

	/**
	 * onClick reads isShowing on both popups, so they must exist before any header click;
	 * initViews creates them.
	 */
	private PopupWindow calendarPopup = null;
	private PopupWindow devicePopup = null;

	/**
	 * When true, tapping a row toggles its selection instead of opening media. Each place that
	 * flips it also updates selectButton's label and the adapter's selection mode, so these stay
	 * in step.
	 */
	private boolean selectMode = false;
	/**
	 * Deferred reload request set through setNeedRefresh; onHiddenChanged performs it and clears
	 * it the next time the fragment becomes visible.
	 */
	private boolean needRefresh;

	private SharedPreferences prefs;
	/**
	 * Device whose messages are listed; null when no device is bound. refreshMsgList and
	 * selectDeviceById return early in that case, while the media-opening paths read its id and
	 * category directly.
	 */
	private CloudDeviceInfo curDevice;
	/**
	 * Bound devices that are not AP boxes, in storage order. Its indexes are what the
	 * "select_position" preference stores, and DeviceAdapter holds this same list object, so it is
	 * cleared and refilled in place rather than reassigned.
	 */
	private ArrayList<CloudDeviceInfo> deviceList = new ArrayList<CloudDeviceInfo>();
	private DeviceAdapter deviceAdapter;
	/**
	 * Messages marked in select mode. Each member also has its selected flag set, and
	 * isAllSelected compares this list's size with msgList's, so both must change together.
	 */
	private ArrayList<CloudMsgInfo.MsgContent> selectedMsgs = new ArrayList<CloudMsgInfo.MsgContent>();

	private ListView listView;
	/**
	 * Messages of curDevice for selectedDate, newest first. refreshMsgList refills it in place,
	 * but a calendar day click replaces the reference with the list storage returns.
	 * DownloadCheckThread iterates a copy of it on its own thread.
	 */
	private ArrayList<CloudMsgInfo.MsgContent> msgList = new ArrayList<CloudMsgInfo.MsgContent>();
	/**
	 * Rebuilt on each battery event with the last low-battery message of every device in
	 * deviceList, index for index.
	 */
	private ArrayList<CloudMsgInfo.MsgContent> lowBattMsgList = new ArrayList<CloudMsgInfo.MsgContent>();
	private MsgListWithIconAdapter msgAdapter;
	private ImageView selectAllBtn;
	private View selectView;

	private View tabView;
	private Context hostContext;

	private DeleteMsgThread deleteThread;
	private AlertDialog dialogDelete;
	private ProgressDialog m_Dialog;
	private DownloadCheckThread pollThread;
	/**
	 * Cache of day strings with messages, keyed by device id, fed to calendarView.
	 * loadAvailableDays fills an entry on first use, new messages and day clicks add or remove
	 * days in a cached list, and event type 25 drops the whole cache.
	 */
	private Map<String, ArrayList<String>> availableDaysMap = new HashMap();
	/**
	 * Starts at the current moment, and a calendar click sets it to local midnight of the picked
	 * day; getDayStartSeconds reduces either to the day's first second.
	 */
	private Date selectedDate = new Date();
	/**
	 * After loadAvailableDays it refers to the same list object as the cache entry, so adding to
	 * it also changes the cached days.
	 */
	private ArrayList<String> curDays = new ArrayList();
	private TabButtonView tabButtonView;

	/**
	 * Indexes 0, 1 and 2 are joined with dots into the calendar's initial month and selected date
	 * strings in initViews.
	 */
	private int[] today = CalendarDateUtil.getToday();
	/**
	 * Static, so the flag outlives this instance and any class can set it. onResume reloads the
	 * list and clears it; it is set here whenever a message is opened or new messages arrive.
	 */
	public static boolean refreshOnResume;

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the fragment, the main thread. Message 2001 shows the delete progress dialog and 2000 hides
	 * it; background callbacks also post Runnables here to start activities.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2000:
					m_Dialog.dismiss();
					break;
				case 2001:
					// Case 2001 runs on into default, which only breaks, so nothing more happens
					// after show.
					m_Dialog.show();
				default:
					break;
			}
		}
	};

	/**
	 * Dispatches by view id: the two header buttons toggle their popup, the arrows page the
	 * calendar, the bottom bars close an open popup, and the select bar handles select-all and
	 * delete.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.msg_date_select:
				if (this.calendarPopup.isShowing())
					dismissCalendarPopup();
				else
					showCalendarPopup();
				break;
			case R.id.msg_camera_select:
				if (this.devicePopup.isShowing())
					dismissDevicePopup();
				else
					showDevicePopup();
				break;
			case R.id.calendarLeft:
				calendarView.showPreviousMonth();
				break;
			case R.id.calendarRight:
				calendarView.showNextMonth();
				break;
			case R.id.layout_calendar_bottom_line:
				if (this.calendarPopup.isShowing())
					this.dismissCalendarPopup();
				break;
			case R.id.id_select_msg:
				this.toggleSelectAll();
				break;
			case R.id.btn_message_select:
				this.toggleSelectMode();
				break;
			case R.id.layout_camera_bottom_line:
				if (this.devicePopup.isShowing())
					this.dismissDevicePopup();
				break;
			case R.id.id_delete_msg:
				// Delete asks for confirmation only when at least one message is selected; with
				// none, a toast is shown instead. The dialog's positive button starts
				// DeleteMsgThread.
				if (this.selectedMsgs.size() != 0) {
					if (!this.dialogDelete.isShowing())
						this.dialogDelete.show();
				} else {
					VLockApplication.showToast(R.string.error_select_more_one_file);
					return;
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// hostContext is copied from the inherited context field and used for prefs, dialogs,
		// intents and system services throughout.
		hostContext = context;
		ensureCacheDir();
		prefs = PreferenceManager.getDefaultSharedPreferences(hostContext);
		// Registration here pairs with unregister in onDestroy, so CloudEvent posts reach this
		// fragment while it is paused or hidden as well.
		EventBus.getDefault().register(this);
		// DownloadCheckThread extends Thread but is handed to a new Thread as a Runnable, so its
		// loop runs on that wrapper thread; pause, unpause and signalStop only touch its flags and
		// lock, so they still reach the loop.
		pollThread = new DownloadCheckThread();
		new Thread(pollThread).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tab_message_root, null);
		// initViews must come first: it creates listView and msgAdapter and picks curDevice from
		// storage, all of which refreshMsgList reads.
		this.initViews(view);
		this.refreshMsgList();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// signalStop also wakes the poll thread if it is parked in waitIfPaused, so it can see the
		// stop flag and return.
		EventBus.getDefault().unregister(this);
		if (pollThread != null)
			pollThread.signalStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// A reload requested while hidden is done once when the fragment is shown again; later
		// show events do nothing until setNeedRefresh(true) is called again.
		if (!hidden && this.needRefresh) {
			this.needRefresh = false;
			this.refreshMsgList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Outside select mode the message is marked read (flag 1) both in storage and on the
		// object before anything opens, so the mark sticks even when nothing can be shown.
		final CloudMsgInfo.MsgContent curContent = (CloudMsgInfo.MsgContent) this.msgAdapter.getItem(position);
		int rt;
		if (!this.selectMode) {
			CloudConfig.getMsgStorage().updateFlag(curContent, 1);
			curContent.flag = 1;
			TabMessageFragment.refreshOnResume = true;
			if (curContent.getType().equals("event_battery")) {
				VLockApplication.showToast(R.string.event_battery);
			} else {
				// Rotation is stored in prefs under the device id; 270 is used when nothing was
				// saved for curDevice.
				rt = this.prefs.getInt(this.curDevice.deviceid, 270);
				Intent intent;
				// A video takes priority over an image. With neither, the method returns after
				// marking the message read.
				if (TextUtils.isEmpty(curContent.getVideo())) {
					if (TextUtils.isEmpty(curContent.getImg()))
						return;
					intent = new Intent(this.hostContext, PhotoActivity.class);
					// Only for photos is 270 turned into -90; a stored 90 or 0 passes through
					// unchanged. Example: no saved value gives 270, PhotoActivity then receives
					// -90, while VideoActivity would receive 270.
					if (rt == 270)
						rt = -90;
					intent.putExtra("media_url", curContent.getLocalImgPath());
					intent.putExtra("media_is_pano", curDevice.getCat().equals("panocam"));
					intent.putExtra("media_is_pir", true);
					intent.putExtra("media_rotate", rt);
				} else {
					Log.d(TAG, "start VideoActivity:rotate is " + rt);
					intent = new Intent(this.hostContext, VideoActivity.class);
					intent.putExtra("media_url", curContent.getVideo());
					intent.putExtra("media_aes", curContent.getAeskey());
					intent.putExtra("media_time", curContent.getTime());
					intent.putExtra("media_msg_bundle", curContent);
					intent.putExtra("media_rotate", rt);
					intent.putExtra("media_is_pano", curDevice.getCat().equals("panocam"));
					intent.putExtra("media_is_pir", true);
					intent.putExtra("media_device_id", curDevice.getDeviceid());
				}
				// A failure to start the activity is only printed; the read mark already written
				// stays.
				try {
					this.hostContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (this.selectedMsgs.contains(curContent)) {
			curContent.selected = false;
			this.selectedMsgs.remove(curContent);
			this.msgAdapter.notifyDataSetChanged();
		} else {
			curContent.selected = true;
			this.selectedMsgs.add(curContent);
			this.msgAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (this.msgAdapter.getItem(position) != null) {
			CloudMsgInfo.MsgContent curContent = (CloudMsgInfo.MsgContent) this.msgAdapter.getItem(position);
			if (this.selectMode) {
				this.selectMode = false;
				this.selectedMsgs.clear();
				this.clearSelectedFlags();
				this.setAdapterSelectMode(this.selectMode);
				this.selectButton.setText(this.selectMode ? R.string.menu_unselect : R.string.menu_select);
				// hostContext must be a MainActivity for this cast; the options menu is rebuilt for
				// the new mode.
				if (Build.VERSION.SDK_INT >= 14)
					((MainActivity) hostContext).invalidateOptionsMenu();
			} else {
				this.selectMode = true;
				this.selectedMsgs.clear();
				this.clearSelectedFlags();
				curContent.selected = true;
				this.selectedMsgs.add(curContent);
				this.setAdapterSelectMode(this.selectMode);
				this.selectButton.setText(this.selectMode ? R.string.menu_unselect : R.string.menu_select);
				if (Build.VERSION.SDK_INT >= 14)
					((MainActivity) hostContext).invalidateOptionsMenu();
			}
			this.setSelectBarVisible(this.selectMode);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only the adapter's selection display is turned off; selectMode and selectedMsgs keep
		// their values.
		this.setAdapterSelectMode(false);
		// The poll thread stops scanning while the fragment is paused; onResume unpauses it.
		if (pollThread != null)
			pollThread.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared before reloading, so one request causes one reload.
		if (TabMessageFragment.refreshOnResume) {
			TabMessageFragment.refreshOnResume = false;
			this.refreshMsgList();
		}
		if (pollThread != null)
			pollThread.unpause();
	}

	@Override
	public boolean isDismissable() {
		if (this.selectMode) {
			this.exitSelectMode();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Resets the mode, button label, both selection records, adapter and select bar, then rebuilds
	 * the activity's options menu, which needs hostContext to be a MainActivity.
	 */
	public void exitSelectMode() {
		this.selectMode = false;
		this.selectButton.setText(this.selectMode ? R.string.menu_unselect : R.string.menu_select);
		this.selectedMsgs.clear();
		this.clearSelectedFlags();
		this.setAdapterSelectMode(this.selectMode);
		this.setSelectBarVisible(this.selectMode);
		if (Build.VERSION.SDK_INT >= 14)
			((MainActivity) hostContext).invalidateOptionsMenu();
	}

	private void setAdapterSelectMode(boolean isShown) {
		this.msgAdapter.setSelectionMode(isShown);
	}

	/**
	 * Clears only the per-item flags in msgList; callers empty selectedMsgs themselves.
	 */
	private void unselectAllMsgs() {
		Iterator msgIterator = this.msgList.iterator();
		while (msgIterator.hasNext()) {
			CloudMsgInfo.MsgContent msg = (CloudMsgInfo.MsgContent) msgIterator.next();
			msg.selected = false;
		}
	}

	/**
	 * Same per-item reset as unselectAllMsgs, used by the select-mode transitions and when the
	 * calendar opens.
	 */
	private void clearSelectedFlags() {
		Iterator msgIterator = this.msgList.iterator();
		while (msgIterator.hasNext()) {
			CloudMsgInfo.MsgContent msg = (CloudMsgInfo.MsgContent) msgIterator.next();
			msg.selected = false;
		}
	}

	/**
	 * Checks for null and for showing before dismissing, so the day click listener can call it
	 * whatever the popup's state.
	 */
	private void dismissCalendarPopup() {
		if ((this.calendarPopup != null) && (this.calendarPopup.isShowing()))
			this.calendarPopup.dismiss();
	}

	/**
	 * Dismisses without checks; it is reached from the device popup's own views or after isShowing
	 * returned true.
	 */
	private void dismissDevicePopup() {
		this.devicePopup.dismiss();
	}

	/**
	 * Creates the alarm directory and any missing parents before downloads or DownloadCheckThread
	 * build paths under it; the mkdirs result is not checked.
	 */
	private void ensureCacheDir() {
		File cacheDir = new File(AppSettings.alarmDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	/**
	 * An empty list never counts as all selected. Example: 5 messages with 5 selected gives true;
	 * 0 and 0 gives false.
	 */
	private boolean isAllSelected() {
		return (this.msgList.size() != 0) && (this.msgList.size() == this.selectedMsgs.size());
	}

	/**
	 * When not everything is selected, the selection is rebuilt from msgList in order; otherwise
	 * it is emptied. The select-all icon is switched to match the state reached.
	 */
	private void toggleSelectAll() {
		if (!this.isAllSelected()) {
			this.selectedMsgs.clear();
			Iterator msgContentIterator1 = this.msgList.iterator();
			while (msgContentIterator1.hasNext()) {
				CloudMsgInfo.MsgContent msgContent = (CloudMsgInfo.MsgContent) msgContentIterator1.next();
				msgContent.selected = true;
				this.selectedMsgs.add(msgContent);
			}
			this.selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.tab_message_03de));
		} else {
			this.selectedMsgs.clear();
			Iterator msgContentIterator2 = this.msgList.iterator();
			while (msgContentIterator2.hasNext()) {
				CloudMsgInfo.MsgContent msgContent = (CloudMsgInfo.MsgContent) msgContentIterator2.next();
				msgContent.selected = false;
			}
			this.selectAllBtn.setImageDrawable(getResources().getDrawable(R.drawable.tab_message_0354));
		}
		this.msgAdapter.notifyDataSetChanged();
	}

	/**
	 * Unlike the long-press and exitSelectMode paths, this toggle does not rebuild the options
	 * menu.
	 */
	private void toggleSelectMode() {
		this.selectMode = (!this.selectMode);
		this.selectButton.setText(this.selectMode ? R.string.menu_unselect : R.string.menu_select);
		this.selectedMsgs.clear();
		this.unselectAllMsgs();
		this.setAdapterSelectMode(this.selectMode);
		this.setSelectBarVisible(this.selectMode);
	}

	/**
	 * Sends an implicit broadcast with this action; the doorbell handling in event type 10 calls
	 * it when a preview device is set.
	 */
	private void sendPreviewBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.belrolix.PreviewReceiver");
		this.hostContext.sendBroadcast(intent);
	}

	/**
	 * Loads the calendar's marked days for the current device as the popup opens, or clears the
	 * marks with no device. Any selection in select mode is dropped, since picking a day replaces
	 * the list.
	 */
	private void showCalendarPopup() {
		showPopupCompat(this.calendarPopup, this.anchorView, 0, 0);
		if (this.curDevice != null)
			loadAvailableDays(this.curDevice.getDeviceid());
		else
			calendarView.setAvailableDay(null);
		if (this.selectMode && this.selectedMsgs.size() != 0) {
			this.selectedMsgs.clear();
			this.clearSelectedFlags();
			this.msgAdapter.notifyDataSetChanged();
		}
	}

	private void showDevicePopup() {
		showPopupCompat(this.devicePopup, this.anchorView, 0, 0);
	}

	/**
	 * Nothing changes unless the policy preference is agreed, the user is a social login and a
	 * device is selected.
	 */
	private void refreshMsgList() {
		if ((!PreferenceManager.getDefaultSharedPreferences(this.hostContext)
				.getBoolean("agree_policy", false))
				|| (!CloudConfig.curUser().isSocialLogin()) || (this.curDevice == null)) {
			return;
		}
		// getDayMsgs receives the day's first second, so every call for the same day uses the same
		// key.
		List dayMsgs = CloudConfig.getMsgStorage().getDayMsgs(this.curDevice.getDeviceid(),
				getDayStartSeconds(this.selectedDate));
		// newest first
		Collections.sort(dayMsgs, new Comparator<CloudMsgInfo.MsgContent>() {
			@Override
			public int compare(CloudMsgInfo.MsgContent left, CloudMsgInfo.MsgContent right) {
				// Subtracting left from right sorts by descending time. Example: for times 100 and
				// 200, compare(100, 200) is 100, so the 200 message comes first.
				return right.getTime() - left.getTime();
			}
		});
		this.msgList.clear();
		this.msgList.addAll(dayMsgs);
		// initViews already creates msgAdapter, so the usual path is setMsgList; the other branch
		// builds an adapter if none exists.
		if (this.msgAdapter == null) {
			this.msgAdapter = new MsgListWithIconAdapter(getActivity(), this.msgList);
			this.listView.setAdapter(this.msgAdapter);
		} else {
			this.msgAdapter.setMsgList(this.msgList);
		}
		this.msgAdapter.notifyDataSetChanged();
	}

	/**
	 * On API 24 exactly, the popup height is fixed to the space left below the anchor: screen
	 * height minus anchor top, anchor height and yoff. Example: 1920 - 300 - 2 - 0 gives 1618
	 * pixels.
	 */
	public void showPopupCompat(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
		Log.d(TAG, "Build SDK version:" + Build.VERSION.SDK_INT);
		if (Build.VERSION.SDK_INT >= 24) {
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			if (Build.VERSION.SDK_INT == 24) {
				int height = ((WindowManager) popupWindow.getContentView().getContext()
						.getSystemService(Context.WINDOW_SERVICE))
								.getDefaultDisplay().getHeight()
						- location[1] - anchor.getHeight() - yoff;
				popupWindow.setHeight(height);
			}
			popupWindow.showAsDropDown(anchor, xoff, yoff);
		} else {
			popupWindow.showAsDropDown(anchor, xoff, yoff);
		}

		// Both popups go through here, so the device list is redrawn whenever either one opens.
		deviceAdapter.notifyDataSetChanged();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (null != event) {
			if (event.getType() == 3) {
				if (event.getDeviceList() != null && event.getDeviceList().size() > 0) {
					int select_position;
					// In AP mode the first device is merged into deviceList before the list is
					// cleared and rebuilt from the event.
					if (event.apmode) {
						CloudDeviceInfo apInfo = event.getDeviceList().get(0);
						CloudDeviceInfo.updateDeviceList(this.deviceList, apInfo);
					}
					this.deviceList.clear();
					Iterator deviceIterator = event.getDeviceList().iterator();
					CloudDeviceInfo info;
					while (deviceIterator.hasNext()) {
						info = (CloudDeviceInfo) deviceIterator.next();
						// AP boxes are left out, so the list and the saved position index count
						// only devices shown in the picker.
						if (!info.isApBox())
							this.deviceList.add(info);
					}
					if (this.deviceList.size() > 0) {
						select_position = this.prefs.getInt("select_position", 0);
						// A saved position past the end, for example 4 with three devices, falls
						// back to 0 and is written back.
						if (select_position >= this.deviceList.size()) {
							select_position = 0;
							SharedPreferences.Editor e = this.prefs.edit();
							e.putInt("select_position", 0);
							e.commit();
						}
						this.curDevice = this.deviceList.get(select_position);
						// Devices with an empty name are shown by serial number, the same rule
						// DeviceAdapter rows use.
						if (this.deviceList.get(select_position).getDevicename()
								.length() != 0) {
							this.deviceNameText.setText(
									this.deviceList.get(select_position).getDevicename());
						} else {
							this.deviceNameText
									.setText(this.deviceList.get(select_position).getSerialnum());
						}
						this.refreshMsgList();
					} else {
						// No usable device: list, adapter and name go to the empty state and the
						// tab's red dot is hidden.
						this.curDevice = null;
						this.deviceList.clear();
						this.msgList.clear();
						this.msgAdapter.setMsgList(null);
						this.msgAdapter.notifyDataSetChanged();
						this.deviceNameText.setText(R.string.no_device_binded);
						if (this.tabButtonView != null) {
							this.tabButtonView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
						}
					}
				} else {
					this.curDevice = null;
					this.deviceList.clear();
					this.msgList.clear();
					this.msgAdapter.setMsgList(null);
					this.msgAdapter.notifyDataSetChanged();
					this.deviceNameText.setText(R.string.no_device_binded);
					if (this.tabButtonView != null) {
						this.tabButtonView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
					}
				}
			} else if (event.getType() == 7) {
				// Besides emptying everything, type 7 resets the "bondupdatetime" preference to 0.
				this.curDevice = null;
				this.deviceList.clear();
				this.deviceNameText.setText(R.string.no_device_binded);
				this.msgList.clear();
				this.msgAdapter.setMsgList(null);
				this.msgAdapter.notifyDataSetChanged();
				SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(hostContext).edit();
				e.putLong("bondupdatetime", 0);
				e.commit();
				if (this.tabButtonView != null) {
					this.tabButtonView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
				}
			} else if (event.getType() == 17) {
				// The red dot appears only when the activity's current tab is not index 2;
				// getActivity must be a MainActivity and tabButtonView must be set.
				if (((MainActivity) getActivity()).getCurrentTab() != 2) {
					this.tabButtonView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.VISIBLE);
				}
				// optInt, optString and optLong return 0 or empty text for missing keys, so the
				// message is stored even with fields absent.
				JSONObject fcm = event.getJso();
				int t = fcm.optInt("time");
				String img = fcm.optString("img");
				String video = fcm.optString("video");
				String type = fcm.optString("type");
				String deviceid = fcm.optString("deviceid");
				String aes = fcm.optString("aeskey");
				String kid = fcm.optString("kid");
				String ksec = fcm.optString("ksec");
				long msgidx = fcm.optLong("msgidx");
				String category = fcm.optString("category");
				String username = fcm.optString("username");
				final CloudMsgInfo.MsgContent info = new CloudMsgInfo.MsgContent();
				info.setImg(img);
				info.setTime(t);
				info.setType(type);
				info.setVideo(video);
				info.setDeviceid(deviceid);
				info.setMsgidx(msgidx);
				info.setCategory(category);
				info.setAeskey(aes);
				info.kid = kid;
				info.ksec = ksec;
				// The message is stored already marked read (flag 1), with download and door flags
				// at 0.
				info.setFlag(1);
				info.setDownFlag(0);
				info.setDoorFlag(0);
				info.setUsername(username);
				CloudConfig.getMsgStorage().insertMsg(info);
				// A doorbell push opens the ring screen and returns, skipping the maxmsg update
				// and the reload, while refreshOnResume makes the next onResume reload. If
				// starting fails, it falls through to the normal path.
				if (type.equals("event_doorbell")) {
					this.tabButtonView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.GONE);
					TabMessageFragment.refreshOnResume = true;
					Intent intent = new Intent(hostContext, DoorRingActivity.class);
					intent.putExtra("key_door_data", info);
					try {
						Log.d(TAG, "doorring from fcm");
						hostContext.startActivity(intent);
						return;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(hostContext);
				// maxmsg only ever rises, keeping the highest message index seen. Example: stored
				// 40 and incoming 42 saves 42; incoming 39 leaves 40.
				long curmsg = sp.getLong("maxmsg", 0);
				if (msgidx > curmsg) {
					SharedPreferences.Editor e = sp.edit();
					e.putLong("maxmsg", msgidx);
					e.commit();
				}
				refreshMsgList();
				// These four types open media at once, but only when kid and ksec are both
				// present: video plus image opens VideoActivity, image alone opens PhotoActivity
				// after its download finishes.
				if (type.equals("lock_open") || type.equals("event_pir") || type.equals("event_3errors")
						|| type.equals("event_system_lock")) {
					TabMessageFragment.refreshOnResume = true;
					if (!TextUtils.isEmpty(ksec) && !TextUtils.isEmpty(kid)) {
						if (!TextUtils.isEmpty(video) && !TextUtils.isEmpty(img)) {
							Intent intent1 = new Intent(this.hostContext, VideoActivity.class);
							intent1.putExtra("media_url", info.getVideo());
							intent1.putExtra("media_aes", info.getAeskey());
							intent1.putExtra("media_kid", info.kid);
							intent1.putExtra("media_ksec", info.ksec);
							intent1.putExtra("media_time", info.getTime());
							intent1.putExtra("media_msg_bundle", info);
							// Rotation comes from the per-device value of the message's device, with
							// default 270.
							CloudDeviceInfo msgDevice = CloudConfig.getCloudStorage().findByDeviceId(info.getDeviceid());
							intent1.putExtra("media_rotate", this.prefs.getInt(info.getDeviceid(), 270));
							intent1.putExtra("media_is_pano", msgDevice != null && "panocam".equals(msgDevice.getCat()));
							intent1.putExtra("media_is_pir", true);
							intent1.putExtra("media_device_id", info.getDeviceid());
							startActivity(intent1);
						} else if (TextUtils.isEmpty(video) && !TextUtils.isEmpty(img)) {
							// Single-element arrays hold the counters so the anonymous callback
							// can change them between calls.
							final long[] lastTime = { System.currentTimeMillis() };
							final int[] attempts = { 0 };
							// retry the download up to 30 times, at most about once per second
							CloudMsgInfo.downloadImage(info, new ICloudStorageCallback() {
								@Override
								public void onFile(int result, String file) {
									Log.d(TAG, "## getView >> downloadImg, " + attempts[0] + "  onFile: " + result
											+ ", file:" + file);
									// attempts[0]++ checks the count before adding one, so once 30
									// retries are used a failure matches neither branch and
									// nothing opens.
									if (attempts[0]++ < 30 && (result != 0 || TextUtils.isEmpty(file))) {
										try {
											// Sleeps so retries start about a second apart, never
											// less than 10 ms. Example: last try 300 ms ago gives
											// 700 ms; 1500 ms ago gives 10 ms. The sleep runs on
											// the thread that delivered onFile.
											Thread.sleep(Math.max(1000L - (System.currentTimeMillis() - lastTime[0]), 10L));
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										lastTime[0] = System.currentTimeMillis();
										CloudMsgInfo.downloadImage(info, this);
									} else if (result == 0 && !TextUtils.isEmpty(file)) {
										// The photo opens once the download has finished.
										uiHandler.post(new Runnable() {
											@Override
											public void run() {
												// Runs on the main thread via uiHandler; category
												// and rotation are looked up for the message's
												// device, not curDevice.
												CloudDeviceInfo msgDevice = CloudConfig.getCloudStorage().findByDeviceId(info.getDeviceid());
												int rt = prefs.getInt(info.getDeviceid(), 270);
												Intent intent = new Intent(hostContext, PhotoActivity.class);
												intent.putExtra("media_url", info.getLocalImgPath());
												intent.putExtra("media_is_pano", msgDevice != null && "panocam".equals(msgDevice.getCat()));
												intent.putExtra("media_is_pir", true);
												intent.putExtra("media_rotate", rt);

												hostContext.startActivity(intent);
											}
										});
									}
								}
							});
						}
					}
				}
			} else if (event.getType() == 10) {
				// The red dot shows unless the current tab is index 2, with a null check on
				// tabButtonView here.
				if (((MainActivity) getActivity()).getCurrentTab() != 2) {
					if (this.tabButtonView != null) {
						this.tabButtonView.findViewById(R.id.tab_imageview_redpoint).setVisibility(View.VISIBLE);
					}
				}
				int size = event.getMsgList().size();
				Log.d(TAG, "get new msg list size:" + size);
				// With pushEnabled, doorbell messages from this list are not stored; otherwise the
				// whole list is stored in one insertMsgs call.
				if (VLockApplication.pushEnabled) {
					for (int i = 0; i < size; i++) {
						CloudMsgInfo.MsgContent msg = event.getMsgList().get(i);
						if (!(msg.getType().equals("event_doorbell")))
							CloudConfig.getMsgStorage().insertMsg(msg);
					}
				} else {
					CloudConfig.getMsgStorage().insertMsgs(event.getMsgList());
				}
				// For devices in the "feature_only_camera" preference, a first message with no
				// username and a category like "a_b_1" (three parts, last one "1") takes the
				// username of a shown message whose category contains the middle part. Any
				// exception, including get(0) on an empty list, is only logged.
				try {
					String only_camera = PreferenceManager.getDefaultSharedPreferences(hostContext)
							.getString("feature_only_camera", "");
					CloudMsgInfo.MsgContent content = event.getMsgList().get(0);
					if (content != null && only_camera.contains(content.getDeviceid()) && content.getUsername().isEmpty()) {
						String tmp[] = content.getCategory().split("_");
						if (tmp.length == 3 && tmp[2].equals("1")) {
							for (int i = 0; i < this.msgList.size(); i++) {
								if (msgList.get(i).getCategory().contains(tmp[1])) {
									CloudConfig.getMsgStorage().updateUserName(event.getMsgList().get(0),
											msgList.get(i).getUsername());
									this.msgAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Exception is:" + e.toString());
				}
				TabMessageFragment.refreshOnResume = true;
				boolean gotBatteryWarning = false;
				// Per message: battery warnings, doorbell ringing, a tamper alert for the first
				// message, and calendar day bookkeeping.
				for (int i = 0; i < size; i++) {
					final CloudMsgInfo.MsgContent msg = event.getMsgList().get(i);
					if (msg.getType().equals("event_battery")) {
						// A battery warning with extra "loginException" shows a non-cancelable
						// dialog whose OK sets a device flag through CloudUtil, with errors only
						// printed. Every battery message sets gotBatteryWarning.
						if (msg.getExtra().equals("loginException")) {
							Log.d(TAG, "event_battery:extra = loginException");
							new AlertDialog.Builder(hostContext, 2).setTitle(getString(R.string.app_name))
									.setMessage(R.string.low_battery_login_error_tips).setIcon(R.drawable.ic_launcher)
									.setCancelable(false)
									.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												CloudUtil.getInstance().setDeviceFlag(msg.getDeviceid(), 128, 1);
											} catch (Exception e) {
												e.printStackTrace();
											}
											dialog.dismiss();
										}
									}).create().show();
						}
						gotBatteryWarning = true;
					}
					// Age of the message in seconds, taken as absolute so a clock ahead or behind
					// counts alike. Example: message time 1000 and now 1020 give 20, under 30, so
					// a doorbell rings.
					long duration_o = Math.abs(System.currentTimeMillis() / 1000 - msg.getTime());
					Log.i(TAG, "msgtype = " + msg.getType() + " duration = " + duration_o + " ,msgtime: "
							+ msg.getTime() + " now:" + System.currentTimeMillis() / 1000);
					if (msg.getType().equals("event_doorbell") && duration_o < 30) {
						boolean isMatch = false;
						// With a preview device set, PreviewActivity.showHintIf gets whether the
						// devices match, a preview broadcast is sent and the door flag set to 1.
						// On a match the whole handler returns, skipping the remaining messages,
						// notification, reload and the subscribed-alert reset below.
						CloudDeviceInfo p = VLockApplication.deviceInfo;
						if (p != null) {
							isMatch = p.deviceid.equals(msg.deviceid);
							PreviewActivity.showHintIf(isMatch);
							sendPreviewBroadcast();
							CloudConfig.getMsgStorage().updateDoorFlag(msg, 1);
							if (isMatch) {
								Log.w(TAG, "current device is preview, ignore doorbell");
								return;
							}
						}
						Intent intent = new Intent(hostContext, DoorRingActivity.class);
						intent.putExtra("key_door_data", msg);
						try {
							Log.d(TAG, "doorbell ring from msg");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							hostContext.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Only the first message of the batch can open the tamper screen; its text is
					// the time, the device name (empty if unknown) and the alarm title on three
					// lines.
					if (i == 0) {
						if (msg.getType().equals("event_tamper")) {
							CloudDeviceInfo tamperDevice = CloudConfig.getCloudStorage().findByDeviceId(msg.getDeviceid());
							String devicename = tamperDevice != null ? tamperDevice.getDevicename() : "";
							String s = DateUtils.formatDateTime(msg.getTime() * 1000L) + "\n" + devicename + "\n"
									+ getString(R.string.tamper_alarm_push_title);
							Intent intent = new Intent(hostContext, TamperAlertActivity.class);
							intent.putExtra("key_tamper_time", s);
							intent.putExtra("key_tamper_device", msg.getDeviceid());
							hostContext.startActivity(intent);
						}
					}
					// Days are added only to a device's existing cached list; devices not yet
					// loaded get their days from storage on their first loadAvailableDays.
					String date_str = DateUtils.formatMillis(msg.getTime() * 1000L, DateUtils.dateFormat);
					if (availableDaysMap.get(msg.getDeviceid()) != null
							&& !availableDaysMap.get(msg.getDeviceid()).contains(date_str)) {
						curDays = availableDaysMap.get(msg.getDeviceid());
						curDays.add(date_str);
						availableDaysMap.put(msg.getDeviceid(), curDays);
					}
				}
				// A system notification is posted for the first message only when the app is in
				// the background or the screen is off.
				if (size != 0) {
					if (VLockApplication.isInBackground(hostContext)) {
						notifyAlert(event.getMsgList().get(0));
					} else {
						PowerManager pm = (PowerManager) hostContext.getSystemService(Context.POWER_SERVICE);
						if (!pm.isScreenOn()) {
							notifyAlert(event.getMsgList().get(0));
						}
					}
				}
				refreshMsgList();
				// One entry per device is fetched, so the list is empty only when deviceList is,
				// which ends the handler. Otherwise battery state is updated on the devices and a
				// type 21 CloudEvent is posted.
				if (gotBatteryWarning) {
					lowBattMsgList.clear();

					for (int i = 0; i < deviceList.size(); i++) {
						CloudMsgInfo.MsgContent low = CloudConfig.getMsgStorage()
								.getLastLowBatteryMsg(deviceList.get(i).getDeviceid());
						lowBattMsgList.add(low);
					}
					if (lowBattMsgList.size() == 0)
						return;
					CloudDeviceInfo.updateLowBatt(deviceList, lowBattMsgList);
					CloudEvent ce = new CloudEvent(21);
					EventBus.getDefault().post(ce);
				}
				// A stored message index and time mark one subscribed alert. A message in this
				// batch with that index, whose stored copy has an image, gets its image downloaded
				// with the same retry rule and opened only if the mark was saved less than 5
				// seconds earlier.
				long wx_pir = prefs.getLong("wechat_subscribe_alerts", 0);
				long wx_pir_time = prefs.getLong("wechat_subscribe_alerts_time", 0);
				for (int i = 0; i < size; i++) {
					final CloudMsgInfo.MsgContent msg = event.getMsgList().get(i);
					if (wx_pir == msg.getMsgidx()) {
						final CloudMsgInfo.MsgContent storedMsg = CloudConfig.getMsgStorage().getMsgByIdx(msg.getMsgidx());
						if (storedMsg != null) {
							if (!TextUtils.isEmpty(storedMsg.getImg())) {
								// recent is fixed now, not when the download ends. Example: a mark
								// saved 3 s ago gives true, 7 s ago false.
								final boolean recent = (System.currentTimeMillis() - wx_pir_time) / 1000 < 5;
								final long[] lastTime = { System.currentTimeMillis() };
								final int[] attempts = { 0 };
								CloudMsgInfo.downloadImage(msg, new ICloudStorageCallback() {
									@Override
									public void onFile(int result, String file) {
										if (attempts[0]++ < 30 && (result != 0 || TextUtils.isEmpty(file))) {
											try {
												Thread.sleep(
														Math.max(1000L - (System.currentTimeMillis() - lastTime[0]), 10L));
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											lastTime[0] = System.currentTimeMillis();
											CloudMsgInfo.downloadImage(msg, this);
										} else if (result == 0 && !TextUtils.isEmpty(file)) {
											uiHandler.post(new Runnable() {
												@Override
												public void run() {
													int rt = PreferenceManager.getDefaultSharedPreferences(hostContext)
															.getInt(storedMsg.getDeviceid(), 270);
													if (recent) {
														Intent intent = new Intent(hostContext, PhotoActivity.class);
														intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
														intent.putExtra("media_url", msg.getLocalImgPath());
														intent.putExtra("media_is_pano", false);
														intent.putExtra("media_is_pir", true);
														intent.putExtra("media_rotate", rt);
														hostContext.startActivity(intent);
													}
												}
											});
										}
									}
								});
							}
							// Switches the list to the alert's device even when the stored copy
							// has no image.
							selectDeviceById(storedMsg.getDeviceid());
						}
					}
				}
				// The mark is reset to 0 after every type 10 batch that gets this far, so it is
				// acted on at most once.
				SharedPreferences.Editor e = prefs.edit();
				e.putLong("wechat_subscribe_alerts", 0);
				e.commit();
			} else if (event.getType() == 25) {
				// Dropping the cache makes the next calendar opening reload every device's days
				// from storage.
				this.availableDaysMap.clear();
				refreshMsgList();
			}
		}
	}

	/**
	 * Posts one system notification whose tap reopens MainActivity with the message under
	 * "alerts_msg"; a null message is only logged.
	 */
	private void notifyAlert(CloudMsgInfo.MsgContent msgContent) {
		if (msgContent == null) {
			Log.d(TAG, "error! notifyAlerts msgContent is null!");
			return;
		}
		Intent intent = new Intent(this.hostContext, MainActivity.class);
		intent.setAction("android.intent.action.MSG.Alerts");
		intent.putExtra("alerts_msg", msgContent).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The current time cut to int gives each PendingIntent its own request code, so
		// FLAG_UPDATE_CURRENT does not rewrite an earlier notification's intent.
		int requestCode = (int) System.currentTimeMillis();
		PendingIntent pendingIntent = PendingIntent.getActivity(this.hostContext, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		String name;
		// The device name falls back to empty text when the device is unknown or its name is null.
		CloudDeviceInfo pv = CloudConfig.getCloudStorage().findByDeviceId(msgContent.deviceid);
		if (pv != null && pv.getDevicename() != null) {
			name = pv.getDevicename();
		} else {
			name = "";
		}
		String title;
		String txt;
		// Each known type picks a title and a body formatted with the event time in milliseconds
		// and the device name; unknown types use the generic message title for both.
		switch (msgContent.type) {
			case "event_pir":
				title = getString(R.string.event_pir);
				txt = getString(R.string.event_pir_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_snapshot":
				title = getString(R.string.event_snapshot);
				txt = getString(R.string.event_snapshot_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_battery":
				title = getString(R.string.event_battery_low_title);
				txt = getString(R.string.event_battery_low_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_tamper":
				title = getString(R.string.event_tamper_title);
				txt = getString(R.string.event_tamper_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_batlow_poff":
				title = getString(R.string.event_lowpower_shutdown_title);
				txt = getString(R.string.event_lowpower_shutdown_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "lock_visitor":
				title = getString(R.string.lock_visitor_title);
				txt = getString(R.string.lock_visitor_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_doorbell":
				title = getString(R.string.event_doorbell_title);
				txt = getString(R.string.event_doorbell_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "lock_open":
				title = getString(R.string.lock_open_title);
				txt = getString(R.string.lock_open_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_userchange":
				title = getString(R.string.modify_admin_pwd);
				txt = getString(R.string.modify_admin_pwd_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_useradd":
				title = getString(R.string.add_user);
				txt = getString(R.string.add_user_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_userdel":
				title = getString(R.string.del_user);
				txt = getString(R.string.del_user_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_3errors":
				title = getString(R.string.open_3errors);
				txt = getString(R.string.open_3errors_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			case "event_system_lock":
				title = getString(R.string.open_5errors);
				txt = getString(R.string.open_5errors_body, DateUtils.formatDateTime(msgContent.time * 1000L), name);
				break;
			default:
				title = getString(R.string.navigation_message);
				txt = getString(R.string.navigation_message);
				break;
		}
		NotificationCompat.Builder notification;
		// API 26 and above need a channel id; older versions use the builder without one.
		if (Build.VERSION.SDK_INT >= 26) {
			notification = new NotificationCompat.Builder(hostContext, "vpaihome_event_alarm");
		} else {
			notification = new NotificationCompat.Builder(hostContext);
		}
		notification.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(txt).setNumber(3).setWhen(System.currentTimeMillis())
				.setAutoCancel(true).setDefaults(NotificationCompat.DEFAULT_ALL).setContentIntent(pendingIntent);
		NotificationManager manager = (NotificationManager) hostContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 is reused, so a new alert replaces the previous one instead of
		// stacking.
		manager.notify(0, notification.build());
	}

	/**
	 * Opens the first row, the newest message, much as a tap outside select mode does.
	 * Differences: low-power shutdown also gets a toast, a photo opens only after its image
	 * downloads with retries, and the stored rotation is passed without turning 270 into -90.
	 */
	public void openLatestMsg() {
		final Object obj = this.msgAdapter.getItem(0);
		if (obj == null) {
			return;
		}
		final CloudMsgInfo.MsgContent msg = (CloudMsgInfo.MsgContent) obj;
		CloudConfig.getMsgStorage().updateFlag(msg, 1);
		msg.flag = 1;
		TabMessageFragment.refreshOnResume = true;
		String msgType = msg.getType();
		Log.d(TAG, "MSGINFO = " + msg.toString());
		if (msgType.equals("event_battery")) {
			VLockApplication.showToast(R.string.event_battery);
		} else if (msgType.equals("event_batlow_poff")) {
			VLockApplication.showToast(R.string.event_batlow_poff);
		} else {
			if (TextUtils.isEmpty(msg.getVideo())) {
				if (TextUtils.isEmpty(msg.getImg())) {
					return;
				}
				final long[] lastTime = { System.currentTimeMillis() };
				final int[] attempts = { 0 };
				// retry the download up to 30 times, at most about once per second
				CloudMsgInfo.downloadImage(msg, new ICloudStorageCallback() {
					@Override
					public void onFile(int result, String file) {
						Log.d(TAG, "## getView >> downloadImg, " + attempts[0] + "  onFile: " + result + ", file:" + file);
						if (attempts[0]++ < 30 && (result != 0 || TextUtils.isEmpty(file))) {
							try {
								Thread.sleep(Math.max(1000L - (System.currentTimeMillis() - lastTime[0]), 10L));
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							lastTime[0] = System.currentTimeMillis();
							CloudMsgInfo.downloadImage(msg, this);
						} else if (result == 0 && !TextUtils.isEmpty(file)) {
							// The photo opens once the download has finished.
							uiHandler.post(new Runnable() {
								@Override
								public void run() {
									// Runs on the main thread when the download ends, so rotation
									// and category come from curDevice as it is at that moment.
									int rt = prefs.getInt(curDevice.deviceid, 270);
									Intent intent = new Intent(hostContext, PhotoActivity.class);
									intent.putExtra("media_url", msg.getLocalImgPath());
									intent.putExtra("media_is_pano", curDevice.getCat().equals("panocam"));
									intent.putExtra("media_is_pir", true);
									intent.putExtra("media_rotate", rt);
									try {
										hostContext.startActivity(intent);

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				});
			} else {
				// Video opens at once, with the same extras as a tapped video row.
				Intent intent = new Intent(this.hostContext, VideoActivity.class);
				intent.putExtra("media_url", msg.getVideo());
				intent.putExtra("media_aes", msg.getAeskey());
				intent.putExtra("media_time", msg.getTime());
				intent.putExtra("media_msg_bundle", msg);
				intent.putExtra("media_rotate", prefs.getInt(curDevice.deviceid, 270));
				intent.putExtra("media_is_pano", curDevice.getCat().equals("panocam"));
				intent.putExtra("media_is_pir", true);
				intent.putExtra("media_device_id", curDevice.getDeviceid());
				try {
					this.hostContext.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Refreshes the tab control two seconds later on the main thread; tabView must be a
	 * TabControlView when that runs.
	 */
	public void refreshTabControlDelayed() {
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				((TabControlView) TabMessageFragment.this.tabView).refresh();
			}
		}, 2000L);
	}

	/**
	 * False with no device; otherwise true only for the pano category string.
	 */
	public boolean isPanoCamera() {
		if (curDevice == null) {
			return false;
		}
		return curDevice.getCat().equals("panocam");
	}

	/**
	 * The select bar and the tab view take turns: showing one hides the other. Only the hide path
	 * checks both views for null.
	 */
	public void setSelectBarVisible(boolean isVisible) {
		if (isVisible) {
			this.selectView.setVisibility(View.VISIBLE);
			this.tabView.setVisibility(View.GONE);
		} else {
			if (this.selectView == null || this.tabView == null)
				return;
			this.selectView.setVisibility(View.GONE);
			this.tabView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * On a cache miss the days are read for curDevice, not for the argument, so callers pass
	 * curDevice's id. The loaded list goes into the cache and into curDays as the same object.
	 */
	private void loadAvailableDays(String deviceid) {
		if (availableDaysMap.containsKey(deviceid)) {
			ArrayList<String> temp = availableDaysMap.get(deviceid);
			calendarView.setAvailableDay(temp);
		} else {
			this.curDays = CloudConfig.getMsgStorage().getDateList(this.curDevice.getDeviceid());
			availableDaysMap.put(deviceid, curDays);
			calendarView.setAvailableDay(curDays);
		}
	}

	public void setTabView(View v) {
		this.tabView = v;
	}

	public void setTabButtonView(TabButtonView tabButtonView) {
		this.tabButtonView = tabButtonView;
	}

	/**
	 * Only records the request; the reload happens in onHiddenChanged.
	 */
	public void setNeedRefresh(boolean needRefresh) {
		if (needRefresh) {
			this.needRefresh = true;
		} else {
			this.needRefresh = false;
		}
	}

	/**
	 * Does nothing with no current device, an empty list, an empty id, the same device or an
	 * unknown id. Otherwise saves the index, updates the name, and reloads calendar days and the
	 * list for the unchanged selectedDate.
	 */
	public void selectDeviceById(String deviceId) {
		if (curDevice == null || deviceList.size() == 0 || deviceId == null || deviceId.length() == 0) {
			return;
		}
		if (curDevice.deviceid.equals(deviceId)) {
			return;
		}
		int position = -1;
		for (int i = 0; i < deviceList.size(); i++) {
			if (deviceId.equals(deviceList.get(i).deviceid)) {
				curDevice = deviceList.get(i);
				position = i;
				break;
			}
		}
		if (position < 0)
			return;
		SharedPreferences.Editor e = prefs.edit();
		e.putInt("select_position", position);
		e.commit();
		if (curDevice.getDevicename().length() != 0) {
			deviceNameText.setText(curDevice.getDevicename());
		} else {
			deviceNameText.setText(deviceList.get(position).getSerialnum());
		}
		loadAvailableDays(curDevice.getDeviceid());
		refreshMsgList();
	}

	/**
	 * Builds the header, both popups, the message list, the select bar and the dialogs, then picks
	 * curDevice from storage. These assignments must precede the first refreshMsgList and any
	 * click.
	 */
	private void initViews(View v) {
		selectButton = (Button) v.findViewById(R.id.btn_message_select);
		selectButton.setOnClickListener(TabMessageFragment.this);

		deviceSelectButton = v.findViewById(R.id.msg_camera_select);
		deviceNameText = (TextView) v.findViewById(R.id.textview_veyes_camera_select);
		filterButton = v.findViewById(R.id.msg_date_select);
		dateText = (TextView) v.findViewById(R.id.textview_veyes_date_select);
		anchorView = v.findViewById(R.id.msg_seperate_line);
		deviceSelectButton.setOnClickListener(TabMessageFragment.this);
		filterButton.setOnClickListener(TabMessageFragment.this);
		LayoutInflater inflater = (LayoutInflater) this.hostContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = inflater.inflate(R.layout.tab_message_calendar, null, false);
		this.calendarCloseButton = item.findViewById(R.id.layout_calendar_bottom_line);
		this.calendarCloseButton.setOnClickListener(TabMessageFragment.this);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; focusable plus
		// outside-touchable lets a tap outside close the popup.
		calendarPopup = new PopupWindow(item, -1, -2);
		calendarPopup.setBackgroundDrawable(getResources().getDrawable(R.color.lock_set_normal_pw_0148));
		calendarPopup.setOutsideTouchable(true);
		calendarPopup.setFocusable(true);
		calendarPopup.setAnimationStyle(R.style.tab_message_0323);

		monthText = (TextView) item.findViewById(R.id.calendarCenter);
		monthText.setOnClickListener(TabMessageFragment.this);
		calendarView = (CalendarView) item.findViewById(R.id.calendar);
		// Months and days outside 1970 to 2049 cannot be shown or picked.
		calendarView.setMonthRange("1970.1", "2049.12");
		calendarView.setDateRange("1970.1.1", "2049.12.31");
		calendarView.setCurrentMonth(today[0] + "." + today[1]);
		calendarView.setSelectedDate(today[0] + "." + today[1] + "." + today[2]);
		calendarView.init();
		prevButton = item.findViewById(R.id.calendarLeft);
		nextButton = item.findViewById(R.id.calendarRight);
		prevButton.setOnClickListener(TabMessageFragment.this);
		nextButton.setOnClickListener(TabMessageFragment.this);
		monthText.setText(today[0] + "." + today[1]);
		calendarView.setOnSingleChooseListener(new DayClickListener() {
			@Override
			public void onDayClick(View dayView, DayInfo dayInfo) {
				// Only days whose state is 1 respond; others leave the popup open and change
				// nothing.
				if (dayInfo.getState() == 1) {
					monthText.setText(dayInfo.getDate()[0] + "." + dayInfo.getDate()[1]);
					dismissCalendarPopup();
					if (curDevice == null) {
						VLockApplication.showToast(R.string.no_device_binded);
						return;
					}

					// The deprecated constructor takes year minus 1900 and a zero-based month and
					// yields local midnight: year y, month m, day d becomes Date(y - 1900, m - 1,
					// d).
					selectedDate = new Date(dayInfo.getDate()[0] - 1900,
							dayInfo.getDate()[1] - 1, dayInfo.getDate()[2]);
					dateText.setText(DateUtils.formatDate(DateUtils.dateFormat, selectedDate));
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Log.d(TAG, "get date msg:" + format.format(selectedDate));
					if (CloudConfig.getMsgStorage() != null) {
						// msgList is replaced by the list storage returns instead of being
						// refilled, and the cast expects getDayMsgs to return an ArrayList.
						msgList = (ArrayList<CloudMsgInfo.MsgContent>) CloudConfig.getMsgStorage()
								.getDayMsgs(curDevice.getDeviceid(), getDayStartSeconds(selectedDate));
						Collections.sort(msgList, new Comparator<CloudMsgInfo.MsgContent>() {
							@Override
							public int compare(CloudMsgInfo.MsgContent left, CloudMsgInfo.MsgContent right) {
								return right.getTime() - left.getTime();
							}
						});
						msgAdapter.setMsgList(msgList);
						msgAdapter.notifyDataSetChanged();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

						// An empty day is removed from the cached days and marked "delete" in
						// storage; a non-empty one is added if missing and marked "replace", so
						// the calendar marks follow what was found.
						if (msgList.size() == 0) {
							ArrayList<String> temp_days = availableDaysMap.get(curDevice.getDeviceid());
							if (temp_days != null) {
								temp_days.remove(sdf.format(selectedDate));
							}
							CloudConfig.getMsgStorage().updateDateFlag(curDevice.getDeviceid(),
									sdf.format(selectedDate), "delete");
						} else {
							ArrayList<String> deviceDays = availableDaysMap.get(curDevice.getDeviceid());
							if (deviceDays != null && !deviceDays.contains(sdf.format(selectedDate))) {
								deviceDays.add(sdf.format(selectedDate));
								availableDaysMap.put(curDevice.getDeviceid(), deviceDays);
							}
							CloudConfig.getMsgStorage().updateDateFlag(curDevice.getDeviceid(),
									sdf.format(selectedDate), "replace");
						}
					}
				}
			}
		});
		calendarView.setOnPagerChangeListener(new SelectionListener() {
			@Override
			public void onSelectionChanged(int[] date) {
				// Paging only relabels the month; the list keeps selectedDate.
				monthText.setText(date[0] + "." + date[1]);
			}
		});

		// Select device PopupWindow
		View deviceListView = inflater.inflate(R.layout.tab_message_device, null, false);
		ListView listView = (ListView) deviceListView.findViewById(R.id.listView);
		deviceCloseButton = deviceListView.findViewById(R.id.layout_camera_bottom_line);
		deviceCloseButton.setOnClickListener(TabMessageFragment.this);
		// The adapter gets deviceList itself, so later in-place changes show after
		// notifyDataSetChanged.
		this.deviceAdapter = new DeviceAdapter(this.hostContext, this.deviceList);
		listView.setAdapter(this.deviceAdapter);

		devicePopup = new PopupWindow(deviceListView, -1, -2);
		devicePopup.setBackgroundDrawable(getResources().getDrawable(R.color.lock_set_normal_pw_0148));
		devicePopup.setOutsideTouchable(true);
		devicePopup.setFocusable(true);
		devicePopup.setAnimationStyle(R.style.tab_message_0323);

		dateText.setText(DateUtils.formatDate(DateUtils.dateFormat, new Date()));

		// list to show messages
		this.listView = (ListView) v.findViewById(R.id.listView_veyes_msg);
		// Starts with no list; refreshMsgList fills it once a device is known.
		msgAdapter = new MsgListWithIconAdapter(getActivity(), null);
		this.listView.setAdapter(msgAdapter);
		this.listView.setOnItemClickListener(TabMessageFragment.this);
		this.listView.setOnItemLongClickListener(TabMessageFragment.this);
		// Renaming is offered only for devices in the "feature_only_camera" preference and never
		// for doorbell rows; curDevice must be set.
		this.msgAdapter.setActionListener(new MsgListWithIconAdapter.ItemActionListener() {
			@Override
			public void onItemAction(int position, View anchor) {
				String only_camera = PreferenceManager.getDefaultSharedPreferences(hostContext)
						.getString("feature_only_camera", "");
				if (only_camera.contains(curDevice.deviceid)
						&& !(((CloudMsgInfo.MsgContent) msgAdapter.getItem(position)).getType()
								.equals("event_doorbell"))) {
					showRenameDialog(position);
				}
			}
		});

		selectView = v.findViewById(R.id.id_selected_bar_msg);
		selectAllBtn = (ImageView) selectView.findViewById(R.id.id_select_msg);
		selectAllBtn.setOnClickListener(TabMessageFragment.this);
		v.findViewById(R.id.id_delete_msg).setOnClickListener(TabMessageFragment.this);

		// delete DialogAlert
		AlertDialog.Builder builder = new AlertDialog.Builder(this.hostContext, 2);
		builder.setTitle(this.hostContext.getString(R.string.delete));
		builder.setMessage(this.hostContext.getString(R.string.delete_dlg_pir));
		builder.setPositiveButton(this.hostContext.getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final List<CloudMsgInfo.MsgContent> tempMsgList = new ArrayList<CloudMsgInfo.MsgContent>();
						tempMsgList.addAll(selectedMsgs);
						// With nothing selected it returns. Otherwise DeleteMsgThread reads
						// selectedMsgs, so the selection is left intact here and only the mode and
						// per-item flags are reset; the thread clears selectedMsgs after deleting.
						if (selectedMsgs.size() <= 0) {
							return;
						}
						deleteThread = new DeleteMsgThread(false);
						deleteThread.start();
						selectMode = false;
						unselectAllMsgs();
						selectButton.setText(selectMode ? R.string.menu_unselect : R.string.menu_select);
						setAdapterSelectMode(selectMode);
					}
				});
		builder.setNegativeButton(this.hostContext.getString(R.string.cancel_file),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		this.dialogDelete = builder.create();
		// Non-cancelable progress dialog shown and hidden through uiHandler messages 2001 and 2000
		// while DeleteMsgThread works.
		this.m_Dialog = new ProgressDialog(this.hostContext);
		this.m_Dialog.setMessage(this.hostContext.getString(R.string.deleting_files));
		this.m_Dialog.setCancelable(false);
		// Same device selection as event type 3, read from storage once the policy is agreed and
		// storage exists. It loads the calendar days; the list itself comes from the
		// refreshMsgList call that follows in onCreateView.
		if ((PreferenceManager.getDefaultSharedPreferences(this.hostContext).getBoolean("agree_policy", false))
				&& (CloudConfig.getCloudStorage() != null)) {
			List<CloudDeviceInfo> list = CloudConfig.getCloudStorage().getAll();
			if (list.size() <= 0) {
				this.deviceList.clear();
				this.deviceNameText.setText(R.string.no_device_binded);
			} else {
				this.deviceList.clear();
				Iterator deviceIterator = list.iterator();
				while (deviceIterator.hasNext()) {
					CloudDeviceInfo info = (CloudDeviceInfo) deviceIterator.next();
					if (!info.isApBox())
						this.deviceList.add(info);
				}
				if (this.deviceList.size() > 0) {
					int select_position = this.prefs.getInt("select_position", 0);
					if (select_position >= this.deviceList.size()) {
						select_position = 0;
						SharedPreferences.Editor e = this.prefs.edit();
						e.putInt("select_position", 0);
						e.commit();
					}

					if (this.deviceList.get(select_position).getDevicename().length() != 0) {
						this.deviceNameText.setText(this.deviceList.get(select_position).getDevicename());
					} else {
						this.deviceNameText.setText(this.deviceList.get(select_position).getSerialnum());
					}
					this.curDevice = this.deviceList.get(select_position);
					loadAvailableDays(this.curDevice.getDeviceid());
				}
			}
		}
		RelativeLayout re = (RelativeLayout) v.findViewById(R.id.message_title_wrap);
		// A double tap on the title bar scrolls the list back to its newest message when there is
		// one.
		re.setOnTouchListener(new DoubleClickListener(new DoubleClickListener.OnDoubleClickListener() {
			@Override
			public void onDoubleClick() {
				if (TabMessageFragment.this.msgList.size() > 0) {
					TabMessageFragment.this.listView.setSelection(0);
				}
			}
		}));
	}

	// start of the given day (today if null), in seconds
	private long getDayStartSeconds(Date startDate) {
		if (startDate == null) {
			startDate = new Date();
		}
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(startDate);
		// hour
		long daySpan = (long) (cal.get(GregorianCalendar.HOUR_OF_DAY) * 60 * 60 * 1000);
		// minute
		daySpan = daySpan + (long) (cal.get(GregorianCalendar.MINUTE) * 60 * 1000);
		// second
		daySpan = daySpan + (long) (cal.get(GregorianCalendar.SECOND) * 1000);
		// Subtracts hour, minute and second; milliseconds remain and the division drops them.
		// Example: 14:30:15.250 minus 52,215,000 ms is 00:00:00.250, which divides down to the
		// midnight second. The largest product, 23 hours in milliseconds, fits in an int.
		return new Date(startDate.getTime() - daySpan).getTime() / 1000;
	}

	/**
	 * Cached in each device row's tag so recycled rows skip findViewById.
	 */
	private static class DeviceItemHolder {
		TextView titleView;
		LinearLayout layout;

		private DeviceItemHolder() {
		}
	}

	/**
	 * Deletes the selected messages by index from local storage and the cloud, then on the main
	 * thread reports the result, reloads, and removes their local image and video files. keepLocal
	 * is passed to both deletes.
	 */
	private class DeleteMsgThread extends Thread {
		private boolean keepLocal = false;

		public DeleteMsgThread(boolean keep) {
			this.keepLocal = keep;
		}

		@Override
		public void run() {
			// removeMessages first keeps at most one show request pending.
			TabMessageFragment.this.uiHandler.removeMessages(2001);
			TabMessageFragment.this.uiHandler.sendEmptyMessage(2001);
			// Indexes are copied from selectedMsgs off the main thread; the selection has to stay
			// unchanged until the posted Runnable clears it.
			final long[] msgIdxs = new long[TabMessageFragment.this.selectedMsgs.size()];
			for (int i = 0; i < TabMessageFragment.this.selectedMsgs.size(); i++) {
				msgIdxs[i] = selectedMsgs.get(i).getMsgidx();
			}
			final boolean success = CloudConfig.getMsgStorage()
					.deleteMsgsByIdx(TabMessageFragment.this.curDevice.getDeviceid(), this.keepLocal, msgIdxs);
			// The cloud delete's result is not used; the toast reflects only the local storage
			// result.
			CloudUtil.getInstance().msgDelete(TabMessageFragment.this.curDevice.getDeviceid(),
					this.keepLocal, msgIdxs, 0, 0);
			uiHandler.removeMessages(2000);
			uiHandler.sendEmptyMessage(2000);
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if (success) {
						VLockApplication.showToast(R.string.tip_delete_success);
					} else {
						VLockApplication.showToast(R.string.tip_delete_fail);
					}
					TabMessageFragment.this.setSelectBarVisible(false);
					TabMessageFragment.this.refreshMsgList();
					// File deletion runs after the reload, using paths from the still-held
					// selected message objects.
					for (int i = 0; i < TabMessageFragment.this.selectedMsgs.size(); i++) {
						final File imgFile = new File(
								TabMessageFragment.this.selectedMsgs.get(i).getLocalImgPath());
						if (imgFile.exists()) {
							imgFile.delete();
						}
						final File videoFile = new File(
								TabMessageFragment.this.selectedMsgs.get(i).getLocalVideoPath());
						if (videoFile.exists()) {
							videoFile.delete();
						}
					}
					TabMessageFragment.this.selectedMsgs.clear();
				}
			});
		}
	}

	/**
	 * Lists deviceList in the device popup. getItem returns null; choosing a device is handled by
	 * each row's own click listener rather than the ListView.
	 */
	class DeviceAdapter extends BaseAdapter {
		ArrayList<CloudDeviceInfo> devices;
		Context context;
		LayoutInflater inflater;

		public DeviceAdapter(Context context, ArrayList<CloudDeviceInfo> devices) {
			this.context = context;
			this.devices = devices;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.devices.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row gets a holder in its tag and a reused row reads it back; the click
			// listener is replaced on every bind so it carries the current position.
			TabMessageFragment.DeviceItemHolder holder;
			if ((convertView == null)) {
				convertView = this.inflater.inflate(R.layout.tab_message_device_row, null);
				holder = new TabMessageFragment.DeviceItemHolder();
				holder.titleView = ((TextView) convertView.findViewById(R.id.tv));
				holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_container);
				convertView.setTag(holder);
			} else {
				holder = (TabMessageFragment.DeviceItemHolder) convertView.getTag();
			}
			String name = "";

			if (this.devices.get(position).getDevicename().length() != 0) {
				holder.titleView.setText(this.devices.get(position).getDevicename());
				name = this.devices.get(position).getDevicename();
			} else {
				holder.titleView.setText(this.devices.get(position).getSerialnum());
				name = this.devices.get(position).getSerialnum();
			}
			final String name_final = name;
			holder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View clickedView) {
					deviceNameText.setText(name_final);
					// Row positions match deviceList indexes because the adapter holds that list,
					// so the saved position stays valid for initViews and event type 3.
					getOuterFragment().curDevice = devices.get(position);
					SharedPreferences.Editor e = prefs.edit();
					e.putInt("select_position", position);
					e.commit();
					refreshMsgList();
					dateText.setText(DateUtils.formatDate(DateUtils.dateFormat, selectedDate));
					dismissDevicePopup();
				}
			});
			return convertView;
		}

		final TabMessageFragment getOuterFragment() {
			return TabMessageFragment.this;
		}
	}

	// Every 3 seconds resets the download flag of messages whose local video file is gone.
	private class DownloadCheckThread extends Thread {
		/**
		 * lock serves only as the monitor for wait and notifyAll; paused and stopped hold the
		 * actual state.
		 */
		private final Object lock = new Object();
		private boolean paused = false;
		private boolean stopped = false;

		DownloadCheckThread() {
		}

		/**
		 * Sets stopped before notifying so a woken thread sees it and returns.
		 */
		void signalStop() {
			this.stopped = true;
			synchronized (this.lock) {
				this.lock.notifyAll();
			}
		}

		/**
		 * Waits for any notifyAll on lock; the run loop then checks paused again.
		 */
		void waitIfPaused() {
			synchronized (this.lock) {
				try {
					this.lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Only sets the flag; a scan in progress and its 3 s sleep finish before the loop parks.
		 */
		void pause() {
			this.paused = true;
		}

		void unpause() {
			this.paused = false;
			synchronized (this.lock) {
				this.lock.notifyAll();
			}
		}

		@Override
		public void run() {
			// With no Runnable given to this Thread, super.run does nothing.
			super.run();
			while (true) {
				try {
					if (this.stopped) {
						return;
					}
					// wait() in waitIfPaused has no condition of its own. This loop is what keeps
					// the thread parked until unpause clears the flag or signalStop sets stopped.
					while (this.paused && !this.stopped)
						waitIfPaused();
				} catch (NullPointerException npe) {
					npe.printStackTrace();
					return;
				}
				// Each pass sleeps 3 s, then scans a copy of msgList so the main thread can
				// replace or refill the list meanwhile.
				try {
					Thread.sleep(3000);

					if ((TabMessageFragment.this.msgList != null) && (TabMessageFragment.this.msgList.size() > 0)) {
						Iterator msgIterator = new ArrayList<CloudMsgInfo.MsgContent>(TabMessageFragment.this.msgList).iterator();
						while (msgIterator.hasNext()) {
							CloudMsgInfo.MsgContent msg = (CloudMsgInfo.MsgContent) msgIterator.next();
							// Messages with downflag 1 are checked against
							// alarmDir/yyyy-MM-dd/deviceid/time.mp4; if that file is absent the
							// flag goes back to 0 in storage and memory and the list redraws.
							if (msg != null && msg.downflag == 1) {
								String local_video = "";
								if (!"".equals(msg.getVideo())) {
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									String date = sdf.format(new Date(msg.getTime() * 1000L));
									local_video = AppSettings.alarmDir + "/" + date + "/"
											+ msg.getDeviceid() + "/" + msg.getTime() + ".mp4";
								}
								if (!new File(local_video).exists()) {
									CloudConfig.getMsgStorage().updateDownFlag(msg, 0);
									msg.downflag = 0;
									// If the fragment is detached, getActivity returns null; the
									// exception that follows is caught below and ends the thread.
									TabMessageFragment.this.getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											TabMessageFragment.this.msgAdapter.notifyDataSetChanged();
										}
									});
								}
							}
						}
					}
				} catch (Exception e) {
					return;
				}
			}
		}
	}

	/**
	 * Only on API 26 and above. A non-empty name is applied in memory and storage to every shown
	 * message whose category contains the middle part of the tapped row's three-part category
	 * ending in "1".
	 */
	private void showRenameDialog(final int position) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final View inputView = getLayoutInflater().inflate(R.layout.tab_message_rename,
					(ViewGroup) getView().findViewById(R.id.item_dialog_line));
			final AlertDialog.Builder builder = new AlertDialog.Builder(hostContext)
					.setMessage(this.hostContext.getString(R.string.dialog_modify_nickname)).setView(inputView)
					.setNeutralButton(this.hostContext.getString(R.string.cancel), null)
					.setPositiveButton(this.hostContext.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									final EditText newName = (EditText) inputView
											.findViewById(R.id.dialog_item_nick);
									final String name = newName.getText().toString();
									// The dialog still closes on an empty name; only a toast is
									// shown and nothing changes.
									if (name.isEmpty()) {
										VLockApplication.showToast(R.string.dialog_input_nickname_tips);
										return;
									}
									final String category_str = ((CloudMsgInfo.MsgContent) msgAdapter.getItem(position)).getCategory();
									if (!TextUtils.isEmpty(category_str) && category_str.contains("_")) {
										String tmp[] = category_str.split("_");
										if (tmp.length == 3 && tmp[2].equals("1")) {
											for (int i = 0; i < msgList.size(); i++) {
												if (msgList.get(i).getCategory().contains(tmp[1])) {
													msgList.get(i).setUsername(name);
													CloudConfig.getMsgStorage().updateUserName(msgList.get(i), name);
												}
											}
										}
									}
									msgAdapter.notifyDataSetChanged();
								}
							});
			builder.create().show();
		}
	}
}
