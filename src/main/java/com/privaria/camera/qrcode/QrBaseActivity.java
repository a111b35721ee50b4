/*
 * Abstract base for QR-flow screens that wires a shared header: back closes the screen, an
 * optional next button calls onNextClick, and the title comes from titleResId. The views are
 * looked up in onResume, so a subclass must set its content view before then, and the layout must
 * contain back and title.
 */
package com.privaria.camera.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.BaseActivity;

public abstract class QrBaseActivity extends BaseActivity {
	private android.widget.ImageView backButton;
	public android.widget.TextView nextButton;
	public android.widget.TextView titleView;
	/**
	 * Stored by setTitle and shown at the next onResume. For example, setTitle called in onCreate
	 * appears when the screen first resumes.
	 */
	private int titleResId = R.string.scan_qr_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		backButton = (ImageView) findViewById(R.id.back);
		nextButton = (TextView) findViewById(R.id.next);
		titleView = (TextView) findViewById(R.id.title);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The next button is optional; without it onNextClick is never called.
		if (nextButton != null) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onNextClick();
				}
			});
		}

		// Runs on every resume, so a title changed with setTitle while paused shows on return.
		titleView.setText(getResources().getString(titleResId));
	}

	@Override
	public void setTitle(int resId) {
		titleResId = resId;
	}

	public abstract void onNextClick();
}
