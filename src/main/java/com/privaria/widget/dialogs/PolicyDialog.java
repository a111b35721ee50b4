/*
 * Shows the user agreement or the privacy policy in a WebView, with two tab buttons that switch
 * the page and swap their colours. Agree stores "agree_policy" as true in the default
 * SharedPreferences, then reports true; disagree reports false; both dismiss. Only the
 * single-argument constructor sets the context and builds the views, and the dialog cannot be
 * cancelled by back or an outside touch.
 */
package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.belrolix.lock.R;

public class PolicyDialog extends Dialog {
    /**
     * Records which page is loaded, so that clicking the tab already active reloads nothing.
     */
    private boolean showingUserAgreement = true;
    private WebView webView;
    private Button userAgreementTab;
    private Button privacyTab;

    private OnPolicyListener listener;

    private Context context;

    public PolicyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private void setupViews() {
        userAgreementTab = (Button) findViewById(R.id.title_user);
        privacyTab = (Button) findViewById(R.id.title_private);

        userAgreementTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingUserAgreement) return;
                showUserAgreement();
                // policy_0063 marks the active tab and policy_0072 the inactive one, mirrored in
                // the other tab's handler.
                userAgreementTab.setTextColor(context.getResources().getColor(R.color.policy_0063));
                privacyTab.setTextColor(context.getResources().getColor(R.color.policy_0072));
            }
        });

        privacyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showingUserAgreement) return;
                showPrivacyPolicy();
                privacyTab.setTextColor(context.getResources().getColor(R.color.policy_0063));
                userAgreementTab.setTextColor(context.getResources().getColor(R.color.policy_0072));
            }
        });

        View agreeButton = findViewById(R.id.tv_policy_agree);
        View disagreeButton = findViewById(R.id.tv_policy_deny);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onPolicyResult(false);
                dismiss();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is already stored by the time the
                // listener receives true.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("agree_policy", true);
                editor.commit();
                if (listener != null) listener.onPolicyResult(true);
                dismiss();
            }
        });

        webView = (WebView) findViewById(R.id.dialog_web_policy);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);

        //Load default UserAgreement.
        showUserAgreement();
    }

    private void showPrivacyPolicy() {
        showingUserAgreement = false;
        loadPage("file:///android_res/raw/privacy_policy_cn.txt");
    }

    private void showUserAgreement() {
        showingUserAgreement = true;
        loadPage("file:///android_res/raw/user_agreement_cn.txt");
    }

    public PolicyDialog(Context context) {
        this(context, R.style.device_list_0335);
        // The click handlers read context later, so it has to be assigned in this constructor.
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.policy_body);
        setupViews();
        // Together with the next line, only the agree and disagree buttons can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void loadPage(String url) {
        try {
            webView.loadUrl(url);
        } catch (Exception ex) {
            // A load failure is only logged; the WebView keeps whatever it showed before.
            Log.e("VEyes_PolicyDialog", ex.getMessage());
        }
    }

    public void setListener(OnPolicyListener listener) {
        this.listener = listener;
    }

    public interface OnPolicyListener {
        void onPolicyResult(boolean agree);
    }
}
