/*
 * Shows either the user agreement or the privacy policy, loaded from raw resource text files into
 * a WebView, with two buttons that switch between them. showingAgreement records which document is
 * on screen. onClick uses it to ignore a tap on the button whose document is already shown, and
 * recolors the buttons so the active one gets policy_013f and the other gets policy_0140.
 */
package com.privaria;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class PolicyActivity extends BaseActivity implements View.OnClickListener {
    private Button agreementButton;
    /**
     * Starts true to match the agreement that onCreate loads first.
     */
    private boolean showingAgreement = true;
    private Button privacyButton;
    private WebView webView;

    /**
     * A failed load is only logged under the tag, not rethrown, so the screen stays open.
     */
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
        if (id != R.id.btn_private) {
            // The agreement button acts only while the privacy policy is showing, so repeated taps
            // do not reload the page.
            if (id != R.id.btn_user || this.showingAgreement) {
                return;
            }
            showUserAgreement();
            this.agreementButton.setTextColor(getResources().getColor(R.color.policy_013f));
            this.privacyButton.setTextColor(getResources().getColor(R.color.policy_0140));
            return;
        }
        // The privacy button likewise acts only while the agreement is showing.
        if (!this.showingAgreement) {
            return;
        }
        showPrivacyPolicy();
        this.privacyButton.setTextColor(getResources().getColor(R.color.policy_013f));
        this.agreementButton.setTextColor(getResources().getColor(R.color.policy_0140));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_policy);
        AppSettings.getInstance().applyOrientation(this);
        findViewById(R.id.policy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PolicyActivity.this.onBackPressed();
            }
        });
        this.agreementButton = (Button) findViewById(R.id.btn_user);
        this.privacyButton = (Button) findViewById(R.id.btn_private);
        this.agreementButton.setOnClickListener(this);
        this.privacyButton.setOnClickListener(this);
        this.webView = (WebView) findViewById(R.id.web_policy);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        // The agreement loads first, matching the initial flag; the buttons keep their layout
        // colors until the first switch.
        showUserAgreement();
    }
}
