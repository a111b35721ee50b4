/*
 * Runs a phone sign-up form. One button requests a verification code, another checks the form and
 * submits the registration, and a dialog stands in front of leaving. Both requests are built on a
 * new background thread, signed with a hash of the phone number plus the current time, and sent
 * through HttpClient. Each returned Call is kept in pendingCalls under a fixed key, so a repeat
 * request cancels the earlier one and onDestroy can cancel all that remain. The response callbacks
 * parse a JSON body with ret and err and post toasts to the UI thread through ThreadUtil.
 */
package com.privaria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.belrolix.lock.R;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudStorage;
import com.privaria.utils.HttpClient;
import com.privaria.utils.ThreadUtil;
import com.privaria.widget.dialogs.TipDialog;

import java.util.Map;

import okhttp3.Call;

import org.json.JSONObject;

public class RegisterPhoneActivity extends BaseActivity implements View.OnClickListener {

    private View backButton;
    private TextView registerButton;
    /**
     * Written on the UI thread by requestVerifyCode and attemptRegister, and read later by their
     * background threads. It holds whatever was last copied from codeInput.
     */
    private String phoneNumber;
    private EditText codeInputField;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView sendCodeButton;
    private ImageView passwordToggle;
    private ImageView confirmToggle;
    /**
     * Holds the most recent timer started by startCountdown. The parse-error path and onDestroy
     * cancel it.
     */
    private CountDownTimer countDownTimer;
    private boolean passwordVisible = false;
    private boolean confirmVisible = false;
    private TipDialog loadingDialog;
    /**
     * Read as the phone number by requestVerifyCode and attemptRegister. The entered verification
     * code comes from codeInputField instead.
     */
    private EditText codeInput;
    /**
     * Maps a request kind to its latest Call, with one entry per key. A new request of the same
     * kind replaces the entry, and onDestroy cancels and clears all of them.
     */
    private final Map<String, Call> pendingCalls = new ArrayMap<>();

    /**
     * The only check is that the text has exactly 11 characters. A 10-character entry shows a
     * toast and starts neither the timer nor the request. The countdown starts before the thread
     * is launched, so the send button is already disabled while the request runs.
     */
    private void requestVerifyCode() {
        phoneNumber = codeInput.getText().toString();
        if (phoneNumber.length() != 11) {
            VLockApplication.showToast("请输入正确的手机号");
            return;
        }
        startCountdown();

        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // The sign is the device-ID hash helper applied to the phone number with the
                // timestamp appended. For example, phone 12345678901 at time 123 hashes the string
                // 12345678901123, and the same 123 is sent as timestamp.
                String sign = CloudStorage.getDeviceIDHashValue(phoneNumber + time);
                Map<String, String> paramsMap = new ArrayMap<>();
                paramsMap.put("mobile", phoneNumber);
                paramsMap.put("timestamp", String.valueOf(time));
                paramsMap.put("sign", sign);
                paramsMap.put("appname", CloudConfig.getAppname(RegisterPhoneActivity.this));

                // Cancel a previous request that is still pending
                Call call = pendingCalls.get("reqeustCode");
                // An earlier call of this kind is cancelled before the new one is sent.
                if (call != null) {
                    call.cancel();
                }
                call = HttpClient.getInstance().post("https://api.vendor.example/userapi/verifycode", paramsMap, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(int code, Object body) {
                        // The body is cast to String and handed to onVerifyResponse for parsing.
                        onVerifyResponse(code, (String) body);
                    }

                    // Runs on the HTTP callback thread, so toasts are posted through
                    // ThreadUtil.runOnUiThread. ret defaults to -1 and err to empty, so a JSON
                    // body without ret counts as a failure with an empty reason. Only a body that
                    // is not valid JSON reaches the catch, and that path also resets the
                    // countdown.
                    public void onVerifyResponse(int code, String body) {
                        showLoading(false);
                        Log.d("RegisterPhoneActivity", "requestCode.onResponse: " + code + " " + body);
                        try {
                            JSONObject jso = new JSONObject(body);
                            int ret = jso.optInt("ret", -1);
                            String err = jso.optString("err", "");

                            if (ret == 0) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VLockApplication.showToast("验证码发送成功");
                                    }
                                });
                            } else {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VLockApplication.showToast("验证码发送失败，" + err);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (countDownTimer != null) {
                                        // cancel does not call onFinish, so onFinish is called by
                                        // hand to re-enable the send button and restore its label
                                        // at once.
                                        countDownTimer.cancel();
                                        countDownTimer.onFinish();
                                    }
                                    VLockApplication.showToast("验证码发送失败");
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A call cancelled in onDestroy also ends here.
                        if (isDestroyed()) {
                            return;
                        }
                        // On this path the countdown keeps running, unlike the parse-error path,
                        // so the button stays disabled until the timer ends.
                        showLoading(false);
                        Log.d("RegisterPhoneActivity", "requestCode.onFailure: " + code + " " + msg);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VLockApplication.showToast("验证码发送失败，" + msg);
                            }
                        });
                    }
                });
                // Stored after post returns, on the background thread, so the next request of this
                // kind or onDestroy can cancel it.
                pendingCalls.put("reqeustCode", call);
            }
        }).start();
    }

    /**
     * Counts 60000 ms in 1000 ms steps. Each tick disables the button and shows whole seconds left
     * by integer division: 59400 ms shows 59. onFinish re-enables the button and restores its
     * label.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setText("获取验证码");
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        Log.i("RegisterPhoneActivity", "onBackPressed");
        // Back never closes the screen directly. It always goes through the confirmation dialog.
        showExitDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_back_button:
                showExitDialog();
                break;
            case R.id.register_confirm_button:
                attemptRegister();
                break;
            // Each password field has its own visibility flag and toggle icon. After the
            // transformation changes, the cursor is put back at the end of that field's text.
            case R.id.register_password_visibility:
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordToggle.setImageDrawable(getDrawable(R.drawable.icon_show_password));
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                } else {
                    passwordToggle.setImageDrawable(getDrawable(R.drawable.icon_hide_password));
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
                break;
            case R.id.register_confirm_password_visibility:
                confirmVisible = !confirmVisible;
                if (confirmVisible) {
                    confirmToggle.setImageDrawable(getDrawable(R.drawable.icon_show_password));
                    confirmPasswordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
                } else {
                    confirmToggle.setImageDrawable(getDrawable(R.drawable.icon_hide_password));
                    confirmPasswordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordInput.setSelection(confirmPasswordInput.getText().toString().length());
                }
                break;
            case R.id.register_send_code_button:
                requestVerifyCode();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_phone_activity_layout);
        
        // Defaults to 1 when the extra is absent.
        int actionType = getIntent().getIntExtra("action_type", 1);
        
        backButton = findViewById(R.id.register_back_button);
        registerButton = findViewById(R.id.register_confirm_button);
        confirmPasswordInput = findViewById(R.id.register_confirm_password_input);
        passwordInput = findViewById(R.id.register_password_input);
        codeInputField = findViewById(R.id.register_code_input);
        
        TextView titleText = findViewById(R.id.register_title_text);
        passwordToggle = findViewById(R.id.register_password_visibility);
        confirmToggle = findViewById(R.id.register_confirm_password_visibility);
        sendCodeButton = findViewById(R.id.register_send_code_button);
        codeInput = findViewById(R.id.code_editor_phone);

        // Touches outside do not close the loading dialog. Only showLoading(false) in the response
        // callbacks, or a dismiss elsewhere, closes it.
        loadingDialog = new TipDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        confirmToggle.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so onTick cannot touch the button after destroy, then cancels every
        // stored call. The failure callbacks check isDestroyed and return early for these
        // cancellations.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        for (Call pending : pendingCalls.values()) {
            if (pending != null) {
                pending.cancel();
            }
        }
        pendingCalls.clear();
    }

    /**
     * Checks run in order, and only the first failure shows a toast: phone length 11, non-empty
     * code, password, then confirmation, password length from 6 to 20, and finally equality. For
     * example, abc123 with confirmation abc124 passes the length check and stops at the mismatch.
     * Only when every check passes is the loading dialog shown and the request submitted.
     */
    private void attemptRegister() {
        phoneNumber = codeInput.getText().toString();
        String verifyCode = codeInputField.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();

        if (phoneNumber.length() != 11) {
            VLockApplication.showToast("请输入正确的手机号");
        } else if (TextUtils.isEmpty(verifyCode)) {
            VLockApplication.showToast(R.string.verify_cannot_empty);
        } else if (TextUtils.isEmpty(password)) {
            VLockApplication.showToast(R.string.enter_password);
        } else if (TextUtils.isEmpty(confirmPassword)) {
            VLockApplication.showToast(R.string.enter_repeat_pass);
        } else if (password.length() < 6 || password.length() > 20) {
            VLockApplication.showToast(R.string.pd_length_is_wrong);
        } else if (!password.equals(confirmPassword)) {
            VLockApplication.showToast(R.string.inconsistent_passwords_tips);
        } else {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            submitRegistration(verifyCode, password);
        }
    }

    /**
     * The dialog cannot be cancelled, so only its buttons close it. Confirm dismisses it and
     * finishes the activity, while cancel only dismisses it.
     */
    private void showExitDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this,
                AlertDialog.THEME_HOLO_DARK)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.exit_tips))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Shows or hides the loading dialog and does nothing when the dialog was never created.
     */
    void showLoading(boolean show) {
        if (loadingDialog != null) {
            if (show) {
                loadingDialog.show();
            } else {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Follows the same flow as requestVerifyCode and adds the code and passwd fields. The password
     * is sent only as its native MD5 digest.
     */
    private void submitRegistration(final String verifyCode, final String password) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // The sign covers only the phone number and timestamp, not the code or the
                // password.
                String sign = CloudStorage.getDeviceIDHashValue(phoneNumber + time);
                Map<String, String> paramsMap = new ArrayMap<>();
                paramsMap.put("mobile", phoneNumber);
                paramsMap.put("code", verifyCode);
                paramsMap.put("timestamp", "" + time);
                paramsMap.put("passwd", CloudStorage.nativeGetStrMD5(password));
                paramsMap.put("sign", sign);
                paramsMap.put("appname", CloudConfig.getAppname(RegisterPhoneActivity.this));

                // Cancel a previous request that is still pending
                Call call = pendingCalls.get("registerPhoneNum");
                if (call != null) {
                    call.cancel();
                }
                call = HttpClient.getInstance().post("https://api.vendor.example/userapi/verifycode", paramsMap, new HttpClient.ResponseCallback() {
                    @Override
                    public void onSuccess(int code, Object body) {
                        // The body is cast to String, as in the code request, and parsed in
                        // onVerifyResponse.
                        onVerifyResponse(code, (String) body);
                    }

                    public void onVerifyResponse(int code, String body) {
                        // The loading dialog shown by attemptRegister is hidden first, whatever
                        // the outcome turns out to be.
                        showLoading(false);
                        Log.d("RegisterPhoneActivity", "registerPhoneNum.onResponse: " + code + " " + body);
                        try {
                            JSONObject jso = new JSONObject(body);
                            int ret = jso.optInt("ret", -1);
                            String err = jso.optString("err", "");

                            // When ret is 0, the success toast is shown on the UI thread and
                            // finish is posted from there with a 1000 ms delay.
                            if (ret == 0) {
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VLockApplication.showToast("注册成功");
                                        ThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        }, 1000L);
                                    }
                                });
                            } else {
                                // Any other ret shows the err text from the server. The form keeps
                                // its values so the user can try again.
                                ThreadUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        VLockApplication.showToast("注册失败，" + err);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            // A body that is not valid JSON lands here and shows a generic failure
                            // toast. No timer is touched on this path.
                            e.printStackTrace();
                            ThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    VLockApplication.showToast("注册失败");
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A call cancelled in onDestroy also ends here.
                        if (isDestroyed()) {
                            return;
                        }
                        // Failures that are not destroy cancellations hide the loading dialog and
                        // show the message passed to onFailure.
                        showLoading(false);
                        Log.d("RegisterPhoneActivity", "registerPhoneNum.onFailure: " + code + " " + msg);
                        ThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VLockApplication.showToast("注册失败，" + msg);
                            }
                        });
                    }
                });
                // Stored under its own key, so a code request and a registration can be pending at
                // the same time without cancelling each other.
                pendingCalls.put("registerPhoneNum", call);
            }
        }).start();

    }
}
