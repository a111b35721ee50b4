/*
 * Edits a device's nickname and returns the device id to the caller. The id comes from the
 * launching intent, the field is prefilled from the signed-in user's name, and a save sends the
 * trimmed text to the cloud; a CloudEvent of type 18 then shows a toast and goes back, which sets
 * the result.
 */
package com.privaria.camera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.privaria.BaseActivity;
import com.privaria.VLockApplication;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.PasswordUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetNickActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backButton;
	private TextView saveButton;
	private EditText nickEdit;

	/**
	 * Called from onBackPressed before the activity finishes, so RESULT_OK with the device id
	 * reaches the caller both on the back button and after a successful save.
	 */
	private void sendResult() {
		Intent intent = new Intent();
		intent.putExtra("deviceid", deviceId);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void onBackPressed() {
		sendResult();
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private String deviceId;

	private void initView() {

		saveButton = (TextView) findViewById(R.id.save_nick_button);
		saveButton.setOnClickListener(this);

		nickEdit = (EditText) findViewById(R.id.edt_nick);

		if (CloudConfig.curUser().isSocialLogin())
		{
			CloudConfig.LoginUser lu = CloudConfig.curUser();
			String hintNick = "";
			// For an "EM:" account whose nickname is an email, only the part before "@" is used,
			// plus the hint suffix. If indexOf finds no "@", substring(0, -1) throws and the whole
			// nickname is kept.
			if (lu.unionid.startsWith("EM:") && PasswordUtils.isValidEmail(lu.nickname))
			{
				try {
					hintNick = lu.nickname.substring(0, lu.nickname.indexOf("@"));
				} catch (StringIndexOutOfBoundsException ex)
				{
					ex.printStackTrace();
					hintNick = lu.nickname;
				}
				hintNick += getString(R.string.nickname_hint_suffix);
			}
			else
			{
				hintNick = lu.nickname + getString(R.string.nickname_hint_suffix);
			}
			nickEdit.setText(hintNick);
			nickEdit.setSelection(hintNick.length());
		}
		else
		{
			nickEdit.setText("");
		}
		
		backButton = (ImageView) findViewById(R.id.iv_nick_back);
		backButton.setOnClickListener(this);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN) public void EventOnCloudSocketEvent(CloudEvent ev) {
		if (ev != null) {
			switch (ev.getType()) {
			case 18:
				VLockApplication.showToast(R.string.setting_completed);
				onBackPressed();
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_nick_back:
			onBackPressed();
			break;
		case R.id.save_nick_button:
			String s = nickEdit.getText().toString().trim();
			if (s.isEmpty())
			{
				VLockApplication.toast.showResource(R.string.register_nn_empty);
			}
			else
			{
				// Length is checked after trimming, so 20 characters is the longest accepted
				// nickname; the screen stays open until event 18 arrives.
				if (s.length() > 20)
					VLockApplication.toast.showResource(R.string.register_nn_error);
				else
				{
					VLockApplication.showToast(R.string.publish_uploading);
					CloudUtil.getInstance().deviceNickSet(deviceId, s);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_nick);

		EventBus.getDefault().register(this);

		// Read before initView so the id is set before any click can save.
		deviceId = getIntent().getStringExtra("deviceid");
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}
