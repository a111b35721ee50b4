/*
 * Collects a phone number and password, checks them locally, writes them into the shared current
 * cloud user and starts the cloud connection. The result arrives later as CloudEvent posts on the
 * EventBus. attemptLogin and EventOnCloudSocketEvent share the loginInProgress and accountRejected
 * flags. The first sets them before connecting, and the handler clears or sets them by event type
 * and closes the screen after a successful type 1 event. onCreate registers with the bus and stops
 * any connection already running. Leaving by back resets the stored user.
 */
package com.privaria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.belrolix.lock.R;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudStorage;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.dialogs.TipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView registerText;
    private TextView resetPasswordText;
    private TextView loginButton;
    private ImageView passwordToggle;
    /**
     * Set when a type 29 or 30 event turns the account down. While it is set, a later type 1 event
     * does not close the screen, even with ret 0. Each new attempt clears it.
     */
    private boolean accountRejected = false;
    /**
     * True from the moment a connection is started until a type 1, 29, 30 or 32 event arrives.
     * While it is true, further login taps only show a wait toast.
     */
    private boolean loginInProgress = false;
    private boolean passwordVisible = false;

    TipDialog loadingDialog;

    /**
     * Checks run in order and stop at the first failure: empty phone, empty password, phone length
     * not 11, password shorter than 6, then a login already running. For example, a 10-digit
     * number with a valid password stops at the length check, so nothing is saved and no
     * connection starts.
     */
    private void attemptLogin() {
        String phone = phoneInput.getText().toString();
        String password = passwordInput.getText().toString();
        
        if (TextUtils.isEmpty(phone)) {
            VLockApplication.showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            VLockApplication.showToast(R.string.enter_password);
            return;
        }
        if (phone.length() != 11) {
            VLockApplication.showToast("请输入正确的手机号");
            return;
        }
        if (password.length() < 6) {
            VLockApplication.showToast(R.string.password_rule_tips);
            return;
        }
        if (loginInProgress) {
            VLockApplication.showToast(R.string.please_wait);
            return;
        }

        // The fields are written into the object returned by CloudConfig.curUser() and saved
        // before startConn is called. The stored user therefore already holds the phone-based
        // unionid and the hashed password when the connection starts.
        CloudConfig.LoginUser user = CloudConfig.curUser();
        user.nickname = phone;
        user.appname = CloudConfig.getAppname(this);
        user.unionid = "PH:" + phone;

        // Only the digest from the native MD5 helper is put into the user object, not the typed
        // password.
        String pwMD5 = CloudStorage.nativeGetStrMD5(password);
        Log.d("LoginPhoneActivity", "ph:" + phone);
        user.password = pwMD5;
        user.save();

        if (loadingDialog != null) {
            loadingDialog.show();
        }
        
        // The flags are set after the user is saved and before startConn. Clearing accountRejected
        // here stops an earlier rejection from blocking the close on this attempt's success.
        loginInProgress = true;
        accountRejected = false;
        CloudUtil.getInstance().startConn();
    }

    /**
     * Flips the flag, then applies the matching icon and transformation method. It moves the
     * cursor back to the end of the text after each swap.
     */
    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        if (passwordVisible) {
            passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icon_show_password));
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().toString().length());
        } else {
            passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.icon_hide_password));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().toString().length());
        }
    }

    /**
     * Runs on the main thread for every CloudEvent posted to the default bus. retCode stays -1
     * when the event has no JSON or "ret" cannot be read as an int, so such a type 1 event never
     * closes the screen. The loading dialog is dismissed for every event, including types not
     * handled below.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        int retCode = -1;
        JSONObject jso = event.getJso();
        if (jso != null) {
            Log.d("LoginPhoneActivity", "rec jso:" + jso.toString());
            try {
                retCode = jso.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        Log.d("LoginPhoneActivity", "EventOnCloudSocketEvent: event.getType()=" + event.getType());

        // Types 30 and 29 follow the same steps and differ only in the message. Each shows a
        // dialog that only its button can close, resets the current user, sets the rejection flag,
        // clears the in-progress guard and stops the connection.
        if (event.getType() == 30) {
            final AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.sys_user_forbidden))
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();

            CloudConfig.curUser().reset();
            accountRejected = true;
            loginInProgress = false;
            CloudUtil.getInstance().stopConn();

        } else if (event.getType() == 29) {
            // Account not registered
            final AlertDialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
                    .setTitle(getString(R.string.app_name))
                    .setMessage("账号未注册")
                    .setIcon(R.drawable.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
            alertDialog.show();

            CloudConfig.curUser().reset();
            accountRejected = true;
            loginInProgress = false;
            CloudUtil.getInstance().stopConn();

        } else if (event.getType() == 1) {
            // A type 1 event ends the attempt. The screen closes only when ret is 0 and no type 29
            // or 30 event has set accountRejected since the last attempt began.
            loginInProgress = false;
            if (retCode == 0 && accountRejected == false) {
                finish();
            }
        } else if (event.getType() == 32) {
            // Type 32 only releases the in-progress guard and leaves the screen open.
            loginInProgress = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so leaving by back also resets the user that
        // attemptLogin filled in.
        CloudConfig.curUser().reset();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                attemptLogin();
                break;
            case R.id.toggle_password:
                togglePasswordVisibility();
                break;
            case R.id.phone_register_link:
                // Register and reset password both open RegisterPhoneActivity. The only difference
                // is the action_type extra, 1 or 2.
                Intent registerIntent = new Intent(this, RegisterPhoneActivity.class);
                registerIntent.putExtra("action_type", 1);
                startActivity(registerIntent);
                break;
            case R.id.phone_reset_password_link:
                Intent resetIntent = new Intent(this, RegisterPhoneActivity.class);
                resetIntent.putExtra("action_type", 2);
                startActivity(resetIntent);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_phone_activity_layout);
        
        phoneInput = findViewById(R.id.phone_number_input);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Fills the phone field from the default preferences key phone_account when a non-empty
        // value is stored there.
        String phoneNumber = sp.getString("phone_account", "");
        if (phoneNumber != null && phoneNumber.length() > 0) {
            phoneInput.setText(phoneNumber);
        }
        
        passwordInput = findViewById(R.id.phone_password_input);
        registerText = findViewById(R.id.phone_register_link);
        resetPasswordText = findViewById(R.id.phone_reset_password_link);
        passwordToggle = findViewById(R.id.toggle_password);
        loginButton = findViewById(R.id.btn_login);

        passwordToggle.setOnClickListener(this);
        registerText.setOnClickListener(this);
        resetPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        loadingDialog = new TipDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);

        // This registration and the unregister in onDestroy bracket the subscriber's lifetime. Any
        // connection already running is stopped behind a null check on the singleton.
        EventBus.getDefault().register(this);
        if (CloudUtil.getInstance() != null) {
            CloudUtil.getInstance().stopConn();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides a loading dialog still showing when the screen comes back to the front.
        // loginInProgress is left unchanged.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
