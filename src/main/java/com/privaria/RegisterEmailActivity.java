/*
 * Collects an email address and asks the server to start either a registration or a password reset
 * for it, then moves to the confirmation screen. onCreate reads the action type from the intent,
 * prefills a stored address and wires the two buttons. The submit button validates the input,
 * shows a progress dialog and sends one check-email request. That request's callback hides the
 * dialog and branches on the returned code. The action type chooses the title, the request's
 * isCreate value and the codes handled, and is passed on to the next screen.
 */
package com.privaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belrolix.lock.R;
import com.privaria.cloud.CloudConfig;
import com.privaria.email.EmailAccountClient;
import com.privaria.email.ResultCallback;
import com.privaria.email.model.CheckEmailRequest;
import com.privaria.utils.PasswordUtils;
import com.privaria.widget.dialogs.TipDialog;

import java.util.Locale;

public class RegisterEmailActivity extends BaseActivity implements View.OnClickListener
{
    private EditText emailInput;
    private View backButton;
    private TextView titleView;
    private TextView submitButton;
    private TipDialog progressDialog;
    /**
     * 1 means register and 2 means password reset; it is read once in onCreate and forwarded to
     * RegisterConfirmActivity.
     */
    private int actionType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        // A missing extra defaults to 1, so the screen opens in register mode.
        actionType = getIntent().getIntExtra("action_type", 1);

        backButton = findViewById(R.id.register_email_back);
        titleView = (TextView)findViewById(R.id.register_email_title);
        submitButton = (TextView)findViewById(R.id.register_tv_identify);
        emailInput = (EditText)this.findViewById(R.id.register_ed_email_address);

        // A previously saved address is prefilled only when it is non-empty and passes
        // isValidEmail; otherwise the field stays blank.
        String email = PreferenceManager.getDefaultSharedPreferences(this).getString("email_account", "");

        if (email.length() != 0 && PasswordUtils.isValidEmail(email)) {
            this.emailInput.setText((CharSequence)email);
        }

        // Only 1 gets the registration title; every other value, including 2, gets the second one.
        if (actionType == 1) {
            titleView.setText(R.string.register_email_title1);
        } else {
            titleView.setText(R.string.register_email_title2);
        }

        this.progressDialog = new TipDialog(this);
        // Touching outside does not close the dialog; the request callback closes it through
        // hideProgress.
        this.progressDialog.setCanceledOnTouchOutside(false);

        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        // Dispatches by view id; both buttons have this activity as their listener, set in
        // onCreate.
        switch (v.getId()) {
            case R.id.register_email_back: {
                finish();
                break;
            }
            case R.id.register_tv_identify: {
                /** 提交电子邮箱 **/
                submitEmail();
                break;
            }
        }
    }

    /**
     * 提交电子邮箱
     */
    private void submitEmail()
    {
        String email = emailInput.getText().toString();
        // The checks run in order: empty text shows email_is_null, then a malformed address shows
        // email_is_wrong. Either one returns before any dialog or request.
        if (TextUtils.isEmpty(email))
        {
            VLockApplication.showToast(R.string.email_is_null);
            return;
        }

        if (!PasswordUtils.isValidEmail(email)) {
            VLockApplication.showToast(R.string.email_is_wrong);
            return;
        }

        // The dialog is shown before the asynchronous request starts and is hidden first thing in
        // its callback.
        if(null != progressDialog)
        {
            progressDialog.show();
        }

        // The action type picks the request: 1 registers a new account and 2 asks for a reset
        // code.
        if (actionType == 1) {
            registerAccount(email);
        } else if (actionType == 2) {
            requestPasswordReset(email);
        }

    }

    /**
     * 重置密码，申请邮箱验证码
     */
    private void requestPasswordReset(final String email)
    {
        // Both request methods use this client and build the same request, apart from isCreate and
        // the error codes they handle.
        EmailAccountClient client = EmailAccountClient.getInstance();
        CheckEmailRequest request = new CheckEmailRequest();
        // The server only receives cn or en. Any language code containing zh, such as zh, maps to
        // cn; every other code, such as fr, maps to en.
        String lang = Locale.getDefault().getLanguage();
        Log.d("VEyes_BaseActivity", "language:" + lang);
        if (lang.contains("zh")) {
            request.language = "cn";
        } else {
            request.language = "en";
        }
        request.email = email;
        request.app = CloudConfig.getAppname(this);
        // isCreate 2 is the value this reset path sends; registerAccount sends 1.
        request.isCreate = 2;

        client.checkEmailActive(request, new ResultCallback()
        {
            @Override
            public void onResult(int code)
            {
                // Hidden before branching, so every outcome, success or error, closes the progress
                // dialog.
                hideProgress();

                // Code 0 opens RegisterConfirmActivity with the same action type and address, then
                // finishes so that back does not return here. 532 shows the email-not-exist
                // message and 533 the too-many-requests message. Any other code falls through to
                // the timeout toast.
                if(code == 0)
                {
                    // 显示验证码输入界面
                    Intent registerIntent = new Intent(RegisterEmailActivity.this, RegisterConfirmActivity.class);
                    registerIntent.putExtra("action_type", actionType);
                    registerIntent.putExtra("email", email);
                    startActivity(registerIntent);
                    finish();
                }
                else if(code == 532)
                {
                    // 邮箱邮箱不存在
                    new AlertDialog.Builder(RegisterEmailActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.email_not_exist))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // These dialogs are built with setCancelable(false), so this
                                    // OK button is the only way to close them.
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                else if(code == 533)
                {
                    // 邮箱邮箱发送失败
                    new AlertDialog.Builder(RegisterEmailActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.http_request_is_too_much))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                else
                {
                    // Unknown codes also land here and are shown as a request timeout.
                    VLockApplication.showToast(R.string.http_request_out_of_time);
                }
            }
        });
    }

    /**
     * 邮箱注册
     */
    private void registerAccount(final String email)
    {
        EmailAccountClient client = EmailAccountClient.getInstance();
        CheckEmailRequest request = new CheckEmailRequest();
        String lang = Locale.getDefault().getLanguage();
        // The country is only logged; the request carries just the mapped language.
        String country = Locale.getDefault().getCountry();
        Log.d("VEyes_BaseActivity", "language:" + lang);
        Log.d("VEyes_BaseActivity", "country:" + country);
        if (lang.contains("zh")) {
            request.language = "cn";
        } else {
            request.language = "en";
        }
        request.email = email;
        request.app = CloudConfig.getAppname(this);
        // isCreate 1 is the value this registration path sends; requestPasswordReset sends 2.
        request.isCreate = 1;
        client.checkEmailActive(request, new ResultCallback()
        {
            @Override
            public void onResult(int code)
            {
                hideProgress();
                // Same branching as requestPasswordReset, except that 530 reports an
                // already-registered address where that method checks 532.
                if(code == 0)
                {
                    // 显示验证码输入界面
                    Intent registerIntent = new Intent(RegisterEmailActivity.this, RegisterConfirmActivity.class);
                    registerIntent.putExtra("action_type", actionType);
                    registerIntent.putExtra("email", email);
                    startActivity(registerIntent);
                    finish();
                }
                else if(code == 530)
                {
                    // 邮箱邮箱已绑定
                    new AlertDialog.Builder(RegisterEmailActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.email_is_already_exist))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                else if(code == 533)
                {
                    // 邮箱邮箱发送失败
                    new AlertDialog.Builder(RegisterEmailActivity.this, AlertDialog.THEME_HOLO_DARK)
                            .setTitle(getString(R.string.app_name))
                            .setMessage(getString(R.string.http_request_is_too_much))
                            .setIcon(R.drawable.ic_launcher)
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                            .create()
                            .show();
                }
                else
                {
                    VLockApplication.showToast(R.string.http_request_out_of_time);
                }
            }
        });
    }

    private void hideProgress()
    {
        // Does nothing when the dialog is missing or not showing.
        if(null != progressDialog && progressDialog.isShowing())
            progressDialog.dismiss();
    }

}
