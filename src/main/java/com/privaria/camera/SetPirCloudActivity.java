/*
 * Lets the user pick a motion clip length from a single-choice list and toggle cloud upload for
 * one device. Starting values come from the intent; list clicks and the switch only update
 * clipIndex and enableCloud, and onBackPressed sends both to the cloud with the index mapped
 * through durations. The activity also keeps itself in SettingActivity.openActivities while alive
 * and records interaction times there.
 */
package com.privaria.camera;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.privaria.BaseActivity;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudUtil;

public class SetPirCloudActivity extends BaseActivity implements View.OnClickListener
{
	
	private ImageView backButton;
	private TextView titleText;
	private ArrayAdapter<String> adapter;
	
	private CloudDeviceInfo deviceInfo;
	
	private SwitchButton cloudSwitch;
	
	private boolean enableCloud;
	
	private void initView()
	{
		backButton = (ImageView) findViewById(R.id.setting_back_button);
		titleText = (TextView) findViewById(R.id.title_text);
		TextView setting = (TextView) findViewById(R.id.setting_button);
		this.backButton.setOnClickListener(this);

		this.titleText.setOnClickListener(this);
		
		ListView lvClip = (ListView) findViewById(android.R.id.list);
		lvClip.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		lvClip.setClipToPadding(false);
		lvClip.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Items come from one resource string split on "|", and their order must match durations
		// so a list position can index into it.
		String[] items = getResources().getString(R.string.pir_motion_clip).split("\\|");
		adapter = new ArrayAdapter<String>(this, R.layout.abs__simple_list_item_single_choice, items);
		lvClip.setAdapter(adapter);
		
		lvClip.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				clipIndex = position;
			}
		});
		lvClip.setItemChecked(clipIndex, true);
		
		
		cloudSwitch = (SwitchButton) findViewById(R.id.sw_pir_cloud);
		cloudSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked)
			{
				enableCloud = isChecked;
			}
		});
		cloudSwitch.setChecked(enableCloud);
		
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Settings are sent only from here; for example clipIndex 3 sends a duration of 20
		// together with the switch state.
		CloudUtil.getInstance().setAlarmDuration(deviceInfo.getDeviceid(), durations[clipIndex], enableCloud);
	}
	
	/**
	 * One value per list item, so clipIndex must stay within 0 to 4.
	 */
	private int[] durations = new int[]{0, 10, 15, 20, 30};
	private int clipIndex;
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.setting_back_button:
			onBackPressed();
			break;
			
		case R.id.setting_button:
			break;
			
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		SettingActivity.openActivities.add(this);
		setContentView(R.layout.activity_setting_pircloud);
		Intent ins = getIntent();
		deviceInfo = (CloudDeviceInfo) ins.getSerializableExtra("device");
		clipIndex = ins.getIntExtra("pirclipindex", 0);
		// Cloud upload defaults to on when the extra is absent; clipIndex defaults to 0, the first
		// item.
		enableCloud = ins.getBooleanExtra("enablecloud", true);
		
		initView();
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		for (int i = 0; i < SettingActivity.openActivities.size(); i++)
		{
			if (SettingActivity.openActivities.get(i) == this)
			{
				// Decrements i after removal so the element shifted into this slot is also
				// checked, removing every reference to this activity.
				SettingActivity.openActivities.remove(i--);
			}
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Finishing on pause ends the screen whenever it leaves the foreground; that path does not
		// go through onBackPressed.
		finish();
	}
	

	@Override
	public void onUserInteraction()
	{
		super.onUserInteraction();
		SettingActivity.lastInteractTime = System.currentTimeMillis();
		Log.d("VEyes_SetPirCloudActivity", "## onUserInteraction, sLastInteract >> " + SettingActivity.lastInteractTime);
	}
	
}
