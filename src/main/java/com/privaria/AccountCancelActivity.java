/*
 * Runs account cancellation for a social-login user: the button sends the request through
 * CloudUtil and shows a waiting dialog, and the screen closes when a type-38 CloudEvent arrives.
 * The activity registers on the bus in onCreate before initView and unregisters in onDestroy.
 */
package com.privaria;

import android.os.Bundle;
import android.view.View;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.fragment.TabCameraFragment;
import com.privaria.widget.dialogs.AlertHelper;
import com.privaria.widget.dialogs.TipDialog;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AccountCancelActivity extends BaseActivity {
    private TipDialog cancelDialog;

    private void initView() {
        findViewById(R.id.account_cancel_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountCancelActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.btn_account_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Users who did not sign in socially just leave. The request is sent with an empty
                // string and nothing is read back here; completion arrives only through
                // EventOnCloudSocketEvent.
                if (CloudConfig.curUser().isSocialLogin()) {
                    // Refused while TabCameraFragment.deviceList still has entries.
                    if (TabCameraFragment.deviceList.size() > 0) {
                        AlertHelper.showAlert(AccountCancelActivity.this, AccountCancelActivity.this.getString(R.string.account_cancel_error), true);
                        return;
                    }
                    if (AccountCancelActivity.this.cancelDialog != null) {
                        AccountCancelActivity.this.cancelDialog.show();
                    }
                    CloudUtil.getInstance().setAccountCancel("");
                    return;
                }
                AccountCancelActivity.this.finish();
            }
        });
        this.cancelDialog = new TipDialog(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent cloudEvent) {
        // On type 38 it deletes every stored message, closes the waiting dialog if it is showing,
        // posts a new type-7 CloudEvent for other subscribers and then finishes.
        if (cloudEvent == null || cloudEvent.getType() != 38) {
            return;
        }
        CloudConfig.getMsgStorage().deleteAllMsgs();
        TipDialog tipDialog = this.cancelDialog;
        if (tipDialog != null && tipDialog.isShowing()) {
            this.cancelDialog.dismiss();
        }
        EventBus.getDefault().post(new CloudEvent(7));
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_account_cancel);
        EventBus.getDefault().register(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
