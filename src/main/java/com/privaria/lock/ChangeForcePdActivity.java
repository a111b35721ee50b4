/*
 * Lets the user set a new six-digit forced password for a device through the cloud service and
 * reports the result. onCreate wires the views and listeners, registers the activity on the
 * default EventBus, reads the user id from default preferences and starts a loop in wakeupHandler
 * that sends a cloud wakeup for the device, first after 100 ms and then every 20 seconds.
 * submitPassword checks the input locally, rejects passwords already held in FingerprintActivity's
 * lists, sets isSubmitting and calls setForcePd. The reply comes back as a CloudEvent of type 6
 * tagged "su-forcepwd". EventOnCloudSocketEvent clears isSubmitting and shows one dialog per
 * result code. onPause stops the wakeup loop and onResume restarts it.
 */
package com.privaria.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrolix.lock.R;
import com.privaria.BaseActivity;
import com.privaria.VLockApplication;
import com.privaria.camera.SettingActivity;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.PasswordUtils;
import com.privaria.widget.dialogs.AlertHelper;
import com.privaria.widget.dialogs.CustomAlertBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChangeForcePdActivity extends BaseActivity {

    private ImageView backButton;
    private TextView submitText;
    private Button submitButton;
    private LinearLayout oldPasswordLayout;
    private EditText oldPasswordEdit;
    private ImageView oldEyeIcon;
    private boolean oldPasswordVisible;
    private EditText newPasswordEdit;
    private ImageView newEyeIcon;
    private boolean newPasswordVisible;
    private EditText confirmPasswordEdit;
    private ImageView confirmEyeIcon;
    private boolean confirmPasswordVisible = false;
    /**
     * Read from the "deviceid" intent extra; it is the target of setForcePd, factoryReset and
     * every wakeup.
     */
    private String deviceId;
    private String devicePlatform;
    private TextView factoryResetText;
    private TextView tipText;
    private TextView hintText;
    /**
     * Read from the "userid" key in default shared preferences, or an empty string when absent,
     * and sent with each wakeup.
     */
    private String userId;
    /**
     * Blocks repeat submissions. It is set just before setForcePd and cleared only when a
     * "su-forcepwd" reply is handled, so without a reply later taps are ignored.
     */
    private boolean isSubmitting = false;

    /**
     * Runs on the main thread because of ThreadMode.MAIN, so dialogs can be built directly here.
     * It receives every CloudEvent posted while the activity is registered, and the checks below
     * filter them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent evt) {

        // Null events and events of any type other than 6 are dropped.
        if (evt == null || evt.getType() != 6) {
            return;
        }

        JSONObject jso = evt.getJso();
        String msgTag = "";

        // optString yields an empty string when "msg" is missing, so such a reply never matches
        // the tag.
        String retStr = jso.optString("msg");
        String peer = jso.optString("peer");
        msgTag = "su-forcepwd";


        if (retStr.equals(msgTag)) {
            int ret = jso.optInt("result");
            // Cleared before any dialog is shown, so the user can submit again after a failure
            // reply.
            isSubmitting = false;
            switch (ret) {
                // Result 0 is success: OK dismisses the dialog and closes this activity.
                case 0:
                    // set password ok
                    AlertDialog alertDialog = new AlertDialog.Builder(this, 2)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.Password_setup_is_successful))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }).create();

                    alertDialog.show();
                    break;
                // Codes 1, 2, 3 and the default branch clear all three password fields when OK is
                // pressed, so the user must enter them again.
                case 1:
                    // failed, the password existed
                    AlertDialog alertDialog1 = new AlertDialog.Builder(this, 2)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.add_password_failed_exist))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    newPasswordEdit.setText("");
                                    oldPasswordEdit.setText("");
                                    confirmPasswordEdit.setText("");
                                }
                            }).create();

                    alertDialog1.show();
                    break;
                case 2:
                    // failed, HW_PD_CTRL_SET_PD_AMOUNT_LIMIT
                    AlertDialog alertDialog2 = new AlertDialog.Builder(this, 2)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.HW_PD_CTRL_SET_PD_AMOUNT_LIMIT))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    newPasswordEdit.setText("");
                                    oldPasswordEdit.setText("");
                                    confirmPasswordEdit.setText("");
                                }
                            }).create();

                    alertDialog2.show();
                    break;
                case 3:
                    // failed, HW_PD_CTRL_SET_PD_LIMIT
                    AlertDialog alertDialog3 = new AlertDialog.Builder(this, 2)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.HW_PD_CTRL_SET_PD_LIMITINT))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    newPasswordEdit.setText("");
                                    oldPasswordEdit.setText("");
                                    confirmPasswordEdit.setText("");
                                }
                            }).create();

                    alertDialog3.show();
                    break;
                // Result 6 reports a password that is too long; unlike the other failures, it
                // leaves the typed fields as they are.
                case 6:
                    AlertDialog alert = new AlertDialog.Builder(this, 2)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.pwd_too_long))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();

                    alert.show();
                    break;

                // Any unlisted code is formatted into the edit_device_faile string. For example,
                // result 9 shows that message with 9 filled in.
                default:
                    AlertDialog alertDialog4 = new AlertDialog.Builder(this, 2)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.edit_device_faile, ret))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    newPasswordEdit.setText("");
                                    oldPasswordEdit.setText("");
                                    confirmPasswordEdit.setText("");
                                }
                            }).create();

                    alertDialog4.show();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or those lookups return null.
        setContentView(R.layout.activity_change_forcepd);

        deviceId = getIntent().getStringExtra("deviceid");
        devicePlatform = getIntent().getStringExtra("deviceplat");

        oldPasswordEdit = (EditText) findViewById(R.id.old_password);
        oldPasswordLayout = (LinearLayout) findViewById(R.id.old_password_layout);
        // The old-password row is hidden, and the request in submitPassword sends an empty string
        // as the old password.
        oldPasswordLayout.setVisibility(View.GONE);


        newPasswordEdit = (EditText) findViewById(R.id.et_new_password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_confirm_password);
        submitText = (TextView) findViewById(R.id.submit_text);
        submitButton = (Button) findViewById(R.id.btn_submit);

        backButton = (ImageView) findViewById(R.id.back_button);
        tipText = (TextView) findViewById(R.id.tip_text);
        hintText = (TextView) findViewById(R.id.tv_hint);

        TextView nextTime = (TextView) findViewById(R.id.tv_disclaimer);
        factoryResetText = (TextView) findViewById(R.id.tv_factory_reset);
        // Asks for confirmation before a factory reset. OK calls factoryReset for deviceId, Cancel
        // does nothing, and a tap outside dismisses the dialog.
        factoryResetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomAlertBuilder builder = new CustomAlertBuilder(ChangeForcePdActivity.this);
                builder.setTitle(R.string.factory_setting);
                builder.setMessage(R.string.reset_info);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CloudUtil.getInstance().factoryReset(deviceId);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
        oldEyeIcon = (ImageView) findViewById(R.id.eye_icon);
        newEyeIcon = (ImageView) findViewById(R.id.new_eye_icon);
        confirmEyeIcon = (ImageView) findViewById(R.id.confirm_eye_icon);

        // Each eye icon passes its own index to togglePasswordVisibility: 0 for the old field, 1
        // for the new field and 2 for the confirm field.
        oldEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility(0); // 0 表示旧密码
            }
        });

        newEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility(1); // 1 表示新密码
            }
        });

        confirmEyeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePasswordVisibility(2); // 2 表示确认密码
            }
        });


        // The text link and the button both go through submitPassword, so both share the
        // isSubmitting guard.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeForcePdActivity.this.finish();
            }
        });
        // Stays registered until onDestroy rather than onPause, so a reply that arrives while the
        // activity is paused is still handled.
        EventBus.getDefault().register(this);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        userId = pref.getString("userid", "");

        // The message has what = 1, which is the only value the handler reads. The delay makes the
        // first wakeup go out about 100 ms after creation.
        Message message = wakeupHandler.obtainMessage(1, 1, 0);
        wakeupHandler.sendMessageDelayed(message, 100);



            // Always shows the forced-password tip and hides the extra hint.
            tipText.setText(getString(R.string.change_force_pd_tip));
            hintText.setVisibility(View.GONE);


        // Adds this instance to the shared list SettingActivity.openActivities.
        SettingActivity.openActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops further CloudEvents from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending what = 1 message halts the wakeup loop while the screen is not in
        // front.
        wakeupHandler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loop only when no wakeup is queued. On the first resume after onCreate, the
        // 100 ms message is still pending, so nothing extra is added. After a pause, the next
        // wakeup comes 20 s later rather than at once.
        if (!wakeupHandler.hasMessages(1)) {
            wakeupHandler.sendEmptyMessageDelayed(1, 20000);
        }
    }
    /**
     * Flips the visibility flag of the chosen field. Visible uses HideReturnsTransformationMethod,
     * which shows plain text, and hidden uses PasswordTransformationMethod. The setSelection call
     * puts the cursor back at the end after the swap. Any index outside 0 to 2 changes nothing.
     */
    private void togglePasswordVisibility(int type) {
        switch (type) {
            case 0: // 旧密码
                oldPasswordVisible = !oldPasswordVisible;
                if (oldPasswordVisible) {
                    oldEyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_xianshi));
                    oldPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    oldPasswordEdit.setSelection(oldPasswordEdit.getText().toString().length());
                } else {
                    oldEyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_yincang));
                    oldPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPasswordEdit.setSelection(oldPasswordEdit.getText().toString().length());
                }
                break;
            case 1: // 新密码
                newPasswordVisible = !newPasswordVisible;
                if (newPasswordVisible) {
                    newEyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_xianshi));
                    newPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    newPasswordEdit.setSelection(newPasswordEdit.getText().toString().length());
                } else {
                    newEyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_yincang));
                    newPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    newPasswordEdit.setSelection(newPasswordEdit.getText().toString().length());
                }
                break;
            case 2: // 确认密码
                confirmPasswordVisible = !confirmPasswordVisible;
                if (confirmPasswordVisible) {
                    confirmEyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_xianshi));
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
                } else {
                    confirmEyeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_yincang));
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
                }
                break;
        }
    }


    private void submitPassword() {
        // While a request is pending, taps are ignored with no feedback.
        if (isSubmitting) {
            return;
        }

        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        // Checks run in a fixed order: empty new password, empty confirmation, format, match, then
        // duplicates. For example, "12345" with confirmation "99999" shows the format error, not
        // the mismatch, because the length check comes first.
        if (TextUtils.isEmpty(newPassword)) {
            VLockApplication.showToast(R.string.new_password_is_null);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            VLockApplication.showToast(R.string.resetlock_alert_notical2);
        } else if(newPassword.length()==6&& PasswordUtils.isValidPassword(newPassword))
        {
            if (!newPassword.equals(confirmPassword)) {
                VLockApplication.showToast(R.string.two_password_inconsistencv);
            } else {
                // Each entry in normalPwds is split on underscores, and its seventh field (index
                // 6) is compared with the new password. A match shows an alert and returns before
                // isSubmitting is set, so the user can try again straight away.
                if(FingerprintActivity.normalPwds != null && FingerprintActivity.normalPwds.size() > 0)
                {
                    for (int i = 0; i < FingerprintActivity.normalPwds.size(); i++) {
                        if(newPassword.equals(FingerprintActivity.normalPwds.get(i).split("_")[6]))
                        {
                            AlertHelper.showAlert(this,getString(R.string.Password_existed),false);
                            return;
                        }
                    }
                }
                // The one-time password is checked the same way, on index 6 of its
                // underscore-separated fields, but only when it is non-empty.
                if(!TextUtils.isEmpty(FingerprintActivity.oneTimePwd))
                {
                    if(newPassword.equals(FingerprintActivity.oneTimePwd.split("_")[6]))
                    {
                        AlertHelper.showAlert(this,getString(R.string.one_time_Password_existed),false);
                        return;
                    }
                }

                // Set before the request goes out, so further taps are ignored until the reply
                // handler clears it.
                isSubmitting = true;

                // The old password is sent as an empty string. The new value is read again from
                // the field and equals newPassword at this point.
                CloudUtil.getInstance().setForcePd(deviceId, "", newPasswordEdit.getText().toString());

            }
        }else {
            // Reached when the length is not exactly 6 or PasswordUtils.isValidPassword rejects
            // the text, even if both fields match.
            VLockApplication.showToast(R.string.pasword_format_error);
        }


    }

    /**
     * Created on the main thread with the default constructor, so messages run on the main looper.
     * This handler drives the repeating wakeup loop that onPause and onResume stop and restart.
     */
    private Handler wakeupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Removing queued what = 1 messages first keeps a single wakeup pending. Then
                    // the wakeup is sent with deviceId, userId, 30 and the platform, and the next
                    // one is scheduled 20000 ms later.
                    removeMessages(1);
                    CloudUtil.getInstance().wakeup(deviceId, userId, 30,devicePlatform);
                    sendMessageDelayed(obtainMessage(1), 20000);
                    break;
            }
        }
    };

}
