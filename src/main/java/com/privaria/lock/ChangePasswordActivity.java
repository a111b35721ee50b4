/*
 * Lets the user set or change a lock's six-character password through the cloud service and
 * reports the lock's answer in a dialog. onCreate reads the device and mode from the intent, wires
 * the buttons, registers for cloud events and starts a wakeup loop that pings the device every 20
 * seconds while the screen is in the foreground. submit validates the fields, checks the new
 * password against stored normal and one-time passwords, sends pwdupdate and arms a 10 second
 * timeout. The matching "su-lockpwd" event cancels that timeout and picks a dialog by result code.
 * The submitting flag, shared by submit, the event handler and the timeout, blocks a second
 * request while one is pending.
 */
package com.privaria.lock;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPassword;
    private LinearLayout oldPasswordLayout;
    private EditText newPassword;
    private EditText confirmPassword;
    private TextView submitLabel;
    private TextView submitButton;
    private ImageView backButton;
    private TextView tipText;
    private TextView hintText;
    private TextView resetText;
    private String deviceId;
    private String devicePlatform;
    /**
     * Current show/hide state of each password field, flipped by togglePasswordVisibility; all
     * three start false, meaning masked.
     */
    private boolean oldVisible;
    private boolean newVisible;
    private boolean confirmVisible = false;
    /**
     * True when opened with the "first" extra: the old password row is hidden, validation uses an
     * empty old password, and pwdupdate gets the extra argument 1.
     */
    private boolean isFirst = false;
    /**
     * Set when a request is sent and cleared by the su-lockpwd answer or by timeout message 2;
     * while it is set, submit only shows a toast.
     */
    private boolean submitting = false;
    private ImageView toggleOldIcon;
    private ImageView toggleNewIcon;
    private ImageView toggleConfirmIcon;
    private String userId;
    /**
     * Read from the "active" extra and only logged by askActiveMode.
     */
    private boolean allowActive = false;

    /**
     * Runs on the main thread, so it can touch views and the handler directly; only type 6 events
     * whose msg is "su-lockpwd" are acted on, everything else is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        if (event == null) {
            return;
        }
        if (event.getType() == 6) {
            JSONObject jso = event.getJso();
            String msg = jso.optString("msg");
            jso.optString("peer");
            if (msg.equals("su-lockpwd")) {
                // optInt yields 0 when "result" is missing or not numeric, which takes the success
                // branch below.
                int result = jso.optInt("result");
                // A reply arrived, so submit is unlocked and the pending timeout is cancelled,
                // keeping message 2 from firing for a request already answered.
                submitting = false;
                wakeupHandler.removeMessages(2);
                // Result 0 shows the success dialog; askActiveMode returns -1, so its OK button
                // always closes the activity.
                if(result == 0) {
                    String tip = getString(R.string.change_pd_success);
                    // Every result dialog is non-cancelable, so its OK button is the only way to
                    // dismiss it and run the follow-up step.
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(tip)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    if (askActiveMode() != 0) {
                                        ChangePasswordActivity.this.finish();
                                    }
                                }
                            }).create().show();
                }else if(result == 1){
                    // Result 1 picks its text by isFirst; OK clears all three fields and closes
                    // the activity only in first-setup mode, so a normal change can be retried.
                    String tip = isFirst ? getString(R.string.fretcode_psd_err_code_1_other) : getString(R.string.fretcode_psd_err_code_1) ;
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(tip)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();

                                    newPassword.setText("");
                                    oldPassword.setText("");
                                    confirmPassword.setText("");

                                    if (isFirst) {
                                        if (askActiveMode() != 0) {
                                            ChangePasswordActivity.this.finish();
                                        }
                                    }
                                }
                            }).create().show();
                }else if(result == 2){
                    // Result 2: OK clears the fields and keeps the screen open for another try.
                    String tip = getString(R.string.open_lock_ret1);
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(tip)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    newPassword.setText("");
                                    oldPassword.setText("");
                                    confirmPassword.setText("");
                                }
                            }).create().show();
                }else if(result == 3){
                    // Result 3: OK clears the fields and closes the activity.
                    String tip = getString(R.string.lock_set_normal_pw_notice_11);
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(tip)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();

                                    newPassword.setText("");
                                    oldPassword.setText("");
                                    confirmPassword.setText("");

                                    if (askActiveMode() != 0) {
                                        ChangePasswordActivity.this.finish();
                                    }
                                }
                            }).create().show();
                }else if(result == 6){
                    // Result 6: OK only dismisses the dialog, keeping what was typed.
                    String tip = getString(R.string.open_lock_ret6);
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(tip)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                }else{
                    // Any other code, negative ones included, is inserted into the format string,
                    // e.g. a result of 9 becomes its argument; OK clears the fields and stays.
                    String tip = getString(R.string.fretcode_err_code_x, result);
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(tip)
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();

                                    newPassword.setText("");
                                    oldPassword.setText("");
                                    confirmPassword.setText("");
                                }
                            }).create().show();
                }

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // deviceid and deviceplat address the device in every cloud call; first and active default
        // to false when absent.
        deviceId = getIntent().getStringExtra("deviceid");
        devicePlatform = getIntent().getStringExtra("deviceplat");
        isFirst = getIntent().getBooleanExtra("first", false);
        allowActive = getIntent().getBooleanExtra("active", false);
        oldPassword = findViewById(R.id.id_old_password);
        oldPasswordLayout = findViewById(R.id.oldpwd_layout);
        newPassword = findViewById(R.id.id_new_password);
        confirmPassword = findViewById(R.id.id_confirm_password);
        submitLabel = findViewById(R.id.id_start_password_submit);
        submitButton = (Button) findViewById(R.id.id_submit_button);
        backButton = findViewById(R.id.id_left_bt);
        tipText = findViewById(R.id.tip_text);
        hintText = findViewById(R.id.password_hint);
        TextView notice = findViewById(R.id.first_notice);
        resetText = findViewById(R.id.id_reset_password);

        // The reset link asks for confirmation; OK sends factoryReset for this device, while
        // Cancel or a touch outside just closes the dialog.
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomAlertBuilder builder = new CustomAlertBuilder(ChangePasswordActivity.this);
                builder.setTitle(R.string.mine_reset);
                builder.setMessage(R.string.alert_factory_reset_lock);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        CloudUtil.getInstance().factoryReset(deviceId);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.setCanceledOnTouchOutside(true);
                alertDialog.show();
            }
        });

        toggleOldIcon = findViewById(R.id.toggle_pwd_old);
        toggleNewIcon = findViewById(R.id.toggle_pwd_new);
        toggleConfirmIcon = findViewById(R.id.toggle_pwd_confirm);

        // Each eye icon toggles its own field: 0 is old, 1 is new, 2 is confirm.
        toggleOldIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisibility(0);
            }
        });

        toggleNewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisibility(1);
            }
        });

        toggleConfirmIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePasswordVisibility(2);
            }
        });

        // Label and button run the same submit, so the submitting guard covers taps on either.
        submitLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePasswordActivity.this.finish();
            }
        });
        // Registered here and unregistered in onDestroy, so replies are delivered for the whole
        // life of the activity, including while paused.
        EventBus.getDefault().register(this);
        // User id passed to wakeup; empty string when none is stored.
        userId = PreferenceManager.getDefaultSharedPreferences(this).getString("userid", "");

        // First wakeup after 100 ms; because it is still queued when onResume runs, onResume finds
        // message 1 pending and does not add a second loop. The handler does not read arg1.
        Message msg = wakeupHandler.obtainMessage(1, 1, 0);
        wakeupHandler.sendMessageDelayed(msg, 100);

        // First-setup mode hides the old password row; both modes show the hint, with different
        // text.
        if (isFirst) {
            oldPasswordLayout.setVisibility(View.GONE);
            tipText.setText(getString(R.string.manager_password));
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.ignore_set_administrator_password);

        } else {
            oldPasswordLayout.setVisibility(View.VISIBLE);
            tipText.setText(getString(R.string.change_password));
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(R.string.first_set_administrator_password);
        }
        SettingActivity.openActivities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the wakeup loop while the screen is not in the foreground; a pending timeout
        // message 2 stays queued.
        wakeupHandler.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the loop after a pause, first tick 20 seconds later; the check avoids running
        // two loops, e.g. on the first resume right after onCreate queued its own tick.
        if (!wakeupHandler.hasMessages(1)) {
            wakeupHandler.sendEmptyMessageDelayed(1, 20000L);
        }
    }

    /**
     * Runs two timed jobs on the main thread: what 1 is the keep-awake loop, what 2 the reply
     * timeout armed by submit.
     */
    private Handler wakeupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Periodically keep the device awake
                    removeMessages(1);
                    // Each tick sends wakeup and re-queues itself 20 seconds ahead; the
                    // removeMessages call above drops any duplicate tick so only one loop runs.
                    CloudUtil.getInstance().wakeup(deviceId, userId, 30,
                            devicePlatform);
                    Message newMsg = obtainMessage(1);
                    sendMessageDelayed(newMsg, 20000L);
                    break;
                case 2:
                    // No answer to the password update in time
                    removeMessages(1);
                    // Besides unlocking submit, the timeout also drops the queued keep-awake tick
                    // just above, so the loop restarts only when onResume finds no message 1.
                    submitting = false;
                    break;
            }
        }
    };

    /**
     * Checks run in a fixed order and the first failure shows its message and returns: pending
     * request, empty new, empty confirm, length or validity, mismatch, conflict with a stored
     * password. For example new "12345" with confirm "54321" reports the illegal-password toast,
     * not the mismatch.
     */
    private void submit() {
        if (submitting) {
            VLockApplication.showToast(R.string.lock_set_do_not_send_twice);
            return;
        }
        String oldpass = oldPassword.getText().toString();
        String newpass = newPassword.getText().toString();
        String newpass2 = confirmPassword.getText().toString();
        // In first-setup mode the old password is validated as an empty string.
        if (isFirst) {
            oldpass = "";
        }
        if (TextUtils.isEmpty(newpass)) {
            VLockApplication.showToast(R.string.pd_is_null);
            return;
        }
        if (TextUtils.isEmpty(newpass2)) {
            VLockApplication.showToast(R.string.confirm_pd_is_null);
            return;
        }

        // Both branches apply the same rule: the new password must be exactly six characters and
        // both passwords must pass PasswordUtils.isValidPassword.
        if (!isFirst) {
            if (newpass.length() != 6 || !PasswordUtils.isValidPassword(newpass) ||
                    !PasswordUtils.isValidPassword(oldpass)) {
                VLockApplication.showToast(R.string.illegal_psd);
                return;
            }
        } else {
            if (newpass.length() != 6 || !PasswordUtils.isValidPassword(newpass) ||
                    !PasswordUtils.isValidPassword(oldpass)) {
                VLockApplication.showToast(R.string.illegal_psd);
                return;
            }
        }

        // Reached only after the format checks, so this toast means a well-formed new password
        // with a differing confirmation.
        if (!newpass.equals(newpass2)) {
            VLockApplication.showToast(R.string.pd_not_equal_confirm_pd);
            return;
        }

        if (!PasswordUtils.isValidPassword(newpass)) {
            return;
        }

        // Check password conflict
        List<String> pwds = FingerprintActivity.normalPwds;
        // Each stored normal password entry is split on '_' and its seventh field compared with
        // the new password; entries are expected to hold at least seven fields. A match stops
        // submission with an alert.
        if (pwds != null && pwds.size() > 0) {
            for (int i = 0; i < FingerprintActivity.normalPwds.size(); i++) {
                String nPwd = FingerprintActivity.normalPwds.get(i).split("_")[6];
                if (newpass.equals(nPwd)) {
                    AlertHelper.showAlert(
                            this,
                            getString(R.string.lock_set_normal_pw_notice_6),
                            false);
                    return;
                }
            }
        }

        // The one-time password entry, when set, is checked the same way with its own message.
        if (!TextUtils.isEmpty(FingerprintActivity.oneTimePwd)) {
            String otPwd = FingerprintActivity.oneTimePwd.split("_")[6];
            if (newpass.equals(otPwd)) {
                AlertHelper.showAlert(
                        this,
                        getString(R.string.lock_set_normal_pw_notice_10),
                        false);
                return;
            }
        }

        // Set before sending so a second tap during the request is refused.
        submitting = true;
        VLockApplication.showToast(R.string.please_wait);
        // First-setup requests add the argument 1; both variants read the old and new fields
        // straight from the views.
        if (isFirst) {
            CloudUtil.getInstance().pwdupdate(deviceId, oldPassword.getText().toString(),
                    newPassword.getText().toString(), 1);
        } else {
            CloudUtil.getInstance().pwdupdate(deviceId, oldPassword.getText().toString(),
                    newPassword.getText().toString());
        }
        // Arms the 10 second timeout; unless a su-lockpwd reply removes it first, message 2
        // unlocks submit.
        wakeupHandler.sendEmptyMessageDelayed(2, 10000L);
    }

    /**
     * Only logs allowActive and returns -1, so each caller's != 0 test is true and the activity
     * finishes.
     */
    private int askActiveMode() {
        Log.d("ChangePasswordActivity","enter ask2ActiveMode, is isAllowActive " + allowActive);
        return -1;
    }

    /**
     * Flips the chosen field between plain and masked text and swaps its icon, then puts the
     * cursor back at the end of the text; values other than 0, 1 and 2 do nothing.
     */
    private void togglePasswordVisibility(int item) {
        switch (item) {
            case 0:
                oldVisible = !oldVisible;
                if (oldVisible) {
                    toggleOldIcon.setImageDrawable(getResources().getDrawable(R.drawable.change_password_036d));
                    oldPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    oldPassword.setSelection(oldPassword.getText().toString().length());
                } else {
                    toggleOldIcon.setImageDrawable(getResources().getDrawable(R.drawable.change_password_0165));
                    oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    oldPassword.setSelection(oldPassword.getText().toString().length());
                }
                break;
            case 1:
                newVisible = !newVisible;
                if (newVisible) {
                    toggleNewIcon.setImageDrawable(getResources().getDrawable(R.drawable.change_password_036d));
                    newPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    newPassword.setSelection(newPassword.getText().toString().length());
                } else {
                    toggleNewIcon.setImageDrawable(getResources().getDrawable(R.drawable.change_password_0165));
                    newPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    newPassword.setSelection(newPassword.getText().toString().length());
                }
                break;
            case 2:
                confirmVisible = !confirmVisible;
                if (confirmVisible) {
                    toggleConfirmIcon.setImageDrawable(getResources().getDrawable(R.drawable.change_password_036d));
                    confirmPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    confirmPassword.setSelection(confirmPassword.getText().toString().length());
                } else {
                    toggleConfirmIcon.setImageDrawable(getResources().getDrawable(R.drawable.change_password_0165));
                    confirmPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    confirmPassword.setSelection(confirmPassword.getText().toString().length());
                }
                break;

            default:
                break;
        }
    }

}
