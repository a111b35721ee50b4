/*
 * Shows the device types that can be added in a grid and opens BondDeviceActivity for the one
 * tapped, passing its grid position as device_type. DeviceAdapter fills two parallel lists of
 * string and drawable resource ids with one entry each, so the grid shows a single item at
 * position 0. The back button finishes the screen, and so does cloud event 14. Unlike the
 * configuration screens, it ignores event 22, so it stays open when ConfigAPTipsActivity posts
 * that event.
 */
package com.privaria.camera.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.R;
import com.privaria.cloud.CloudEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseDeviceActivity extends Activity implements OnClickListener, OnItemClickListener {
	private ImageView mBack;
	private GridView mGridView;
	/**
	 * Parallel lists: index i in sNamesResIds and index i in sDrawableResIds describe the same
	 * grid item.
	 */
	private List<Integer> sNamesResIds = new ArrayList<>();
	private List<Integer> sDrawableResIds = new ArrayList<>();

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (event != null) {
			switch (event.getType()) {
			case 14:
				finish();
				break;

			default:
				break;

			}
		}

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_device);
		initViews();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BondDeviceActivity.class);
		intent.putExtra("device_type", position);
		 startActivity(intent);
	}

	private void initViews() {
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(new DeviceAdapter());
	}

	class DeviceAdapter extends BaseAdapter {

		/**
		 * Appends to the activity's lists, so each construction adds another entry; initViews
		 * builds only one adapter.
		 */
		public DeviceAdapter() {

			sNamesResIds.add(R.string.hexgamera);
		
			sDrawableResIds.add(R.drawable.hexgamera);

		}

		@Override
		public int getCount() {
			return sNamesResIds.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not a resource id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DeviceViewHolder holder;
			// Inflates a new item view only when no recycled view is given; otherwise it reuses
			// the holder stored in the view's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(ChooseDeviceActivity.this).inflate(R.layout.device_list_item, null);
				holder = new DeviceViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (DeviceViewHolder) convertView.getTag();
			}

			holder.mName.setText(sNamesResIds.get(position));
			holder.mIcon.setImageResource(sDrawableResIds.get(position));
			return convertView;
		}
	}

	class DeviceViewHolder {
		private TextView mName;
		private ImageView mIcon;

		public DeviceViewHolder(View view) {
			mName = (TextView) view.findViewById(R.id.name);
			mIcon = (ImageView) view.findViewById(R.id.icon);
		}
	}
}
