/*
 * Binds a list of cloud messages to rows. getView reuses or inflates a row with a ViewHolder, then
 * sets the time, colours, type icon, subtitle, user label, battery icon and thumbnail from each
 * message's type and fields. Thumbnails come from loadImage, which tries two local files, then an
 * unencrypted URL, then an encrypted download whose result ImageDownloadCallback and
 * RotatedImageTask apply later if the row still shows that message. The rotation for every
 * thumbnail is read from default preferences once per list, keyed by the device id of the first
 * row bound, and setMsgList resets that. Selection mode adds a checkbox to every row.
 */
package com.privaria.widget;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.cloud.CloudMsgInfo;
import com.privaria.utils.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MsgListWithIconAdapter extends BaseAdapter {
	/**
	 * Used for inflating, strings, colours and preferences, and by the download callback to reach
	 * the UI thread.
	 */
	Activity activity;
	/**
	 * May be null; getCount and getItem then report 0 and null, but getView indexes it directly.
	 */
	ArrayList<CloudMsgInfo.MsgContent> msgList;
	LayoutInflater inflater;
	private boolean selectionMode = false;
	private ItemActionListener actionListener;
	/**
	 * Thumbnail rotation in degrees; 0 means none is stored, and the loaders then use their own
	 * defaults, such as -90 for files at the newer local path.
	 */
	int rotateDegree = 0;
	/**
	 * True once rotateDegree has been read for the current list; setMsgList clears it.
	 */
	private boolean deviceIdLoaded = false;
	/**
	 * Receives clicks on a row's user name, along with that row's position.
	 */
	public interface ItemActionListener {
		void onItemAction(int position, View view);
	}

	class ViewHolder{
		TextView titleView;
		TextView subtitleView;
		TextView categoryView;
		/**
		 * Id of the message this row was last bound to; RotatedImageTask compares it so that a
		 * late download does not land on a recycled row.
		 */
		public long msgIdx;
		ImageView typeIcon;
		ImageView thumbnailView;
		ImageView downloadIcon;
		ImageView videoIcon;
		RelativeLayout userContainer;
		TextView userNameView;
		CheckBox checkBox;
		LinearLayout checkContainer;
		ImageView lowBatteryIcon;

		private ViewHolder() {}
	}

	/**
	 * Keeps the given list itself rather than a copy of its contents.
	 */
	public MsgListWithIconAdapter(Activity a, ArrayList<CloudMsgInfo.MsgContent> b) { 
		activity = a; 
		msgList = b; 
		inflater = LayoutInflater.from(activity);
	}

	public int getCount() { 
		return msgList == null ? 0 : msgList.size();
	}
	/**
	 * Returns null instead of throwing when the list is null or the position is out of range.
	 */
	public Object getItem(int position) { 
		try{
			return (null == msgList) ? null : msgList.get(position);// throws IndexOutOfBoundsException
		} catch (IndexOutOfBoundsException e){
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The position doubles as the id, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) { 
		return position; 
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a freshly inflated row looks up its views and attaches the click listener; recycled
		// rows reuse the ViewHolder stored in their tag.
		if (convertView == null){
			convertView = inflater.inflate(R.layout.msg_item_with_icon, null);
			holder = new ViewHolder();
			holder.titleView = (TextView)convertView.findViewById(R.id.title);
			holder.subtitleView = (TextView)convertView.findViewById(R.id.subtitle);
			holder.categoryView = (TextView)convertView.findViewById(R.id.category);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb);
			holder.checkContainer = (LinearLayout) convertView.findViewById(R.id.cb_container);
			holder.typeIcon = (ImageView)convertView.findViewById(R.id.type_icon);
			holder.thumbnailView = (ImageView)convertView.findViewById(R.id.pic);
			holder.downloadIcon = (ImageView) convertView.findViewById(R.id.download_icon);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
			/*User container*/
			LinearLayout userContainer = (LinearLayout) convertView.findViewById(R.id.lock_user);
			TextView userMask = (TextView) convertView.findViewById(R.id.text_pwd_mask);
			holder.userContainer = (RelativeLayout) convertView.findViewById(R.id.user_container);
			holder.userNameView = (TextView)convertView.findViewById(R.id.user_name);
			holder.lowBatteryIcon = (ImageView) convertView.findViewById(R.id.low_battery_icon);
			/*User container*/
			holder.userNameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					actionListener.onItemAction((Integer) v.getTag(), v);
				}
			});
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder)convertView.getTag();
		}

		// Indexes the list directly, so a position past its end throws here, unlike getItem.
		CloudMsgInfo.MsgContent msgContent = msgList.get(position);

		// The video icon shows for any message with a video; the download icon hides once downflag
		// is 1.
		if (TextUtils.isEmpty(msgContent.getVideo())){
			holder.videoIcon.setVisibility(View.GONE);
			holder.downloadIcon.setVisibility(View.GONE);
		}
		else{
			holder.videoIcon.setVisibility(View.VISIBLE);

			if (msgContent.downflag == 1){
				holder.downloadIcon.setVisibility(View.GONE);
			}
			else {
				holder.downloadIcon.setVisibility(View.VISIBLE);
			}
		}

		// Recorded before any image loading, so a pending download for the row's previous message
		// sees the mismatch.
		holder.msgIdx = msgContent.msgidx;
		holder.userNameView.setTag(position);

		holder.titleView.setText(formatTime(msgContent.getTime()));

		// Read only for the first message bound after a list is set. If that message's device id
		// is empty, rotateDegree keeps its previous value until setMsgList runs again.
		if (!deviceIdLoaded) {
			deviceIdLoaded = true;
			String deviceId = msgContent.getDeviceid();
			if (!TextUtils.isEmpty(deviceId)) {
				SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
				rotateDegree = sharedPref.getInt(deviceId, 0);
			}
		}

		// A flag of 1 shows grey time text; any other value shows red.
		if (msgContent.flag == 1){
			holder.titleView.setTextColor(Color.GRAY);
		}
		else{
			holder.titleView.setTextColor(Color.RED);
		}
		String msgType = msgContent.getType();
		// Reset on each bind because rows are recycled; only the lock_open branch below can show
		// it again.
		holder.lowBatteryIcon.setVisibility(View.GONE);
		Log.d("MsgListWithIconAdapter", "msg type is " + msgType + ", eventSource " + msgContent.getEventSource());
		// The type must be non-null, since equals is called on it. These first three types show no
		// thumbnail and skip image loading entirely.
		if (msgType.equals("event_battery")){
			holder.subtitleView.setText(R.string.msg_battery);
			holder.typeIcon.setImageResource(R.drawable.ic_battery);
			holder.thumbnailView.setVisibility(View.INVISIBLE);
		}
		else if (msgType.equals("event_batlow_poff")){
			holder.subtitleView.setText(R.string.msg_battery_poff);
			holder.typeIcon.setImageResource(R.drawable.ic_battery);
			holder.thumbnailView.setVisibility(View.INVISIBLE);
		}
		else if (msgType.equals("event_devinit")){
			holder.typeIcon.setImageResource(R.drawable.ic_ring);
			holder.subtitleView.setText(R.string.msg_doorbell_visiter);
			holder.thumbnailView.setVisibility(View.INVISIBLE);
		}
		else {
			if (msgType.equals("event_pir")){
				holder.subtitleView.setText(R.string.msg_tamper_pic);
				holder.typeIcon.setImageResource(R.drawable.ic_motionhit);
			}
			else if (msgType.equals("event_doorbell")){
				holder.subtitleView.setText(R.string.msg_bell);
				holder.typeIcon.setImageResource(R.drawable.ic_ring);
				holder.userNameView.setVisibility(View.VISIBLE);
			}
			else if (msgType.equals("event_tamper")){
				holder.subtitleView.setText(R.string.msg_tamper);
				holder.typeIcon.setImageResource(R.drawable.ic_tamper);
			}
			else if (msgType.equals("event_snapshot")){
				holder.subtitleView.setText(R.string.msg_snapshot);
				holder.typeIcon.setImageResource(R.drawable.ic_snapshot);
			}
			else if (msgType.equals("event_userchange")){
				// Both values are unboxed by the comparisons below. Code 1 with source 0 or 4
				// picks a fixed icon and text; other sources set nothing here.
				Integer iEventCode = msgContent.getEventCode();
				Integer iEventSource = msgContent.getEventSource();
				if (iEventCode == 1){
					if (iEventSource == 0){
						holder.typeIcon.setImageResource(R.drawable.ic_call_pic);
						holder.subtitleView.setText(R.string.fp_change);
						holder.userNameView.setVisibility(View.GONE);
					} else if (iEventSource == 4){
						holder.typeIcon.setImageResource(R.drawable.ic_open);
						holder.subtitleView.setText(R.string.bt_lock_set_pwd);
						holder.userNameView.setVisibility(View.GONE);
					}
				}

				// Code 4 shows the user name and takes its icon from the event source.
				if (iEventCode == 4){
					holder.subtitleView.setText(R.string.set_license);
					holder.userNameView.setVisibility(View.VISIBLE);
					holder.userNameView.setText(msgContent.getUsername());
					setIconForCategory(holder, msgContent.getEventSource());
				}
			}
			else if (msgType.equals("event_system_lock")){
				holder.subtitleView.setText(R.string.lock_system_alarm);
				holder.typeIcon.setImageResource(R.drawable.ic_lock_system);
			}
			else if (msgType.equals("event_3errors")){
				holder.subtitleView.setText(R.string.lock_password_error_lock);
				holder.typeIcon.setImageResource(R.drawable.ic_error_lock);
			}
			else if (msgType.equals("lock_visitor")){
				holder.subtitleView.setText(R.string.lock_bell);
				holder.typeIcon.setImageResource(R.drawable.ic_ring);
			}
			else if (msgType.equals("lock_open")){
				holder.subtitleView.setText(R.string.lock_open);
				holder.typeIcon.setImageResource(R.drawable.ic_open);

			}
			else if (msgType.equals("event_useradd")){
				holder.subtitleView.setText(R.string.user_add);
				holder.userNameView.setText(msgContent.getUsername());
				setIconForCategory(holder, msgContent.getEventSource());
				holder.userContainer.setVisibility(View.VISIBLE);
				holder.userNameView.setVisibility(View.VISIBLE);
			}
			else if (msgType.equals("event_userdel")){
				holder.subtitleView.setText(R.string.user_delete);
				holder.userNameView.setText(msgContent.getUsername());
				setIconForCategory(holder, msgContent.getEventSource());
				holder.userContainer.setVisibility(View.VISIBLE);
				holder.userNameView.setVisibility(View.VISIBLE);
				// A user id of 255 switches the row to the delete-all text and hides the name.
				if (255 == msgContent.getuserID()){
					holder.userNameView.setVisibility(View.GONE);
					holder.subtitleView.setText(R.string.user_delete_all);
				}
			}
			else{
				// Unrecognized types clear the subtitle and icon, but still load an image if they
				// have one.
				holder.subtitleView.setText("");
				holder.typeIcon.setImageDrawable(null);
			}

			String imgUrl = msgContent.getImg();

			// Every type that reaches here shows the thumbnail only when it has an image URL.
			if (!TextUtils.isEmpty(imgUrl)) {
				loadImage(holder, msgContent, imgUrl);
				holder.thumbnailView.setVisibility(View.VISIBLE);
			}
			else{
				holder.thumbnailView.setVisibility(View.INVISIBLE);
			}
		}

		// Six types keep the category and user area. For userchange, useradd and userdel neither
		// inner branch matches, so the visibility set above stands.
		if (!msgType.equals("lock_visitor") && !msgType.equals("lock_open") && !msgType.equals("event_doorbell") && !msgType.equals("event_userchange") && !msgType.equals("event_useradd") && !msgType.equals("event_userdel")){
			holder.categoryView.setVisibility(View.GONE);
			holder.userContainer.setVisibility(View.GONE);
		}
		else{
			if (msgType.equals("lock_visitor") || msgType.equals("event_doorbell")){
				holder.categoryView.setVisibility(View.GONE);
				holder.userContainer.setVisibility(View.VISIBLE);
				holder.userNameView.setVisibility(View.VISIBLE);
				// A doorflag of 1 shows the grey lock-cancel text; anything else shows the red
				// cancel text.
				if (msgContent.doorflag == 1){
					holder.userNameView.setText(activity.getString(R.string.lock_cancel));
					holder.userNameView.setTextColor(Color.GRAY);
				}
				else{
					holder.userNameView.setText(activity.getString(R.string.cancel));
					holder.userNameView.setTextColor(Color.RED);
				}
			}
			else if (msgType.equals("lock_open")){
				holder.categoryView.setVisibility(View.GONE);
				holder.userContainer.setVisibility(View.VISIBLE);

				int battery = msgContent.getBattery();
				// A battery of 0 is treated as full. For example, 15 shows the low icon, while 0
				// becomes 100 and does not.
				if (battery == 0){
					battery = 100;
				}
				if (battery < 20){
					holder.lowBatteryIcon.setVisibility(View.VISIBLE);
				}

				try {

					String category = msgContent.getCategory();
					if (!TextUtils.isEmpty(category)) {
						// category may carry the user name and state after '_' separators
						if (category.contains("_")) {
							// Example: "1_OneShotPassword_1" splits into three parts, so category
							// becomes "1", state "1" shows the one-shot text in blue, and the
							// switch below sets the password subtitle and icon. String.split drops
							// trailing empty parts, so "3_name_" has two parts and takes the
							// two-part branch.
							String categoryInfo[] = category.split("_");
							category = categoryInfo[0];

							int iCount = categoryInfo.length;

							if (iCount == 3){
								// State "1" shows a blue name chosen by the second part. States
								// "0" and "2" show red coerce or disabled text, with the user name
								// appended only for category "5".
								if (categoryInfo[2].equals("1")){
									if (categoryInfo[1].equalsIgnoreCase("OneShotPassword")){
										holder.userNameView.setText(activity.getString(R.string.tx_one_shot_password));
									}
									else if (categoryInfo[1].equalsIgnoreCase("administrator")){
										if (!TextUtils.isEmpty(msgContent.username)) {
											holder.userNameView.setText(msgContent.username);
											Log.d("MsgListWithIconAdapter", "administrator:"+ msgContent.username);
										} else {
											SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
											try{
												// The preference is tested by a substring match
												// against the device id. Any exception here,
												// including a string shorter than three characters
												// at the substring call, is logged and leaves the
												// name as it was.
												boolean bOnlyDoorbellEnabled = sharedPref.getString("feature_only_camera", "").contains(msgContent.deviceid);
												if(bOnlyDoorbellEnabled) {
													holder.userNameView.setText(activity.getString(R.string.name_init_user).substring(0, 3));
												} else {
													holder.userNameView.setText(activity.getString(R.string.name_init_user));

												}
												holder.userNameView.setVisibility(View.VISIBLE);
											}catch (Exception e){
												Log.d("MsgListWithIconAdapter", "Exception is "+ e);
											}
											Log.d("MsgListWithIconAdapter", "administrator:2");
										}
									}
									else if (categoryInfo[1].equalsIgnoreCase("forcepassword")){
										if (TextUtils.isEmpty(msgContent.username)){
											holder.userNameView.setText(activity.getString(R.string.tx_user_force) );
										} else {
											holder.userNameView.setText(activity.getString(R.string.tx_user_force) + "(" + msgContent.username+")");
										}
									}
									else if (categoryInfo[1].equalsIgnoreCase("unknown") || categoryInfo[1].equalsIgnoreCase("demo")){
										// Unknown and demo openers hide the whole user area.
										holder.userContainer.setVisibility(View.GONE);
									}
									else{
										holder.userNameView.setVisibility(View.VISIBLE);
										SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
										// Unlike the branch above, this one has no inner try. A
										// failure here, such as a null username, falls to the
										// outer catch and skips the category switch and the
										// background step below.
										boolean bOnlyDoorbellEnabled = sharedPref.getString("feature_only_camera", "").contains(msgContent.deviceid);
										if(bOnlyDoorbellEnabled) {
											if(msgContent.getUsername().isEmpty()) {
												holder.userNameView.setText(activity.getString(R.string.common_user_tx) + categoryInfo[1]);
											} else {
												holder.userNameView.setText(msgContent.getUsername());
											}
										} else {
											holder.userNameView.setText(categoryInfo[1]);
										}
									}
									holder.userNameView.setTextColor(activity.getResources().getColor(R.color.tx_font_color_blue));
								}
								else if (categoryInfo[2].equals("0")){
									if (category.equals("5")){
										holder.userNameView.setText(activity.getString(R.string.lock_coerce) + "(" +  msgContent.username  +")" );
									} else {
										holder.userNameView.setText(activity.getString(R.string.lock_coerce));
									}
									holder.userNameView.setTextColor(Color.RED);
								}
								else if (categoryInfo[2].equals("2")){
									if (category.equals("5")) {
										holder.userNameView.setText(activity.getString(R.string.open_user_disable) + "(" +  msgContent.username  +")" );
									} else {
										holder.userNameView.setText(activity.getString(R.string.open_user_disable));
									}
									holder.userNameView.setTextColor(Color.RED);
								}
							}
							else if (iCount == 2){
								holder.userNameView.setText(categoryInfo[1]);
								holder.userNameView.setTextColor(activity.getResources().getColor(R.color.tx_font_color_blue));
							}
						}
						// Switches on the first part when the category was split, or on the whole
						// string otherwise. Values such as 7 or 11 match no case and keep the
						// lock_open subtitle and icon set earlier.
						switch (category){
							case "1":
								holder.subtitleView.setText(activity.getString(R.string.unlock_password));
								holder.typeIcon.setImageResource(R.drawable.ic_open);
								holder.userNameView.setVisibility(View.VISIBLE);
								break;
							case "2":
								holder.subtitleView.setText(activity.getString(R.string.unlock_card));
								holder.typeIcon.setImageResource(R.drawable.ic_call_pic);
								holder.userNameView.setVisibility(View.VISIBLE);
								break;
							case "3":
								holder.subtitleView.setText(activity.getString(R.string.unlock_fp));
								holder.typeIcon.setImageResource(R.drawable.ic_idcard);
								holder.userNameView.setVisibility(View.VISIBLE);
								break;
							case "4":
								holder.subtitleView.setText(activity.getString(R.string.unlock_phone));
								holder.typeIcon.setImageResource(R.drawable.ic_call_pic);
								holder.userNameView.setVisibility(View.VISIBLE);
								break;
							case "5":
								holder.subtitleView.setText(activity.getString(R.string.unlock_qrcode));
								holder.typeIcon.setImageResource(R.drawable.ic_qrcode);
								holder.userNameView.setVisibility(View.VISIBLE);
								break;
							case "6":
								holder.subtitleView.setText(activity.getString(R.string.unlock_face));
								holder.typeIcon.setImageResource(R.drawable.ic_face);
								holder.userNameView.setVisibility(View.VISIBLE);
								break;
							case "8":
								holder.subtitleView.setText(activity.getString(R.string.unlock_open_bluetooth));
								holder.typeIcon.setImageResource(R.drawable.ic_bluetooth);
								holder.userNameView.setVisibility(View.GONE);
								break;
							case "9":
								holder.subtitleView.setText(activity.getString(R.string.unlock_open_face_fail));
								holder.typeIcon.setImageResource(R.drawable.ic_face_fail);
								holder.userNameView.setVisibility(View.GONE);
								break;
							case "10":
								holder.subtitleView.setText(activity.getString(R.string.tx_user_login_fail));
								holder.typeIcon.setImageResource(R.drawable.ic_login_error);
								holder.userNameView.setVisibility(View.GONE);
								break;
							case "12":
								holder.subtitleView.setText(activity.getString(R.string.tx_user_lever_open));
								holder.typeIcon.setImageResource(R.drawable.ic_lever);
								holder.userNameView.setVisibility(View.VISIBLE);
								break;
							default:
								break;
						}
					}

					// With neither image nor video, the thumbnail area gets a grey background;
					// loadImage was not called for this row, since the URL is empty.
					if (TextUtils.isEmpty(msgContent.getImg()) && TextUtils.isEmpty(msgContent.getVideo())){
						holder.thumbnailView.setBackgroundColor(activity.getResources().getColor(R.color.bg_grey));
					}
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		// Checkbox state mirrors msgContent.selected; nothing here writes a toggle back to the
		// message.
		if (selectionMode){
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkContainer.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(msgContent.selected);
		}
		else{
			holder.checkBox.setVisibility(View.GONE);
			holder.checkContainer.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Clears deviceIdLoaded so the next bind rereads the rotation for the new list; unlike
	 * setSelectionMode, it does not call notifyDataSetChanged.
	 */
	public void setMsgList(ArrayList<CloudMsgInfo.MsgContent> list){
		msgList = list;
		deviceIdLoaded = false;
	}
	/**
	 * Redraws the visible rows so their checkboxes appear or vanish at once.
	 */
	public void setSelectionMode(boolean b){
		selectionMode = b;
		notifyDataSetChanged();
	}

	/**
	 * Maps an event source to an icon: sources 0, 3, 4, 7 and 12 have their own, and any other
	 * value falls back to the QR code icon. These numbers are on a different scale from the
	 * lock_open category strings, where face is 6.
	 */
	private void setIconForCategory(ViewHolder holder, int source) {
		switch (source) {
			case 0:
				holder.typeIcon.setImageResource(R.drawable.ic_call_pic);
				break;
			case 3:
				holder.typeIcon.setImageResource(R.drawable.ic_idcard);
				break;
			case 4:
				holder.typeIcon.setImageResource(R.drawable.ic_open);
				break;
			case 7:
				holder.typeIcon.setImageResource(R.drawable.ic_face);
				break;
			case 12:
				holder.typeIcon.setImageResource(R.drawable.ic_lever);
				break;
			default:
				holder.typeIcon.setImageResource(R.drawable.ic_qrcode);
				break;
		}
	}

	/**
	 * Tries, in order, the local image path, the older local path, the URL when the message has no
	 * aeskey, and otherwise an encrypted download. With rotateDegree 0, a file at the newer path
	 * is turned -90 degrees, while the older file and the URL are resized to 270 by 480 and
	 * center-cropped. A nonzero rotation is applied as it is to all three.
	 */
	private void loadImage(final ViewHolder holder, final CloudMsgInfo.MsgContent msgContent, final String imgUrl) {
		final File file = new File(msgContent.getLocalImgPath());
		final File fileOld = new File(msgContent.getLocalImgPathOld());

		if (file.exists()){
			Log.d("MsgListWithIconAdapter", "file exists");
			if (rotateDegree == 0) {
				holder.thumbnailView.setScaleType(ScaleType.CENTER_CROP);
				ImageLoader.with(activity).load(file).rotate(-90).placeholder(R.drawable.img_default).into(holder.thumbnailView);
			} else {
				holder.thumbnailView.setScaleType(ScaleType.CENTER_CROP);
				ImageLoader.with(activity).load(file).rotate(rotateDegree).placeholder(R.drawable.img_default).into(holder.thumbnailView);
			}
		}
		else if (fileOld.exists()){
			Log.d("MsgListWithIconAdapter", "fileOld exists");
			if (rotateDegree == 0) {
				holder.thumbnailView.setScaleType(ScaleType.FIT_XY);
				ImageLoader.with(activity).load(fileOld).resize(270,480).centerCrop().placeholder(R.drawable.img_default).into(holder.thumbnailView);
			} else {
				holder.thumbnailView.setScaleType(ScaleType.CENTER_CROP);
				ImageLoader.with(activity).load(fileOld).rotate(rotateDegree).placeholder(R.drawable.img_default).into(holder.thumbnailView);
			}
		}
		else{
			Log.d("MsgListWithIconAdapter", "file empty");
			if (TextUtils.isEmpty(msgContent.aeskey)){
				if (rotateDegree == 0) {
					holder.thumbnailView.setScaleType(ScaleType.FIT_XY);
					ImageLoader.withNetwork(activity).load(imgUrl).resize(270,480).centerCrop().placeholder(R.drawable.img_default).into(holder.thumbnailView);
				} else {
					holder.thumbnailView.setScaleType(ScaleType.CENTER_CROP);
					ImageLoader.withNetwork(activity).load(imgUrl).rotate(rotateDegree).placeholder(R.drawable.img_default).into(holder.thumbnailView);
				}
			}
			else{
				// encrypted image: download it, retrying from the callback
				final long  msgIdx = msgContent.msgidx;
				// Fresh one-element arrays per call hold the retry count and the last request
				// time, which the callback updates across its retries. Starting the time at now
				// puts a first retry about a second after this request.
				final long[] lastRequestTime = new long[] {System.currentTimeMillis() };
				final int[] attempts = new int[] { 0 };
				// This placeholder stays until RotatedImageTask loads the file at the newer local
				// path held in file.
				holder.thumbnailView.setImageResource(R.drawable.img_default);

				CloudMsgInfo.downloadImage(msgContent, new ImageDownloadCallback(MsgListWithIconAdapter.this, attempts, lastRequestTime, msgContent, holder, msgIdx, file));
			}
		}
	}

	// input timestamp in seconds
	private String formatTime(long timestamp) {

		// HH:mm uses a 24-hour clock in the device's default time zone and drops the date; for
		// example, 90 seconds becomes 90000 ms, shown as 00:01 in UTC.
		SimpleDateFormat dateFmt = new SimpleDateFormat("HH:mm");
		// convert timestamp to milliseconds and display
		return dateFmt.format(new Date(timestamp * 1000));
	}

	/**
	 * Replaces any earlier listener; one listener serves all rows.
	 */
	public void setActionListener(ItemActionListener listener) {
		actionListener = listener;
	}
}
