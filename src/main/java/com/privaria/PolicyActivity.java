package com.privaria;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PolicyActivity extends BaseActivity implements View.OnClickListener {
    private Button agreementButton;
    private boolean showingAgreement = true;
    private Button privacyButton;
    private WebView webView;

    private void loadUrl(String str) {
        try {
            this.webView.loadUrl(str);
        } catch (Exception e) {
            Log.e("VEyes_PolicyActivity", e.getMessage());
        }
    }

    private void showPrivacyPolicy() {
        this.showingAgreement = false;
        loadUrl("file:///android_res/raw/privacy_policy_cn.txt");
    }

    private void showUserAgreement() {
        this.showingAgreement = true;
        loadUrl("file:///android_res/raw/user_agreement_cn.txt");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != 2131296447) {
            if (id != 2131296450 || this.showingAgreement) {
                return;
            }
            showUserAgreement();
            this.agreementButton.setTextColor(getResources().getColor(2131099967));
            this.privacyButton.setTextColor(getResources().getColor(2131099968));
            return;
        }
        if (!this.showingAgreement) {
            return;
        }
        showPrivacyPolicy();
        this.privacyButton.setTextColor(getResources().getColor(2131099967));
        this.agreementButton.setTextColor(getResources().getColor(2131099968));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492928);
        AppSettings.getInstance().applyOrientation(this);
        findViewById(2131298038).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyActivity.this.onBackPressed();
            }
        });
        this.agreementButton = (Button) findViewById(2131296450);
        this.privacyButton = (Button) findViewById(2131296447);
        this.agreementButton.setOnClickListener(this);
        this.privacyButton.setOnClickListener(this);
        this.webView = (WebView) findViewById(2131298662);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        showUserAgreement();
    }
}
