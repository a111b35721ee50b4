/*
 * Signs a user in with an email address and password, and routes the screen's other buttons to a
 * WxLogin helper, to the password-visibility toggle and to RegisterEmailActivity. doLogin
 * validates the fields, writes the credentials into the shared CloudConfig current user, shows the
 * loading dialog and asks CloudUtil to connect. The outcome arrives later as CloudEvent posts on
 * the EventBus, handled on the main thread by EventOnCloudSocketEvent. The loginInProgress and
 * errorOccurred flags link the two halves: the first blocks a second attempt while one is pending,
 * and the second stops a later type 1 event from closing the screen after a failure.
 */
package com.privaria;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.privaria.fragment.TabMineFragment;
import com.privaria.utils.LogUtils;
import com.privaria.utils.PasswordUtils;
import com.privaria.utils.wxlogin.WxLogin;
import com.privaria.widget.dialogs.TipDialog;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginEmailActivity extends BaseActivity implements View.OnClickListener {

    private View wxLoginView;
    private View qqLoginView;
    private View phoneLoginView;
    private EditText emailInput;
    private EditText passwordInput;
    private TextView registerButton;
    private TextView forgetPasswordView;
    private ImageView passwordToggle;
    private TextView loginButton;
    private WxLogin wxLoginHelper;
    /**
     * Set when an event of type 29 or 30 arrives and cleared at the start of each doLogin attempt;
     * while set, a type 1 event with ret 0 does not finish the activity.
     */
    private boolean errorOccurred = false;
    /**
     * True from the connection request in doLogin until an event of type 1, 29, 30 or 32 arrives;
     * while true, doLogin shows the connecting toast instead of connecting again.
     */
    private boolean loginInProgress = false;
    /**
     * Starts false, so the password field begins masked; togglePasswordVisibility flips it.
     */
    private boolean passwordVisible = false;
    /**
     * Created in onCreate; shown by doLogin and loginWithWeixin, and dismissed by the listener's
     * error path, by the event handler and by onResume.
     */
    TipDialog loadingDialog;
    /**
     * On error this only dismisses the loading dialog and leaves the screen open; on success it
     * closes the activity and sets TabMineFragment.loggedIn.
     */
    private WxLogin.WxLoginListener wxLoginListener = new WxLogin.WxLoginListener() {
        @Override
        public void onLoginError(int i) {
            Log.d("LoginEmailActivity", "onWXLoginError errno: " + i);
            if (LoginEmailActivity.this.loadingDialog != null && LoginEmailActivity.this.loadingDialog.isShowing()) {
                LoginEmailActivity.this.loadingDialog.dismiss();
            }
        }

        @Override
        public void onLoginSuccess() {
            Log.d("LoginEmailActivity", "onWXLoginSuccess");
            LoginEmailActivity.this.finish();
            TabMineFragment.loggedIn = true;
        }
    };

    /**
     * Checks run in a fixed order and only the first failing one shows a toast: empty email, empty
     * password, email format, a password under 6 characters (for example "abc12", with 5, fails),
     * then an attempt already pending.
     */
    private void doLogin() {
        String email = this.emailInput.getText().toString();
        String password = this.passwordInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            VLockApplication.showToast(R.string.email_is_null);
        } else if (TextUtils.isEmpty(password)) {
            VLockApplication.showToast(R.string.pd_is_null);
        } else if (!PasswordUtils.isValidEmail(email)) {
            VLockApplication.showToast(R.string.email_is_wrong);
        } else if (password.length() < 6) {
            VLockApplication.showToast(R.string.pd_is_less);
        } else if (this.loginInProgress) {
            VLockApplication.showToast(R.string.connecting_server);
        } else {
            // startConn takes no arguments, so the credentials reach the connection only through
            // this shared current user, which is filled in and saved first.
            CloudConfig.LoginUser user = CloudConfig.curUser();
            user.nickname = email;
            user.appname = CloudConfig.getAppname(this);
            String unionid = "EM:" + email;
            user.unionid = unionid;

            // Only this digest is stored on the user; the plain password is not written to it.
            final String pwMD5 = CloudStorage.nativeGetStrMD5(password);

            Log.d("LoginEmailActivity", "em:" + email);
            user.password = pwMD5;
            user.save();
            if (this.loadingDialog != null) {
                this.loadingDialog.show();
            }
            // Both flags are set before the connection starts, so any event from this attempt sees
            // a pending attempt and no earlier error.
            this.loginInProgress = true;
            this.errorOccurred = false;
            CloudUtil.getInstance().startConn();
        }
    }

    /**
     * Each branch swaps the icon and the transformation method, then places the cursor after the
     * last character of the password.
     */
    private void togglePasswordVisibility() {
        boolean z = !this.passwordVisible;
        this.passwordVisible = z;
        if (z) {
            this.passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.change_password_036d));
            this.passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            EditText editText = this.passwordInput;
            editText.setSelection(editText.getText().toString().length());
            return;
        }
        this.passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.change_password_0165));
        this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        EditText editText2 = this.passwordInput;
        editText2.setSelection(editText2.getText().toString().length());
    }

    private void loginWithQq() {
    }

    /**
     * The shared current user is reset before the helper starts, and the helper reports its result
     * to wxLoginListener.
     */
    private void loginWithWeixin() {
        LogUtils.log("onClickWeixin");
        Dialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.show();
        }
        CloudConfig.curUser().reset();
        Log.d("LoginEmailActivity", "WXLoginHelper.loginWX()");
        this.wxLoginHelper.startLogin();
    }

    private void loginWithPhone() {
    }

    /**
     * Reads "ret" from the event's JSON. It stays at -1 when there is no payload or the field
     * can't be read, so a type 1 event without a readable ret never finishes the screen. The
     * loading dialog is dismissed for every event type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent cloudEvent) {
        JSONObject jso = cloudEvent.getJso();
        int ret = -1;
        if (jso != null) {
            Log.d("LoginEmailActivity", "rec jso:" + jso.toString());
            try {
                ret = jso.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        // Types 30 and 29 are handled as failures. Each shows a non-cancelable alert (wrong
        // password or email not found), resets the current user, marks the error, ends the attempt
        // and stops the connection.
        if (cloudEvent.getType() == 30) {
            new AlertDialog.Builder(this, 2).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.password_input_wrong)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
            CloudConfig.curUser().reset();
            this.errorOccurred = true;
            this.loginInProgress = false;
            CloudUtil.getInstance().stopConn();
        } else if (cloudEvent.getType() == 29) {
            new AlertDialog.Builder(this, 2).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.email_not_exist)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).create().show();
            CloudConfig.curUser().reset();
            this.errorOccurred = true;
            this.loginInProgress = false;
            CloudUtil.getInstance().stopConn();
        } else if (cloudEvent.getType() == 1) {
            this.loginInProgress = false;
            if (ret == 0 && !this.errorOccurred) {
                finish();
            }
        } else if (cloudEvent.getType() == 32) {
            this.loginInProgress = false;
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The current user is reset after the default back handling, so data written by doLogin
        // does not remain when the user backs out.
        CloudConfig.curUser().reset();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_btn_facebook:
                loginWithQq();
                return;
            case R.id.login_btn_line:
                loginWithPhone();
                return;
            case R.id.login_btn_weixin:
                loginWithWeixin();
                return;
            case R.id.login_iv_show_pw:
                togglePasswordVisibility();
                return;
            case R.id.login_tv_forget_password:
                // Register and forgot password open the same RegisterEmailActivity and are told
                // apart by action_type: 2 here, 1 for register.
                Intent intent = new Intent(this, RegisterEmailActivity.class);
                intent.putExtra("action_type", 2);
                startActivity(intent);
                return;
            case R.id.login_tv_login:
                doLogin();
                return;
            case R.id.login_tv_register:
                Intent intent2 = new Intent(this, RegisterEmailActivity.class);
                intent2.putExtra("action_type", 1);
                startActivity(intent2);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login_email);
        this.wxLoginView = findViewById(R.id.login_btn_weixin);
        this.qqLoginView = findViewById(R.id.login_btn_facebook);
        this.phoneLoginView = findViewById(R.id.login_btn_line);
        this.phoneLoginView = findViewById(R.id.login_btn_line);
        this.emailInput = (EditText) findViewById(R.id.login_ed_email_address);
        // The saved "email_account" value prefills the field only when it is non-empty and passes
        // the email check.
        String string = PreferenceManager.getDefaultSharedPreferences(this).getString("email_account", "");
        if (string.length() != 0 && PasswordUtils.isValidEmail(string)) {
            this.emailInput.setText(string);
        }
        this.passwordInput = (EditText) findViewById(R.id.login_ed_email_password);
        this.registerButton = (TextView) findViewById(R.id.login_tv_register);
        this.forgetPasswordView = (TextView) findViewById(R.id.login_tv_forget_password);
        this.passwordToggle = (ImageView) findViewById(R.id.login_iv_show_pw);
        this.loginButton = (TextView) findViewById(R.id.login_tv_login);
        this.wxLoginView.setOnClickListener(this);
        this.qqLoginView.setOnClickListener(this);
        this.phoneLoginView.setOnClickListener(this);
        this.passwordToggle.setOnClickListener(this);
        this.registerButton.setOnClickListener(this);
        this.forgetPasswordView.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.loadingDialog = new TipDialog(this);
        // Touching outside does not close the dialog; it stays up until code dismisses it.
        this.loadingDialog.setCanceledOnTouchOutside(false);
        this.wxLoginHelper = new WxLogin(this, this.wxLoginListener);
        // Events are delivered between this call and the unregister in onDestroy, including while
        // the activity is paused.
        EventBus.getDefault().register(this);
        if (CloudUtil.getInstance() != null) {
            // Any connection held by CloudUtil is stopped when the screen is created.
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
        Dialog dialog = this.loadingDialog;
        // A loading dialog left showing when the activity was covered is closed when the activity
        // returns to the foreground.
        if (dialog != null && dialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }
}
