/*
 * Collects a six-character password through a PasswordView and passes it to a listener. On
 * confirm, a six-character entry is checked with PasswordUtils.isValidPassword and is either
 * cleared or forwarded. The view's input callback also forwards any entry that reaches six
 * characters, on its own path. Only the single-argument constructor builds the content and
 * listeners; the two-argument one builds neither.
 */
package com.privaria.widget.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrolix.lock.R;
import com.privaria.utils.PasswordUtils;
import com.privaria.widget.PasswordView;

public class PasswordDialog extends Dialog {
    private OnPasswordListener listener;
    /**
     * Public so that callers can read or reset the input directly.
     */
    public PasswordView passwordView;
    private TextView confirmButton;
    private TextView cancelButton;
    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public PasswordDialog(Context context) {
        this(context, R.style.device_list_0335);
        // Must precede setContentView, and setupListeners needs the content view to be set before
        // it can look up views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_body);
        setupListeners();
    }

    private void setupListeners() {
        passwordView = (PasswordView) findViewById(R.id.pd_input_pd);
        confirmButton = (TextView) findViewById(R.id.tv_input_ok);
        cancelButton = (TextView) findViewById(R.id.tv_input_cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null, empty and shorter entries are ignored; exactly six characters are required
                // before validation runs.
                if (!TextUtils.isEmpty(passwordView.getPassword()) && passwordView.getPassword().length() == 6) {
                    boolean res = PasswordUtils.isValidPassword(passwordView.getPassword());
                    if (!res) {
                        // An invalid password clears the input for another try, and the listener
                        // is not called.
                        passwordView.clearPassword();
                    } else
                        listener.onPasswordEntered(passwordView.getPassword());
                }
            }
        });


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasswordDialog.this.dismiss();
            }
        });

        passwordView.setPasswordListener(new PasswordView.PasswordListener() {
            @Override
            public void onPasswordComplete() {
            }

            @Override
            public void onPasswordChanged(String password) {

            }

            @Override
            public void onPasswordInput(String password, boolean success) {
                // Runs on each input event and forwards once the entry reaches six characters,
                // even if it has already been forwarded.
                if (!TextUtils.isEmpty(passwordView.getPassword()) && passwordView.getPassword().length() == 6) {
                    listener.onPasswordEntered(passwordView.getPassword());
                }
            }
        });
    }

    /**
     * Must be called before the user types or confirms, because both callbacks call the listener
     * without a null check.
     */
    public void setListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    public interface OnPasswordListener {
        void onPasswordEntered(final String psw);
    }
}
