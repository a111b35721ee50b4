/*
 * Shows the bond-device screen with an animated loading image and sends its buttons on to the next
 * configuration step. onCreate registers with EventBus, then initsel sets mDeviceType before
 * initView wires the views, so every click sees that value. The start button opens
 * ConfigAPActivity0 or MakeQrCodeActivity depending on mDeviceType. The onlyipc link always opens
 * MakeQrCodeActivity in IPC AP mode with the incoming macaddr. Cloud events 14 and 22 close the
 * screen.
 */
package com.privaria.camera.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.camera.R;
import com.privaria.cloud.CloudEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BondDeviceActivity extends Activity implements OnClickListener {
	private TextView mStatus;
	private TextView mHint;
	private TextView mNext;
	private int mDeviceType = 0;
	private ImageView mBack;
	private TextView mIpc;
	private ImageView mLoadingGifImage;

	private TextView title;
	private TextView tip;

	/**
	 * Sets mDeviceType to 6 whatever device_type extra started the screen, so the start button
	 * takes the case 6 branch.
	 */
	private void initsel() {
		mDeviceType = 6;
	}

	private void initView() {

		mStatus = (TextView) findViewById(R.id.statustxt);
		mHint = (TextView) findViewById(R.id.hintbar);
		mNext = (TextView) findViewById(R.id.start_btn);
		mNext.setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.back);
		mBack.setOnClickListener(this);
		mIpc = (TextView) findViewById(R.id.onlyipc);
		mIpc.setOnClickListener(this);
		// The cast that starts the animation needs R.drawable.loading_progress to be an
		// AnimationDrawable.
		mLoadingGifImage = (ImageView) findViewById(R.id.loadinggifimage);
		title = (TextView) findViewById(R.id.title);
		tip = (TextView) findViewById(R.id.tip);


		mLoadingGifImage.setImageResource(R.drawable.loading_progress);
		title.setText(getString(R.string.hexgate49));
		tip.setText(getString(R.string.ipcactive));
		
		{
			mIpc.setVisibility(View.VISIBLE);
			mNext.setText(R.string.add);
			mStatus.setVisibility(View.VISIBLE);
			mHint.setVisibility(View.VISIBLE);

			((AnimationDrawable)mLoadingGifImage.getDrawable()).start();
		}

	}


	/**
	 * Runs on the main thread. Type 14 and type 22 (posted by ConfigAPTipsActivity when it closes)
	 * both finish this screen; other types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void EventOnCloudSocketEvent(CloudEvent event) {
		if (event != null) {
			switch (event.getType()) {
			case 14:
				finish();
				break;

			case 22:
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
		case R.id.start_btn:
			Intent intent = null;

			// Worked case: with mDeviceType 6 the intent targets MakeQrCodeActivity without an
			// isipcapconfig extra, while case 0 would open ConfigAPActivity0 instead.
			switch (mDeviceType) {
			case 0:
				intent = new Intent(this, ConfigAPActivity0.class);
				break;
			case 1:
				intent = new Intent(this, MakeQrCodeActivity.class);
				intent.putExtra("isipcapconfig", false);
				break;

			case 2:
				intent = new Intent(this, MakeQrCodeActivity.class);
				break;
			case 3:
				intent = new Intent(this, MakeQrCodeActivity.class);
				break;
			case 4:
				intent = new Intent(this, MakeQrCodeActivity.class);
				break;
			case 6:
				intent = new Intent(this, MakeQrCodeActivity.class);
				break;

			default:
				break;
			}
			// device_type is attached to whichever intent the switch above chose.
			intent.putExtra("device_type", mDeviceType);
			startActivity(intent);

			break;

		case R.id.back:
			finish();
			break;
		case R.id.onlyipc:
			// Forwards the macaddr extra this screen was started with and sets isipcapconfig true,
			// unlike case 1 of the start button, which sets it false.
			Intent qr = new Intent(this, MakeQrCodeActivity.class);
			qr.putExtra("macaddr", getIntent().getStringExtra("macaddr"));
			qr.putExtra("isipcapconfig", true);
			qr.putExtra("device_type", mDeviceType);
			startActivity(qr);

			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonddivec_activity);
		// Registration comes before any event can finish the screen; onDestroy unregisters to
		// match.
		EventBus.getDefault().register(this);
		initsel();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
