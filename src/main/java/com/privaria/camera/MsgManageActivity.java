/*
 * Lets the user clear alarm messages from the last three days, the last seven days, or all time,
 * and shows the current message count. A confirmed choice deletes matching records from the
 * message storage, asks the cloud to delete them, then starts a DeleteThread that removes alarm
 * files on disk. When that thread ends it posts to the handler, which refreshes the count,
 * restores the view and posts a CloudEvent on EventBus.
 */
package com.privaria.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privaria.AppSettings;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.DateUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MsgManageActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = MsgManageActivity.class.getSimpleName();
	
	private ImageView backButton;
	private TextView sizeText;
    private ProgressBar progressBar;
	private RelativeLayout threeDayLayout;
	private RelativeLayout sevenDayLayout;
	private RelativeLayout allLayout;

	private AlertDialog dialog;
	private DeleteThread deleteThread;
	private ArrayList<String> dateList = new ArrayList<String>();

	/**
	 * Returns the text form of a list of yyyy-MM-dd dates to keep, newest first. Today is always
	 * in it; for 3 or 7 the calendar steps back one day at a time, so 3 gives today and the two
	 * days before it, and any other value gives today alone.
	 */
	private String buildDateList(int day){
		dateList.clear();
		Date date = new Date();
		GregorianCalendar calendar = new GregorianCalendar();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		calendar.setTime(date);
		dateList.add(sdf.format(calendar.getTime()));
		if(day == 3 || day == 7){
			for(int i = 0; i < day-1; i++){
				calendar.add(Calendar.DATE,-1);
				dateList.add(sdf.format(calendar.getTime()));
			}
		}
		return dateList.toString();
	}
	
	private void initView() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);

		sizeText = (TextView) findViewById(R.id.tv_message_size);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
		threeDayLayout = (RelativeLayout) findViewById(R.id.rl_three_day);
		sevenDayLayout = (RelativeLayout) findViewById(R.id.rl_seven_day);
		allLayout = (RelativeLayout) findViewById(R.id.rl_all);

		threeDayLayout.setOnClickListener(this);
		sevenDayLayout.setOnClickListener(this);
		allLayout.setOnClickListener(this);

		long msgSize = CloudConfig.getMsgStorage().getMsgCount2();
		String sizeStr = String.valueOf(msgSize);
		sizeText.setText(sizeStr);
		
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so it runs on the UI looper and
	 * DeleteThread can reach the views through it. 5000 ends a clear; 5001 only refreshes the
	 * count.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5000:
				CloudEvent ce = new CloudEvent(25);
				EventBus.getDefault().post(ce);
				long msgSize = CloudConfig.getMsgStorage().getMsgCount2();
				String sizeStr = String.valueOf(msgSize);
				sizeText.setText(sizeStr);
                sizeText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
				break;
			case 5001:
				long msgSize2 = CloudConfig.getMsgStorage().getMsgCount2();
				String sizeStr2 = String.valueOf(msgSize2);
				sizeText.setText(sizeStr2);
				break;
			}
		}
	};
	
	@Subscribe(threadMode = ThreadMode.MAIN) public void EventOnCloudSocketEvent(CloudEvent ev) {
		if (ev != null) {
			switch (ev.getType()) {
			case 10:
				// Schedules a count-only refresh two seconds later; progress and visibility are
				// left as they are.
				handler.sendEmptyMessageDelayed(5001, 2000);
				break;
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.rl_three_day:
			showClearDialog(3);
			break;
		case R.id.rl_seven_day:
            showClearDialog(7);
			break;
		case R.id.rl_all:
            showClearDialog(-1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_manage);
		initView();
		
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		}

		return true;
	}

	/**
	 * Only 3, 7 and -1 get a dialog; any other value returns before anything is shown or deleted.
	 */
	private void showClearDialog(final int day) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_DARK);
		builder.setTitle(R.string.tips);
		if(day == 3){
			builder.setMessage(R.string.clear_threeday_confirm);
		} else if(day == 7){
			builder.setMessage(R.string.clear_sevenday_confirm);
		} else if(day == -1){
			builder.setMessage(R.string.clear_all_confirm);
		} else {
			return;
		}
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sizeText.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
						CloudConfig.getMsgStorage().deleteMsgOlderThan(day);
						CloudConfig.getMsgStorage().deleteDateFlags(day);
						if(day == -1){
							CloudUtil.getInstance().msgDelete("", true, new long[0], 0L, 0L);
						} else if(day == 3 || day == 7) {
							// Start of the current day (local midnight), in seconds
							long delDate = DateUtils.startOfToday() / 1000L;
							// The cutoff is local midnight minus day times 86400 seconds, so 7
							// gives the midnight seven days before today; -1 passes true and a
							// zero cutoff instead.
							CloudUtil.getInstance().msgDelete("", false, new long[0], 0L, delDate - (long)day * 86400);
						}
						deleteThread = new DeleteThread(day);
						deleteThread.start();
					}
				});

		builder.setNeutralButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
		dialog = builder.create();
		dialog.show();
	}
	
	private class DeleteThread extends Thread {
		private int clearDays;
		
		public DeleteThread(int day) {
			clearDays = day;
		}

		@Override
		public void run() {
			try {
				clearMessages(AppSettings.alarmDir, clearDays);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posted outside the try so the progress bar is hidden and the count refreshed even
			// when clearMessages throws.
			handler.sendEmptyMessageDelayed(5000, 1000);
		}
	}
	
	/**
	 * Uses the same day codes as the dialog: 3 or 7 keep the dated folders from buildDateList, -1
	 * removes everything, and other values do nothing.
	 */
	private void clearMessages(String dirPath, int clearDays) throws Exception {
		File dir = new File(dirPath);
		if(clearDays == 3 || clearDays == 7){
			deleteDirectory(dir, buildDateList(clearDays));
		}else if(clearDays == -1){
			deleteDirectory(dir, null);
		}
	}
	
	// Sub-directories whose names appear in filterList are kept
	private void deleteDirectory(File dir, String filterList) throws Exception {
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		// Kept folders are matched with String.contains against the list's text, so a name counts
		// when it appears anywhere in that string. Loose files at this level are deleted either
		// way.
		if(filterList != null){
			for (File file : dir.listFiles()) {
				if (file.isFile() == true) {
					file.delete();
				} else {
					if (file.isDirectory()) {
						if(!filterList.contains(file.getName()))
						{
							Log.d(TAG, "filter delete dir:" + file.getName());
							// A dropped folder is removed completely; the filter applies only at
							// this level.
							deleteDirectory(file, null);
						}
					}
				}
			}
			// File.delete fails on a non-empty directory, so the root survives while a kept folder
			// remains in it.
			dir.delete();
		} else {
			for (File file : dir.listFiles()) {
				if (file.isFile() == true) {
					file.delete();
				} else {
					if (file.isDirectory()) {
						Log.d(TAG, "delete dir:" + file.getName());
						deleteDirectory(file, null);
					}
				}
			}
			// Children go first so this call can remove the emptied directory itself, the alarm
			// root included.
			dir.delete();
		}
	}
}
