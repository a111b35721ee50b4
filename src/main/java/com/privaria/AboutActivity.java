/*
 * Runs the About screen: it shows the app version, offers update checks, logout and account
 * cancellation, and opens a hidden server-address dialog after repeated taps on an image. onCreate
 * calls initView before initData, so the version and tip views exist before initData registers on
 * the EventBus and EventOnCloudSocketEvent can write into them. The version comes from
 * getVersionName, which also records the installed version in default SharedPreferences. The
 * server dialog accepts only one of two fixed host:port strings, stores it under "stcp_url" and
 * restarts the app.
 */
package com.privaria;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.PasswordUtils;
import com.privaria.utils.UpgradeManager;
import com.privaria.widget.dialogs.CustomAlertBuilder;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AboutActivity extends BaseActivity {
    /**
     * Set to this activity by initData during onCreate, before any tap can reach showServerDialog,
     * which uses it for inflating, preferences and the restart.
     */
    private Context activityContext;
    private int clickCount;
    private TextView updateTipView;
    private TextView versionInfoView;
    /**
     * Assigned in showServerDialog just before show(), so the positive-button handler can cancel
     * it through this field.
     */
    private AlertDialog serverDialog;
    private TextView versionView;
    private ImageView debugImage;

    /**
     * Registers first so update results can reach EventOnCloudSocketEvent. The baidu channel stops
     * there and Huawei builds skip the check, so only other builds call checkUpdate(false, false)
     * at startup.
     */
    private void initData() {
        this.activityContext = this;
        EventBus.getDefault().register(this);
        if (DebugConfig.baiduChannel) {
            return;
        }
        if (!AppSettings.isHuawei) {
            UpgradeManager.init(this);
            UpgradeManager.getInstance().checkUpdate(false, false);
        }
    }

    private void initView() {
        findViewById(R.id.nav_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.about_tv_policy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.startActivity(new Intent(AboutActivity.this, PolicyActivity.class));
            }
        });
        this.versionView = (TextView) findViewById(R.id.about_tv_app_version);
        this.versionView.setText(getVersionName());
        this.versionInfoView = (TextView) findViewById(R.id.about_tv_version_code);
        View updateButton = findViewById(R.id.btn_viewtab_update);
        this.updateTipView = (TextView) findViewById(R.id.update_tip);
        // Huawei builds hide both update tips and leave the update button without a click handler.
        if (AppSettings.isHuawei) {
            this.updateTipView.setVisibility(View.GONE);
            findViewById(R.id.update_tip1).setVisibility(View.GONE);
        } else {
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The baidu channel opens a market page for this package instead of calling
                    // UpgradeManager; the empty second argument leaves the market app unpinned.
                    if (DebugConfig.baiduChannel) {
                        AboutActivity aboutActivity = AboutActivity.this;
                        aboutActivity.openMarket(aboutActivity.getPackageName(), "");
                        return;
                    }
                    UpgradeManager.init(AboutActivity.this);
                    UpgradeManager.getInstance().checkUpdate(true, true);
                }
            });
        }
        View cancelButton = findViewById(R.id.btn_viewtab_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AboutActivity.this, AccountCancelActivity.class);
                AboutActivity.this.startActivity(intent);
                AboutActivity.this.finish();
            }
        });
        final View exitButton = findViewById(R.id.btn_viewtab_exit);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only social-login users act here; for others the button is hidden, and a stray
                // click does nothing.
                if (CloudConfig.curUser().isSocialLogin()) {
                    CloudUtil.getInstance().userLogout();
                    AboutActivity.this.finish();
                }
            }
        });
        if (CloudConfig.curUser().isSocialLogin()) {
            exitButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            exitButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
        this.debugImage = (ImageView) findViewById(R.id.img_debug);
        // The check runs before the increment: taps 1 to 6 raise the count to 6 and the seventh
        // opens the dialog. The reset plus the increment then leaves 1, so each later opening
        // takes six more taps.
        this.debugImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps on the image open the hidden server settings
                if (AboutActivity.this.clickCount >= 6) {
                    AboutActivity.this.showServerDialog();
                    AboutActivity.this.clickCount = 0;
                }
                AboutActivity.this.clickCount++;
            }
        });
    }

    /**
     * Reacts only to type 37, on the main thread because it updates views. With stored version
     * "2.1" and changelog "Fixes" the text reads "<label> : 2.1" plus a new line and "Fixes". The
     * getString default is evaluated first, so getVersionName runs and rewrites "versionname" on
     * every such event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent cloudEvent) {
        if (cloudEvent == null || cloudEvent.getType() != 37) {
            return;
        }
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String versionName = defaultSharedPreferences.getString("last_version_name", getVersionName());
        String changelog = defaultSharedPreferences.getString("last_changelog", "");
        TextView textView = this.versionInfoView;
        textView.setText(getString(R.string.about_app_version) + " : " + versionName + "\n" + changelog);
        this.updateTipView.setText(R.string.news);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData; without it the bus would keep holding this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The field starts with the saved "stcp_url", or, when none is saved, CloudConfig's default
     * server and port joined by a colon. The cursor is placed at the end.
     */
    private void showServerDialog() {
        View dialogView = LayoutInflater.from(this.activityContext).inflate(R.layout.layout_server_setting, (ViewGroup) null);
        final EditText editText = (EditText) dialogView.findViewById(R.id.url_ip);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activityContext);
        String str = defaultSharedPreferences.getString("stcp_url", CloudConfig.CLOUDSERVER + ":" + CloudConfig.CLOUDSERVER_PORT);
        editText.setText(str);
        editText.setSelection(str.length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Typing just a port fills in the matching known server
                if (editable.toString().equals("1503")) {
                    // The replacement no longer equals a bare port, so the watcher call that
                    // setText triggers changes nothing. The selection indices 17 and 23 are the
                    // lengths of the two replacement strings, which puts the cursor at the end.
                    editText.setText("203.0.113.10:1503");
                    editText.setSelection(17);
                } else if (editable.toString().equals("8080")) {
                    editText.setText("iot.server.example:8080");
                    editText.setSelection(23);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        });
        CustomAlertBuilder customAlertBuilder = new CustomAlertBuilder(this.activityContext, 3);
        customAlertBuilder.setTitle("Server URL:");
        new LinearLayout.LayoutParams(-1, -2);
        customAlertBuilder.setView(dialogView);
        // Input must trim and split on ':' into exactly two parts and must equal one of the two
        // known strings; for example "host:1:2" gives three parts and is rejected. commit() writes
        // synchronously, so the value is stored before restartApp is called.
        customAlertBuilder.setPositiveButton(17039370, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                String serverUrl;
                if (editText.getText() != null) {
                    String[] split = editText.getText().toString().trim().split(":");
                    serverUrl = split.length == 2 ? editText.getText().toString().trim() : null;
                } else {
                    serverUrl = null;
                }
                if (serverUrl != null) {
                    if (!serverUrl.equals("iot.server.example:8080") && !serverUrl.equals("203.0.113.10:1503")) {
                        VLockApplication.showToast("Error: Wrong Server Url");
                        return;
                    }
                    SharedPreferences.Editor edit = defaultSharedPreferences.edit();
                    edit.putString("stcp_url", serverUrl);
                    edit.commit();
                    AboutActivity.this.serverDialog.cancel();
                    VLockApplication.showToast("Setting success. Restart APP!");
                    PasswordUtils.restartApp(AboutActivity.this.activityContext);
                    return;
                }
                VLockApplication.showToast("Error: Wrong Server Url");
            }
        });
        customAlertBuilder.setNegativeButton(17039360, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        });
        this.serverDialog = customAlertBuilder.create();
        this.serverDialog.setCanceledOnTouchOutside(true);
        this.serverDialog.show();
        this.serverDialog.getWindow().clearFlags(131072);
        this.serverDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Returns without action when packageName is empty. A non-empty marketPackage pins the intent
     * to that app. Any failure of startActivity, such as no app handling the market URI, is
     * printed and swallowed.
     */
    public void openMarket(String packageName, String marketPackage) {
        try {
            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName));
            if (!TextUtils.isEmpty(marketPackage)) {
                intent.setPackage(marketPackage);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the installed versionName, or "" if the package lookup throws. When it differs from
     * the stored "versionname" (also on first run, where the stored default is ""), it resets
     * "bondupdatetime" to 0. For example, stored "1.0" with installed "1.1" rewrites both keys.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            String packageName = getPackageName();
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
            SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            String savedVersion = defaultSharedPreferences.getString("versionname", "");
            SharedPreferences.Editor edit = defaultSharedPreferences.edit();
            if (!versionName.equals(savedVersion)) {
                edit.putString("versionname", versionName);
                edit.putLong("bondupdatetime", 0L);
            } else {
                edit.putString("versionname", versionName);
            }
            edit.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }
}
