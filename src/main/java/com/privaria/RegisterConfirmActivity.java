/*
 * Last step of an email account flow: the user enters a verification code and a new password
 * twice, and the screen either sets the password for a new account or resets an existing one,
 * chosen by the "action_type" extra. onCreate reads the email extra and closes at once if it is
 * empty. validateAndSubmit checks the fields, shows a loading dialog and hands off to
 * submitSetPassword or submitResetPassword, which send an MD5 of the password through
 * EmailAccountClient and react to the status code in the callback. Leaving by the back button or
 * the system back key always asks for confirmation first.
 */
package com.privaria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudStorage;
import com.privaria.email.EmailAccountClient;
import com.privaria.email.ResultCallback;
import com.privaria.email.model.RegisterEmailRequest;
import com.privaria.email.model.ResetEmailRequest;
import com.privaria.widget.dialogs.TipDialog;

// 此类承载两个功能:设置密码、重置密码
public class RegisterConfirmActivity extends BaseActivity implements View.OnClickListener {
    // 页面功能 (1-设置密码, 2-重置密码)
    private int actionType;
    // 邮箱号
    private String email;
    // 顶部返回按钮
    private View backView;
    // 底部的按钮
    private TextView submitButton;
    // 验证码输入框
    private EditText codeEdit;
    // 密码输入框
    private EditText passwordEdit;
    // 重复密码输入框
    private EditText confirmPasswordEdit;
    // 邮箱显示框
    private TextView emailText;

    /**
     * Shown before each request and closed by dismissLoading as each callback starts; touching
     * outside it does not close it.
     */
    private TipDialog loadingDialog;

    private ImageView passwordEyeIcon;
    private ImageView confirmEyeIcon;
    /**
     * Flipped by the eye icons; true means the field shows plain text.
     */
    private boolean passwordVisible = false;
    private boolean confirmVisible = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_confirm);

        Intent intent = getIntent();
        // A missing extra gives 1, so the screen defaults to setting a password.
        actionType = intent.getIntExtra("action_type", 1);
        email = intent.getStringExtra("email");
        backView = findViewById(R.id.btn_back);
        submitButton = findViewById(R.id.tv_submit_button);
        confirmPasswordEdit = findViewById(R.id.et_confirm_password);
        passwordEdit = findViewById(R.id.et_password);
        codeEdit = findViewById(R.id.et_code);
        emailText = findViewById(R.id.tv_email);
        passwordEyeIcon = findViewById(R.id.iv_password_eye);
        confirmEyeIcon = findViewById(R.id.iv_confirm_eye);

        // Checked after the view lookups but before any listener is attached; the return skips the
        // rest of setup on a screen that is closing.
        if (TextUtils.isEmpty(email)) {
            finish();
            return;
        }

        emailText.setText(email);

        loadingDialog = new TipDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        passwordEyeIcon.setOnClickListener(this);
        confirmEyeIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit_button: {
                validateAndSubmit();
                break;
            }
            case R.id.btn_back: { // 返回按钮的时候弹出对话框询问是否退出
                showExitDialog();
                break;
            }
            case R.id.iv_password_eye: {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordEyeIcon.setImageDrawable(getDrawable(R.drawable.ic_open_eye));
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // setSelection puts the cursor after the last character once the field
                    // switches between plain and masked text.
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                } else {
                    passwordEyeIcon.setImageDrawable(getDrawable(R.drawable.ic_close_eye));
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordEdit.setSelection(passwordEdit.getText().toString().length());
                }
                break;
            }
            case R.id.iv_confirm_eye: {
                confirmVisible = !confirmVisible;
                if (confirmVisible) {
                    confirmEyeIcon.setImageDrawable(getDrawable(R.drawable.ic_open_eye));
                    confirmPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
                } else {
                    confirmEyeIcon.setImageDrawable(getDrawable(R.drawable.ic_close_eye));
                    confirmPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    confirmPasswordEdit.setSelection(confirmPasswordEdit.getText().toString().length());
                }
                break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back key never closes the screen without the
        // confirmation dialog.
        Log.i("VEyes_BaseActivity", "onBackPressed");
        showExitDialog();
    }

    private void validateAndSubmit() {
        String code = codeEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();
        // Checks run in order and stop at the first failure with one toast: code, password and
        // confirmation must be non-empty, then the password length must be 6 to 20, then both
        // entries must match. For example "12345" typed twice fails on length.
        if (TextUtils.isEmpty(code)) {
            VLockApplication.showToast(R.string.msg_email_confirm_code_required);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            VLockApplication.showToast(R.string.please_input_password);
            return;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            VLockApplication.showToast(R.string.msg_confirm_password_required);
            return;
        }

        if (password.length() < 6 || password.length() > 20) {
            VLockApplication.showToast(R.string.enter_password_prompt);
            return;
        }
        if (!password.equals(confirmPassword)) {
            VLockApplication.showToast(R.string.msg_confirm_password_error);
            return;
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }

        // For an actionType other than 1 or 2, no request is sent and no callback closes the
        // loading dialog.
        switch (actionType) {
            case 1: // 设置密码
                submitSetPassword(code, password);
                break;
            case 2: // 重置密码
                submitResetPassword(code, password);
                break;
        }
    }

    private void submitResetPassword(String code, String newPassword) {
        EmailAccountClient client = EmailAccountClient.getInstance();
        ResetEmailRequest request = new ResetEmailRequest();
        request.code = code;
        // Only the MD5 string from the native helper is sent, never the plain password; the email
        // address goes in uuid.
        request.passwd = CloudStorage.nativeGetStrMD5(newPassword);
        request.uuid = email;
        request.app = CloudConfig.getAppname(this);
        client.resetEmailAccount(request, new ResultCallback() {
            @Override
            public void onResult(int statCode) {
                dismissLoading();
                if (statCode == 0) {
                    VLockApplication.showToast(R.string.reset_password_success);
                    finish();
                    return;
                }
                if (statCode == 531) {
                    new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.verification_code_expired))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                if (statCode == 512) {
                    new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.verification_code_error))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                VLockApplication.showToast(R.string.http_request_out_of_time);
            }
        });
    }

    /**
     * Same request and status handling as submitResetPassword, but it goes through
     * registerEmailAccount and shows the register-success toast.
     */
    private void submitSetPassword(String code, String password) {
        EmailAccountClient client = EmailAccountClient.getInstance();
        RegisterEmailRequest request = new RegisterEmailRequest();
        request.code = code;
        request.passwd = CloudStorage.nativeGetStrMD5(password);
        request.uuid = email;
        request.app = CloudConfig.getAppname(this);
        client.registerEmailAccount(request, new ResultCallback() {
            @Override
            public void onResult(int statCode) {
                // The loading dialog is closed before any result is shown, whatever the status
                // code.
                dismissLoading();
                if (statCode == 0) {
                    VLockApplication.showToast(R.string.register_success);
                    finish();
                    return;
                }
                if (statCode == 531) {
                    new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.verification_code_expired))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                if (statCode == 512) {
                    new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.verification_code_error))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                    return;
                }
                // Any status other than 0, 531 or 512 falls through to this toast, and the entered
                // values stay for another try.
                VLockApplication.showToast(R.string.http_request_out_of_time);
            }
        });
    }

    private void showExitDialog() {
        // setCancelable(false) means neither the back key nor an outside touch dismisses it, so
        // the user must choose.
        new AlertDialog.Builder(RegisterConfirmActivity.this, AlertDialog.THEME_HOLO_DARK)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.msg_abandon_for_email_confirm_prompt))
                .setIcon(R.drawable.ic_launcher)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm closes the dialog and the screen; cancel only closes the dialog
                        // and keeps what was typed.
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void dismissLoading() {
        // Guarded so a call when the dialog was never shown, or is already closed, does nothing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
