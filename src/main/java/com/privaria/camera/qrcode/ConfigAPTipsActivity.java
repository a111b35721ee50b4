/*
 * Shows an animated AP configuration tip. When the user leaves by back, next or close, it posts
 * CloudEvent 22 and then finishes. The configuration screens that subscribe to event 22 finish on
 * it, so leaving this screen closes them too. It does not register with EventBus itself; it only
 * posts.
 */
package com.privaria.camera.qrcode;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.R;
import com.privaria.cloud.CloudEvent;

import org.greenrobot.eventbus.EventBus;

public class ConfigAPTipsActivity extends Activity {

	private ImageView backgroundImage;
	private TextView nextButton;
	private TextView title;
	private ImageView close;

	@Override
	public void onBackPressed() {
		// Posted before finish, so the subscribed screens close together with this one.
		EventBus.getDefault().post(new CloudEvent(22));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config_aptips);
		setTitle(R.string.config_ap);

		// The cast that starts the animation below needs this image's drawable to be an
		// AnimationDrawable.
		backgroundImage = (ImageView) findViewById(R.id.up_back_image);
		nextButton = (TextView) findViewById(R.id.button_next);
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new CloudEvent(22));
				finish();
			}
		});
		((AnimationDrawable) backgroundImage.getDrawable()).start();
		title = (TextView) findViewById(R.id.title);
		title.setText(R.string.config_ap);
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				EventBus.getDefault().post(new CloudEvent(22));
				finish();
			}
		});
		
	}
}
