/*
 * Lets the user choose which push channel delivers notifications, and toggle a subscription and
 * push switch that depends on a WeChat login. onCreate first finds and wires the views, then
 * initData reads the per-channel tokens held as static fields on MainActivity to enable or grey
 * out each row, restores the chosen channel from default preferences and registers for EventBus
 * cloud events. A tap on an available row calls selectPushType, which moves the check mark, sets
 * the process-wide VLockApplication.pushType and records the index in pushType. The choice is only
 * sent to the cloud and saved when the screen is left through onBackPressed, which writes a
 * letter-prefixed token and the index.
 */
package com.privaria;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrolix.lock.MainActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudUtil;
import com.privaria.widget.dialogs.CustomAlertBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 消息管理
 */
public class PushManageActivity extends BaseActivity implements View.OnClickListener {

    //返回
    private ImageView backButton;
    //Fcm推送
    private RelativeLayout fcmLayout;
    //订阅云锁
    private RelativeLayout subscribeLayout;
    //华为推送
    private RelativeLayout hmsLayout;
    //小米手机
    private RelativeLayout miLayout;
    //Oppo手机
    private RelativeLayout oppoLayout;
    //Vivo手机
    private RelativeLayout vivoLayout;
    //帮助
    private RelativeLayout helpLayout;

    //FCM推送文字
    private TextView fcmText;
    //微信登录文字
    private TextView wechatLoginText;
    //HMS推送文字
    private TextView hmsText;
    //小米手机文字
    private TextView miText;
    //OPPO手机文字
    private TextView oppoText;
    //VIVO手机文字
    private TextView vivoText;
    //云锁公众号订阅状态
    private TextView subscribeStatusText;

    //FCM选中图标
    private ImageView fcmCheck;
    //HMS选中图标
    private ImageView hmsCheck;
    //mi选中图标
    private ImageView miCheck;
    //oppo选中图标
    private ImageView oppoCheck;
    //vivo选中图标
    private ImageView vivoCheck;

    /**
     * Set by initData from whether each static token is non-empty; onClick ignores taps on a row
     * whose flag is false, so a channel without a token cannot be picked on this screen.
     */
    private boolean fcmAvailable = true;
    private boolean hmsAvailable = true;
    private boolean miAvailable = true;
    private boolean oppoAvailable = true;
    private boolean vivoAvailable = true;

    /**
     * Index of the selected channel: 0 FCM, 1 HMS, 2 Mi, 3 OPPO, 4 VIVO. It stays -1 when nothing
     * was restored or tapped, because the default branch of selectPushType does not assign it.
     */
    private int pushType = -1;

    /**
     * Cleared when the current cloud user is not a WeChat login; taps on the subscribe row then do
     * nothing.
     */
    private boolean wechatLoggedIn = true;

    //特殊版本微信推送消息
    private CheckBox pushEnableCheckBox;

    //判断是否是特殊版本微信推送
    private boolean isWechatCustomBuild() {
        // Read with false as the fallback; it decides which lock name, icon and message the
        // subscribe texts and dialog use.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PushManageActivity.this);
        return preferences.getBoolean("wechat_custom_haman", false);
    }

    /**
     * Must run after initView, because it writes to the text views found there; the EventBus
     * registration here is undone in onDestroy.
     */
    private void initData() {
        EventBus.getDefault().register(this);
        // Rows with a token get colour n06 and the others n07; the same test is repeated for each
        // of the five channels.
        if (!TextUtils.isEmpty(MainActivity.fcmToken)) {
            fcmText.setTextColor(getResources().getColor(R.color.text_color_n06));
            fcmAvailable = true;
        } else {
            fcmText.setTextColor(getResources().getColor(R.color.text_color_n07));
            fcmAvailable = false;
        }

        if (!TextUtils.isEmpty(MainActivity.hmsToken)) {
            hmsText.setTextColor(getResources().getColor(R.color.text_color_n06));
            hmsAvailable = true;
        } else {
            hmsText.setTextColor(getResources().getColor(R.color.text_color_n07));
            hmsAvailable = false;
        }

        if (!TextUtils.isEmpty(MainActivity.miToken)) {
            miText.setTextColor(getResources().getColor(R.color.text_color_n06));
            miAvailable = true;
        } else {
            miText.setTextColor(getResources().getColor(R.color.text_color_n07));
            miAvailable = false;
        }

        if (!TextUtils.isEmpty(MainActivity.oppoToken)) {
            oppoText.setTextColor(getResources().getColor(R.color.text_color_n06));
            oppoAvailable = true;
        } else {
            oppoText.setTextColor(getResources().getColor(R.color.text_color_n07));
            oppoAvailable = false;
        }

        if (!TextUtils.isEmpty(MainActivity.vivoToken)) {
            vivoText.setTextColor(getResources().getColor(R.color.text_color_n06));
            vivoAvailable = true;
        } else {
            vivoText.setTextColor(getResources().getColor(R.color.text_color_n07));
            vivoAvailable = false;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The saved token is a one-letter channel prefix, a colon and the raw token, as written by
        // onBackPressed, for example "H:abc".
        String pushtoken = preferences.getString("pushtoken", "");

        int type = preferences.getInt("pushtype",-1);
        // Used only when no index was saved: the index is derived from the prefix, so "H:abc"
        // gives 1 and "V:xyz" gives 4. An empty token or any other first letter leaves -1, which
        // selectPushType treats as no channel.
        if (type == -1) {
            if (!TextUtils.isEmpty(pushtoken)) {
                if (pushtoken.startsWith("A")) {
                    type = 0;
                } else if (pushtoken.startsWith("H")) {
                    type = 1;
                } else if (pushtoken.startsWith("M")) {
                    type = 2;
                } else if (pushtoken.startsWith("O")) {
                    type = 3;
                } else if (pushtoken.startsWith("V")) {
                    type = 4;
                }
            }
        }

        // Availability flags are not checked here, so a restored index is marked even if that
        // channel has no token now.
        selectPushType(type);

        // Only the label colour and the wechatLoggedIn flag depend on the login; the subscribe row
        // stays clickable but onClick ignores it.
        if (CloudConfig.curUser().isWXLogin()) {
            wechatLoginText.setTextColor(getResources().getColor(R.color.text_color_n06));
            wechatLoggedIn = true;
        } else {
            wechatLoginText.setTextColor(getResources().getColor(R.color.text_color_n07));
            wechatLoggedIn = false;
        }
    }

    /**
     * Every row sends its clicks to this activity's onClick; the subscribe text built here comes
     * from stored preferences and is overwritten later by EventOnCloudSocketEvent.
     */
    private void initView() {
        backButton = findViewById(R.id.img_back);
        fcmLayout = findViewById(R.id.id_rl_item_fcm);
        subscribeLayout = findViewById(R.id.id_rl_wechat_subscribe);
        hmsLayout = findViewById(R.id.id_rl_item_hms);
        miLayout = findViewById(R.id.id_rl_item_mi);
        oppoLayout = findViewById(R.id.id_rl_item_oppo);
        vivoLayout = findViewById(R.id.id_rl_item_vivo);
        helpLayout = findViewById(R.id.id_rl_help);

        fcmText = findViewById(R.id.id_tv_fcm_text);
        wechatLoginText = findViewById(R.id.id_tv_wechat_text);
        hmsText = findViewById(R.id.id_tv_hms_text);
        miText = findViewById(R.id.id_tv_mi_text);
        oppoText = findViewById(R.id.id_tv_oppo_text);
        vivoText = findViewById(R.id.id_tv_vivo_text);
        subscribeStatusText = findViewById(R.id.id_tv_subscribe_status_text);

        fcmCheck = findViewById(R.id.id_iv_fcm_check);
        hmsCheck = findViewById(R.id.id_iv_hms_check);
        miCheck = findViewById(R.id.id_iv_mi_check);
        oppoCheck = findViewById(R.id.id_iv_oppo_check);
        vivoCheck = findViewById(R.id.id_iv_vivo_check);

        backButton.setOnClickListener(this);
        fcmLayout.setOnClickListener(this);
        subscribeLayout.setOnClickListener(this);
        hmsLayout.setOnClickListener(this);
        miLayout.setOnClickListener(this);
        oppoLayout.setOnClickListener(this);
        vivoLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);

        //特殊版本微信推送消息
        pushEnableCheckBox = findViewById(R.id.id_cb_wechat_pushenable_checkbox);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PushManageActivity.this);
        boolean subscribe = preferences.getBoolean("wechat_subscribe_status", false);

        // All four branches append the same coloured lock name to a subscribed or unsubscribed
        // prompt through Html.fromHtml; only the name differs between the custom-build flag and
        // the default.
        if (isWechatCustomBuild()) {
            if (subscribe) {
                subscribeStatusText.setText(Html.fromHtml(
                        getString(R.string.wechat_subscribe_prompt)
                        + "<font color=#18BBD8>示例门锁</font>"));
            } else {
                subscribeStatusText.setText(Html.fromHtml(
                        getString(R.string.wechat_unsubscribe_prompt)
                        + "<font color=#18BBD8>示例门锁</font>"));
            }
        } else {
            if (subscribe) {
                subscribeStatusText.setText(Html.fromHtml(
                        getString(R.string.wechat_subscribe_prompt)
                        + "<font color=#18BBD8>视讯云锁</font>"));
            } else {
                subscribeStatusText.setText(Html.fromHtml(
                        getString(R.string.wechat_unsubscribe_prompt)
                        + "<font color=#18BBD8>视讯云锁</font>"));
            }
        }

        // The checkbox starts from the stored push flag; the code changes it only from the
        // subscribe row tap and from cloud events.
        boolean pushEnable = preferences.getBoolean("wechat_pushenable_status", false);
        pushEnableCheckBox.setChecked(pushEnable);
    }

    //接收云端事件,刷新微信公众号订阅及推送状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent cloudEvent) {
        // Events arrive on the main thread because of ThreadMode.MAIN, so the views can be touched
        // directly; null events are ignored.
        if (cloudEvent == null) {
            return;
        }
        // Type 5 shows an insufficient-permission toast and closes the screen, type 26 just closes
        // it, and type 51 carries the subscription state as JSON.
        switch (cloudEvent.getType()) {
            case 5:
                VLockApplication.showToast(R.string.msg_insufficient_permissions);
                finish();
                break;

            case 26:
                finish();
                break;

            case 51:
                JSONObject jso = cloudEvent.getJso();
                // optBoolean gives false for a missing key, so a payload without these fields
                // shows the unsubscribed prompt and clears the checkbox.
                boolean wechatmpsubscriber = jso.optBoolean("wechatmpsubscriber");
                boolean wechatmppushenabled = jso.optBoolean("wechatmppushenabled");

                // When not subscribed the checkbox is forced off whatever the push flag says. The
                // received state updates only the views, not the stored preference that onClick
                // reads.
                if (isWechatCustomBuild()) {
                    if (wechatmpsubscriber) {
                        pushEnableCheckBox.setChecked(wechatmppushenabled);
                        subscribeStatusText.setText(Html.fromHtml(
                                getString(R.string.wechat_subscribe_prompt)
                                + "<font color=#18BBD8>示例门锁</font>"));
                    } else {
                        pushEnableCheckBox.setChecked(false);
                        subscribeStatusText.setText(Html.fromHtml(
                                getString(R.string.wechat_unsubscribe_prompt)
                                + "<font color=#18BBD8>示例门锁</font>"));
                    }
                } else {
                    if (wechatmpsubscriber) {
                        pushEnableCheckBox.setChecked(wechatmppushenabled);
                        subscribeStatusText.setText(Html.fromHtml(
                                getString(R.string.wechat_subscribe_prompt)
                                + "<font color=#18BBD8>视讯云锁</font>"));
                    } else {
                        pushEnableCheckBox.setChecked(false);
                        subscribeStatusText.setText(Html.fromHtml(
                                getString(R.string.wechat_unsubscribe_prompt)
                                + "<font color=#18BBD8>视讯云锁</font>"));
                    }
                }
                break;
        }
    }


    /**
     * Shows exactly one check mark for indexes 0 to 4 and hides all five for any other value; the
     * choice is kept only in memory until onBackPressed saves it.
     */
    public void selectPushType(int type) {
        switch (type) {
            //Fcm
            case 0:
                fcmCheck.setVisibility(View.VISIBLE);
                hmsCheck.setVisibility(View.GONE);
                miCheck.setVisibility(View.GONE);
                oppoCheck.setVisibility(View.GONE);
                vivoCheck.setVisibility(View.GONE);
                VLockApplication.pushType = VLockApplication.PushType.FCM_PUSH;
                pushType = 0;
                break;

            //华为
            case 1:
                fcmCheck.setVisibility(View.GONE);
                hmsCheck.setVisibility(View.VISIBLE);
                miCheck.setVisibility(View.GONE);
                oppoCheck.setVisibility(View.GONE);
                vivoCheck.setVisibility(View.GONE);
                VLockApplication.pushType = VLockApplication.PushType.HMS_PUSH;
                pushType = 1;
                break;

            //小米
            case 2:
                fcmCheck.setVisibility(View.GONE);
                hmsCheck.setVisibility(View.GONE);
                miCheck.setVisibility(View.VISIBLE);
                oppoCheck.setVisibility(View.GONE);
                vivoCheck.setVisibility(View.GONE);
                VLockApplication.pushType = VLockApplication.PushType.MI_PUSH;
                pushType = 2;
                break;

            //OPPO
            case 3:
                fcmCheck.setVisibility(View.GONE);
                hmsCheck.setVisibility(View.GONE);
                miCheck.setVisibility(View.GONE);
                oppoCheck.setVisibility(View.VISIBLE);
                vivoCheck.setVisibility(View.GONE);
                VLockApplication.pushType = VLockApplication.PushType.MI_PUSH;
                pushType = 3;
                break;

            //VIVO
            case 4:
                fcmCheck.setVisibility(View.GONE);
                hmsCheck.setVisibility(View.GONE);
                miCheck.setVisibility(View.GONE);
                oppoCheck.setVisibility(View.GONE);
                vivoCheck.setVisibility(View.VISIBLE);
                VLockApplication.pushType = VLockApplication.PushType.MI_PUSH;
                pushType = 4;
                break;

            // For -1 or any unknown index no mark is shown, the global type becomes WX_PUSH and
            // the pushType field keeps its earlier value.
            default:
                fcmCheck.setVisibility(View.GONE);
                hmsCheck.setVisibility(View.GONE);
                miCheck.setVisibility(View.GONE);
                oppoCheck.setVisibility(View.GONE);
                vivoCheck.setVisibility(View.GONE);
                VLockApplication.pushType = VLockApplication.PushType.WX_PUSH;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The super call runs first and finishes the screen; the cloud update and the preference
        // write still run afterwards in this same call.
        super.onBackPressed();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor editor = preferences.edit();
        CloudConfig.LoginUser user = CloudConfig.curUser();
        // Each prefix letter matches the one initData parses back. For -1 no token is sent or
        // saved, but -1 is still written as the pushtype.
        switch (pushType) {
            case 0:
                CloudUtil.getInstance().pushTokenUpdate(user, "A:" + MainActivity.fcmToken);
                editor.putString("pushtoken", "A:" + MainActivity.fcmToken);
                break;

            case 1:
                CloudUtil.getInstance().pushTokenUpdate(user, "H:" + MainActivity.hmsToken);
                editor.putString("pushtoken", "H:" + MainActivity.hmsToken);
                break;

            case 2:
                CloudUtil.getInstance().pushTokenUpdate(user, "M:" + MainActivity.miToken);
                editor.putString("pushtoken", "M:" + MainActivity.miToken);
                break;

            case 3:
                CloudUtil.getInstance().pushTokenUpdate(user, "O:" + MainActivity.oppoToken);
                editor.putString("pushtoken", "O:" + MainActivity.oppoToken);
                break;

            case 4:
                CloudUtil.getInstance().pushTokenUpdate(user, "V:" + MainActivity.vivoToken);
                editor.putString("pushtoken", "V:" + MainActivity.vivoToken);
                break;
        }

        editor.putInt("pushtype", pushType);
        // commit writes synchronously, so the next initData reads the new token and index.
        editor.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back image goes through onBackPressed, so leaving by the button also sends and
            // saves the choice.
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.id_rl_item_fcm:
                // The pushType test skips the toast and the reselection when the tapped row is
                // already selected.
                if (fcmAvailable && pushType != 0) {
                    VLockApplication.showToast(R.string.push_choose_fcm);
                    selectPushType(0);
                }
                break;

            case R.id.id_rl_item_hms:
                if (hmsAvailable && pushType != 1) {
                    VLockApplication.showToast(R.string.push_choose_hms);
                    selectPushType(1);
                }
                break;

            case R.id.id_rl_item_mi:
                if (miAvailable && pushType != 2) {
                    VLockApplication.showToast(R.string.push_choose_mi);
                    selectPushType(2);
                }
                break;

            case R.id.id_rl_item_oppo:
                if (oppoAvailable && pushType != 3) {
                    VLockApplication.showToast(R.string.push_choose_oppo);
                    selectPushType(3);
                }
                break;

            case R.id.id_rl_item_vivo:
                if (vivoAvailable && pushType != 4) {
                    VLockApplication.showToast(R.string.push_choose_vivo);
                    selectPushType(4);
                }
                break;

            case R.id.id_rl_wechat_subscribe:
                // The stored subscribe flag is read here, not the state from the last cloud event,
                // to choose between the dialog and the toggle.
                if (wechatLoggedIn) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PushManageActivity.this);
                    boolean subscribe = preferences.getBoolean("wechat_subscribe_status", false);
                    // Default icon, message and lock name, replaced below by the custom-build set
                    // when that flag is true.
                    int iconId = R.drawable.vlock_appicon;
                    int messageId = R.string.msg_enter_wechat_subscribe_yunlock;
                    String lockName = "视讯云锁";

                    if (isWechatCustomBuild()) {
                        iconId = R.drawable.hmlock_appicon;
                        messageId = R.string.msg_enter_wechat_subscribe_harmanlock;
                        lockName = "示例门锁";
                    }

                    // When not subscribed, the lock name is copied to the clipboard before the
                    // dialog opens, so it is ready to paste once the other app starts.
                    if (!subscribe) {
                        ClipboardManager cmb = (ClipboardManager) PushManageActivity.this.getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(null, lockName);
                        cmb.setPrimaryClip(clip);

                        CustomAlertBuilder dialog = new CustomAlertBuilder(PushManageActivity.this);
                        dialog.setTitle(android.R.string.dialog_alert_title);
                        dialog.setMessage(messageId);
                        dialog.setIconResource(iconId);
                        // Starts the launcher activity of the package named in the ComponentName
                        // as a new task, then kills this process. onBackPressed and onDestroy do
                        // not run, so a channel change made on this screen is not saved.
                        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setComponent(cmp);
                                startActivity(intent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        });
                        // Cancel only closes the dialog; touching outside it does the same because
                        // of setCanceledOnTouchOutside.
                        dialog.setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int whichButton) {

                                    }
                                });
                        final AlertDialog customAlertDialog = dialog.create();
                        customAlertDialog.setCanceledOnTouchOutside(true);
                        customAlertDialog.show();
                    } else {
                        // Already subscribed: the box is flipped at once and the new value is sent
                        // to the cloud. A later type 51 event overwrites the box with the server's
                        // state.
                        boolean pushEnable = pushEnableCheckBox.isChecked();
                        pushEnableCheckBox.setChecked(!pushEnable);

                        CloudUtil.getInstance().setWeChatPushEnable(!pushEnable);
                    }
                }
                break;

            case R.id.id_rl_help:
                // Opens the help screen on top; this screen stays and keeps its selection.
                Intent helpIntent = new Intent(this, PushHelpActivity.class);
                startActivity(helpIntent);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before initData, which writes to the views it looks up.
        setContentView(R.layout.activity_push_manage);
        initView();
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so no events reach the activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item goes through the same onBackPressed path; true is returned for every item,
        // so none is handed to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
