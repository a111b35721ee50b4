/*
 * Login screen that starts WeChat sign-in through WxLogin once the user has agreed to the policy.
 * A click first checks the stored agreement; if it is missing, a PolicyDialog is shown and
 * policyCallback starts the same login on agreement. A loading dialog is shown while logging in
 * and is dismissed on error or in onResume. Success finishes the activity and sets
 * TabMineFragment.loggedIn.
 */
package com.privaria;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.privaria.cloud.CloudConfig;
import com.privaria.fragment.TabMineFragment;
import com.privaria.utils.LogUtils;
import com.privaria.utils.wxlogin.WxLogin;
import com.privaria.widget.dialogs.PolicyDialog;
import com.privaria.widget.dialogs.TipDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private View secondLoginButton;
    private View thirdLoginButton;
    TipDialog loadingDialog;
    private PolicyDialog.OnPolicyListener policyCallback;
    private View weixinButton;
    private WxLogin wxLoginHelper;
    /**
     * WxLogin reports results here; an error only dismisses a showing loading dialog.
     */
    private WxLogin.WxLoginListener wxLoginListener = new WxLogin.WxLoginListener() {
        @Override
        public void onLoginError(int errno) {
            Log.d("VEyes_LoginActivity", "onWXLoginError errno: " + errno);
            TipDialog tipDialog = LoginActivity.this.loadingDialog;
            if (tipDialog == null || !tipDialog.isShowing()) {
                return;
            }
            LoginActivity.this.loadingDialog.dismiss();
        }

        @Override
        public void onLoginSuccess() {
            Log.d("VEyes_LoginActivity", "onWXLoginSuccess");
            LoginActivity.this.finish();
            TabMineFragment.loggedIn = true;
        }
    };

    // Shows the policy dialog when the user has not agreed to it yet
    private boolean isPolicyAgreed() {
        // "agree_policy" reads as false when never stored. When the dialog is shown this returns
        // false, so the caller stops and policyCallback must carry on if the user agrees.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("agree_policy", false)) {
            return true;
        }
        PolicyDialog policyDialog = new PolicyDialog(this);
        policyDialog.setListener(this.policyCallback);
        policyDialog.show();
        return false;
    }

    private void loginWithWeixin() {
        if (isPolicyAgreed()) {
            LogUtils.log("onClickWeixin");
            TipDialog tipDialog = this.loadingDialog;
            if (tipDialog != null) {
                tipDialog.show();
            }
            // The same show/reset/startLogin steps are repeated in policyCallback; a change to one
            // must be made to the other.
            CloudConfig.curUser().reset();
            Log.d("VEyes_LoginActivity", "WXLoginHelper.loginWX()");
            this.wxLoginHelper.startLogin();
        }
    }

    private void onSecondLogin() {
    }

    private void onThirdLogin() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three login buttons are ignored.
        int id = view.getId();
        if (id == R.id.loginmenu_btn_weixin) {
            loginWithWeixin();
        } else if (id != R.id.loginmenu_btn_yandex) {
            if (id != R.id.loginmenu_btn_google) {
                return;
            }
            onThirdLogin();
        } else {
            onSecondLogin();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.loginmenu);
        this.weixinButton = findViewById(R.id.loginmenu_btn_weixin);
        this.secondLoginButton = findViewById(R.id.loginmenu_btn_yandex);
        this.thirdLoginButton = findViewById(R.id.loginmenu_btn_google);
        this.weixinButton.setOnClickListener(this);
        this.secondLoginButton.setOnClickListener(this);
        this.thirdLoginButton.setOnClickListener(this);
        this.loadingDialog = new TipDialog(this);
        this.wxLoginHelper = new WxLogin(this, this.wxLoginListener);
        // Assigned in onCreate, before any click can reach isPolicyAgreed, which hands it to the
        // dialog. Refusal does nothing.
        this.policyCallback = new PolicyDialog.OnPolicyListener() {
            @Override
            public void onPolicyResult(boolean agreed) {
                if (agreed) {
                    LogUtils.log("user agree policy and start wechat login");
                    TipDialog tipDialog = LoginActivity.this.loadingDialog;
                    if (tipDialog != null) {
                        tipDialog.show();
                    }
                    CloudConfig.curUser().reset();
                    Log.d("VEyes_LoginActivity", "WXLoginHelper.loginWX()");
                    LoginActivity.this.wxLoginHelper.startLogin();
                }
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a loading dialog still showing does not stay up once the screen
        // is back in front.
        TipDialog tipDialog = this.loadingDialog;
        if (tipDialog == null || !tipDialog.isShowing()) {
            return;
        }
        this.loadingDialog.dismiss();
    }
}
