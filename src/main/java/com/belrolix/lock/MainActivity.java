/*
 * Hosts the app's main screen: four tab fragments, one-time SDK and push setup after the privacy
 * policy is accepted, routing of launch and notification intents, and dialogs for device-share
 * events. onCreate builds the tabs first, then either shows PolicyDialog (its accept path runs
 * selectPushType and then initSdks) or calls initSdks directly, and initSdks reaches initPush,
 * which registers whichever push channel VLockApplication.pushType names. Each push callback
 * stores its token in a static field and may write a prefixed token under "pushtoken" in the
 * default SharedPreferences. Every onResume passes the current intent through handleIntent, which
 * marks an intent it has acted on so a later resume skips it. handleIntent reads tabControlView
 * and fragments[2], so initTabs must have run before the first resume.
 */
package com.belrolix.lock;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.belrolix.lock.R;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.GetPushStateHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.privaria.AppSettings;
import com.privaria.BaseActivity;
import com.privaria.CrashHandler;
import com.privaria.SplashActivity;
import com.privaria.VLockApplication;
import com.privaria.VLockApplication.PushType;
import com.privaria.camera.DoorRingActivity;
import com.privaria.camera.PreviewActivity;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.CloudEvent;
import com.privaria.cloud.CloudMsgInfo;
import com.privaria.cloud.CloudShareInfo;
import com.privaria.cloud.CloudUtil;
import com.privaria.cloud.ICloudStorageCallback;
import com.privaria.cloud.PriorityThreadPool;
import com.privaria.media.LogInitializer;
import com.privaria.fragment.BaseFragment;
import com.privaria.fragment.TabAlbumFragment;
import com.privaria.fragment.TabCameraFragment;
import com.privaria.fragment.TabMessageFragment;
import com.privaria.fragment.TabMineFragment;
import com.privaria.gallery.PhotoActivity;
import com.privaria.gallery.VideoActivity;
import com.privaria.utils.DateUtils;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.DownloadManager;
import com.privaria.utils.LogcatHelper;
import com.privaria.utils.HttpManager;
import com.privaria.utils.ImageLoader;
import com.privaria.utils.LogUtils;
import com.privaria.utils.PasswordUtils;
import com.privaria.utils.RomUtils;
import com.privaria.utils.SnackBarUtil;
import com.privaria.utils.SoundPlayer;
import com.privaria.utils.UpgradeManager;
import com.privaria.utils.ActionTracker;
import com.privaria.utils.wxlogin.WxApiHolder;
import com.privaria.widget.TabControlView;
import com.privaria.widget.dialogs.PolicyDialog;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.windmill.sdk.WindMillAd;
import com.xiaomi.mipush.sdk.MiPushClient;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the tab-selection listener and as the HMS, Mi and vivo push callback; those callbacks
 * are handed to static registrars in initHuaweiPush, registerMiPush/initPush and initPush, and
 * onDestroy removes the HMS and Mi ones.
 */
public class MainActivity extends BaseActivity implements TabControlView.TabSelectListener,
        MyHuaweiPushRevicer.HuaweiPushCallback,
        MyMiPushBroadcast.PushCallback,
        MyVivoPushReceiver.VivoCallback {

    /**
     * Created in initTabs; handleIntent uses tab button 2 to show or hide its R.id.iv_hot marker.
     */
    private TabControlView tabControlView;
    /**
     * Fixed positions: 0 camera, 1 album, 2 message, 3 mine. handleIntent, onActivityResult and
     * onTabSelected cast by index, so this order must not change.
     */
    private Fragment[] fragments = new Fragment[4];
    /**
     * Index of the visible tab; onTabSelected compares it with the new index to pick the slide
     * direction, and handleIntent reads it to skip the hot marker when the message tab is already
     * shown.
     */
    private int currentTab = 0;

    /**
     * Latest token from each push channel, shared through static fields. A vendor token overwrites
     * "pushtoken" only when fcmToken is empty or the stored "pushtype" matches that vendor's code:
     * 1 HMS, 2 Mi, 3 OPPO, 4 vivo.
     */
    public static String hmsToken;
    public static String miToken;
    public static String oppoToken;
    public static String fcmToken;
    public static String vivoToken;

    /**
     * Assigned in onCreate after initTabs has run, and used as the Context for intents started
     * from handleIntent, initSdks and onActivityResult.
     */
    private Context activityContext;
    /**
     * Created in onCreate; runs setup on acceptance and kills the process on refusal.
     */
    private PolicyDialog.OnPolicyListener policyListener;
    /**
     * Set by onTabSelected; onBackPressed asks it whether the press should stop there.
     */
    private BaseFragment currentFragment;
    /**
     * Kept so a second share request that arrives while this dialog is still showing is dropped
     * instead of opening another dialog.
     */
    private AlertDialog shareDialog;

    /**
     * Start of the 2000 ms window for the double back press that sends the user home.
     */
    private long lastBackPressTime = 0;
    /**
     * Set in onPause; onResume reports a "start" action when more than 120000 ms have passed. Its
     * initial 0 makes the first resume report.
     */
    private long lastPauseTime = 0;
    /**
     * Limits startSplashActivity to once per 60000 ms; the initial 0 makes the first onResume
     * always show the splash.
     */
    private long lastSplashTime = 0;

    /**
     * Connects the HMS agent, asks for a token and queries push state, but these handlers only log
     * result codes. The token itself arrives later through MyHuaweiPushRevicer, which calls
     * onIntent with action "action.updateToken".
     */
    private void initHuaweiPush() {
        // 连接 HMS
        HMSAgent.connect(this, new ConnectHandler() {
            @Override
            public void onConnect(int rst) {
                Log.d("MainActivity", "HMS connect end:" + rst);
            }
        });

        // 获取 token
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
                Log.d("MainActivity", "get token: end code=" + rtnCode);
            }
        });

        // 获取 Push 状态
        HMSAgent.Push.getPushState(new GetPushStateHandler() {
            @Override
            public void onResult(int retCode) {
                Log.d("MainActivity", "getPushState:end code=" + retCode);
            }
        });

        // Registered after the requests are sent, so the token callback reaches onIntent.
        MyHuaweiPushRevicer.registerCallback(this);
    }

    /**
     * Creates three channels with high, default and low importance. Android leaves an existing
     * channel's importance unchanged, so running this on every start does not reset user choices.
     */
    private void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Each channel id is what notifications elsewhere must use to land in this channel, so
            // renaming an id makes a new channel.
            String name = getString(R.string.channel_event_alarm);
            String id = "vpaihome_event_alarm";
            createNotificationChannel2(id, name, importance);

            importance = NotificationManager.IMPORTANCE_DEFAULT;
            name = getString(R.string.channel_event_private_letter);
            id = "vpaihome_event_private_letter";
            createNotificationChannel2(id, name, importance);

            importance = NotificationManager.IMPORTANCE_LOW;
            name = getString(R.string.channel_event_recommand);
            id = "vpaihome_event_recommand";
            createNotificationChannel2(id, name, importance);
        }
    }

    /**
     * Runs on every start once the policy is accepted, either from onCreate or from the policy
     * listener. Order: crash handler, notification channels, .nomedia marker, push registration,
     * WeChat API registration, then the ad SDK.
     */
    private void initSdks() {
        CrashHandler.getInstance().init(activityContext);
        createNotificationChannels();
        createNoMediaFile();

        // initPush branches on VLockApplication.pushType; on the policy-accept path selectPushType
        // has set it just before this call.
        initPush();

        WxApiHolder.register(this);


        // Adult, personalised-ads and debug flags are set before startWithAppId so they apply to
        // initialisation; the init result is only logged.
        WindMillAd windMillAd = WindMillAd.sharedAds();
        windMillAd.setAdult(true);
        windMillAd.setPersonalizedAdvertisingOn(true);
        windMillAd.setDebugEnable(false);
        String appId = "YOUR_WINDMILL_APP_ID";
        windMillAd.startWithAppId(this, appId, new WindMillAd.WindMillAdInitListener() {
            @Override
            public void onInitFailed(int code, String msg) {
                Log.d("MainActivity", "onInitFailed: " + code + "," + msg);
            }

            @Override
            public void onInitSuccess() {
                Log.d("MainActivity", "onInitSuccess: ");
            }
        });

        // Passes this activity to the ad SDK's own permission request.
        WindMillAd.requestPermission(this);
    }

    /**
     * Returns the SIM operator code (MCC followed by MNC) from TelephonyManager, or null when the
     * call throws. isChinaMobile compares its prefix.
     */
    private String getSimOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        try {
            String imsi = telephonyManager.getSimOperator();
            return imsi;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Acts on getIntent() at each onResume. An intent it has finished with gets its action set to
     * "android.intent.action.MAIN.handled" (or is replaced), so the next resume returns early and
     * does not repeat a dialog, a screen start or a share request.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        Log.d("MainActivity", "handleIntent 获到的intent:" + intent.toUri(1).toString());

        // A null action, such as from an intent set below with no action, ends processing here.
        final String action = intent.getAction();
        if (action == null) {
            return;
        }

        Log.d("MainActivity", "got intent action:" + intent.getAction());

        // The marker action this method writes after acting on an intent.
        if (action.equals("android.intent.action.MAIN.handled")) {
            return;
        }

        // Alert notification tap carrying a serialized MsgContent in "alerts_msg". The message is
        // being opened, so the message-tab hot marker is cleared.
        if (action.equals("android.intent.action.MSG.Alerts")) {
            tabControlView.getTabButton(2).findViewById(R.id.iv_hot).setVisibility(View.GONE);

            CloudMsgInfo.MsgContent msgContent = (CloudMsgInfo.MsgContent) intent.getSerializableExtra("alerts_msg");

            // Marks the intent handled even when the payload is missing, so it is not retried on
            // each resume.
            if (msgContent == null) {
                Log.d("MainActivity", "ERROR! msgContent is null when receive ACTION_MSG_ALERTS");
                intent.setAction("android.intent.action.MAIN.handled");
                setIntent(intent);
                return;
            } else {
                // Both sides are in seconds, and abs() lets clock skew in either direction count.
                // Example: event time 1000, now 1020 gives diff 20 < 30, so a doorbell opens
                // DoorRingActivity; now 1045 gives 45, so the message tab opens the latest message
                // instead.
                long now_item = System.currentTimeMillis() / 1000;
                long diff_item = Math.abs(now_item - msgContent.time);

                String event_type = msgContent.getType();

                if (diff_item < 30 && event_type != null
                        && event_type.equals("event_doorbell")) {
                    Intent doorRingIntent = new Intent(activityContext, DoorRingActivity.class);
                    doorRingIntent.putExtra("key_door_data", msgContent);

                    try {
                        Log.d("MainActivity", "click tab to pick door msg");

                        // FLAG_ACTIVITY_NEW_TASK is set because the intent is started through
                        // activityContext; a start failure is only printed.
                        doorRingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(doorRingIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Selects the event's device in the message tab and opens its newest message.
                    Log.d("MainActivity", "click tab to look door msg");
                    ((TabMessageFragment) fragments[2]).selectDeviceById(msgContent.deviceid);
                    ((TabMessageFragment) fragments[2]).refreshTabControlDelayed();
                    ((TabMessageFragment) fragments[2]).openLatestMsg();
                }
            }

            // Reached after both the doorbell and message-tab paths, but not after the
            // null-payload return above.
            intent.setAction("android.intent.action.MAIN.handled");
            setIntent(intent);
        }


        // ACTION_MAIN is checked again here. An alert intent has already been marked and matches
        // none of the branches below, so it falls through to the final else.
        if (action.equals(Intent.ACTION_MAIN)) {
            Log.d("MainActivity", "Intent.ACTION_MAIN");
            Bundle bundle1 = intent.getExtras();
            // A plain launch with no "type" extra does nothing. Only types starting with "event_"
            // are forwarded.
            if (bundle1 == null || bundle1.getString("type") == null) {

            } else if (bundle1.getString("type").startsWith("event_")) {
                ((TabMessageFragment) fragments[2]).refreshTabControlDelayed();

                // Rebuilds the push payload from intent extras under the same keys the JSON push
                // path uses. bundle.get keeps each extra's original type.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("msgidx", bundle1.get("msgidx"));
                    jsonObject.put("type", bundle1.get("type"));
                    jsonObject.put("deviceid", bundle1.get("deviceid"));
                    jsonObject.put("img", bundle1.get("img"));
                    jsonObject.put("video", bundle1.get("video"));
                    jsonObject.put("time", bundle1.get("time"));
                    jsonObject.put("aeskey", bundle1.get("aeskey"));
                    jsonObject.put("kid", bundle1.get("kid"));
                    jsonObject.put("ksec", bundle1.get("ksec"));
                    ((TabMessageFragment) fragments[2]).selectDeviceById(bundle1.getString("deviceid"));

                    // Wraps the payload in a CloudEvent of type 17 and posts it on the default
                    // EventBus for subscribers outside this class.
                    CloudEvent event = new CloudEvent(17);
                    event.setJso(jsonObject);
                    EventBus.getDefault().post(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally marks the intent handled even when building the JSON throws.
                    intent.setAction("android.intent.action.MAIN.handled");
                    setIntent(intent);
                }
            }
        } else if (action.equals(Intent.ACTION_VIEW)) {
            // Nothing happens in this chain for ACTION_VIEW; share links are parsed after the
            // action rewrites below.
            Log.d("MainActivity", "Intent.ACTION_VIEW");

        } else if (action.equals("android.intent.action.WECHAT.Alerts")) {
            ((TabMessageFragment) fragments[2]).refreshTabControlDelayed();
            ((TabMessageFragment) fragments[2]).setNeedRefresh(true);

            // Shows the hot marker only when the user is not already on the message tab.
            if (getCurrentTab() != 2) {
                tabControlView.getTabButton(2).findViewById(R.id.iv_hot).setVisibility(View.VISIBLE);
            }

        } else if (action.equals("android.intent.action.GET_CONTENT")) {
            // Push payload delivered as a JSON string in the "content" extra. Backslashes are
            // stripped first so escaped JSON parses. Example: {\"time\":5} becomes {"time":5}.
            Log.d("MainActivity", "Intent.ACTION_GET_CONTENT");

            Bundle bundle2 = intent.getExtras();
            String jsonstr = bundle2.getString("content");
            while (jsonstr.contains("\\")) {
                jsonstr = jsonstr.replace("\\", "");
            }
            ((TabMessageFragment) fragments[2]).refreshTabControlDelayed();
            ((TabMessageFragment) fragments[2]).setNeedRefresh(true);
            if (getCurrentTab() != 2) {
                tabControlView.getTabButton(2).findViewById(R.id.iv_hot).setVisibility(View.VISIBLE);
            }

            try {
                // opt* getters supply 0 or "" for missing keys, so an absent field becomes a
                // default instead of a JSONException.
                JSONObject jsonObject = new JSONObject(jsonstr);

                int time = jsonObject.optInt("time");
                String img = jsonObject.optString("img");
                String video = jsonObject.optString("video");
                String type = jsonObject.optString("type");
                String deviceid = jsonObject.optString("deviceid");
                String aeskey = jsonObject.optString("aeskey");
                String kid = jsonObject.optString("kid");
                String ksec = jsonObject.optString("ksec");
                long msgidx = jsonObject.optLong("msgidx");

                // The message is built and stored through CloudConfig's message storage before any
                // viewer opens, so it is already in the message list when the user returns.
                CloudMsgInfo.MsgContent mc = new CloudMsgInfo.MsgContent();
                mc.setImg(img);
                mc.setTime(time);
                mc.setType(type);
                mc.setVideo(video);
                mc.setDeviceid(deviceid);
                mc.setMsgidx(msgidx);
                mc.aeskey = aeskey;
                mc.kid = kid;
                mc.ksec = ksec;
                mc.setFlag(1);
                mc.setDownFlag(0);
                CloudConfig.getMsgStorage().insertMsg(mc);
                ((TabMessageFragment) fragments[2]).selectDeviceById(deviceid);

                // Time in seconds. The doorbell window here is 60 s, wider than the 30 s used for
                // alert taps.
                long now_item = System.currentTimeMillis() / 1000;
                long diff_item = Math.abs(now_item - time);


                // type comes from optString, so it is never null and equals() is safe even without
                // a "type" key.
                if (type.equals("event_doorbell") && diff_item < 60) {
                    Intent doorRingIntent = new Intent(this, DoorRingActivity.class);
                    doorRingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    doorRingIntent.putExtra("key_door_data", mc);

                    try {
                        Log.d("MainActivity", "doorring from MI or HUAWEI push");
                        // Making the door-ring intent current means the next resume sees an intent
                        // with no action and stops, and the return skips the GET_CONTENT rewrite
                        // below.
                        setIntent(doorRingIntent);
                        startActivity(doorRingIntent);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(ksec) && !TextUtils.isEmpty(kid)) {

                    // With kid and ksec present: a message with both video and image opens
                    // VideoActivity directly, and an image-only message downloads the image first
                    // and then opens PhotoActivity. Any other combination opens nothing.
                    if (!TextUtils.isEmpty(video) && !TextUtils.isEmpty(img)) {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                        // Per-device rotation is read from the default preferences under the
                        // device id as key, with 0 when absent.
                        int rotate = sp.getInt(deviceid, 0);

                        // VideoActivity gets the media URL, key fields, time, the whole message
                        // and panorama/rotation hints drawn from the message tab's current camera.
                        Intent videoIntent = new Intent(activityContext, VideoActivity.class);
                        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        videoIntent.putExtra("media_url", mc.getVideo());
                        videoIntent.putExtra("media_aes", mc.getAeskey());
                        videoIntent.putExtra("media_kid", mc.kid);
                        videoIntent.putExtra("media_ksec", mc.ksec);
                        videoIntent.putExtra("media_time", mc.getTime());
                        videoIntent.putExtra("media_msg_bundle", mc);
                        videoIntent.putExtra("media_rotate", rotate);
                        videoIntent.putExtra("media_is_pano", ((TabMessageFragment) fragments[2]).isPanoCamera());
                        videoIntent.putExtra("media_is_pir", true);
                        videoIntent.putExtra("media_device_id", mc.getDeviceid());

                        startActivity(videoIntent);
                    } else if (TextUtils.isEmpty(video) && !TextUtils.isEmpty(img)) {
                        // One-element arrays let the anonymous callback update the retry count and
                        // the time of its last request.
                        final long[] startTime = {System.currentTimeMillis()};
                        final int[] cnt = {0};

                        // 下载失败时最多重试 30 次，间隔约 1 秒
                        CloudMsgInfo.downloadImage(mc, new ICloudStorageCallback() {
                            @Override
                            public void onFile(int error, String file) {
                                Log.d("MainActivity", "## getView >> downloadImg, " + cnt[0] + "  onFile: " + error + ", file:" + file);

                                // cnt is compared before it is incremented. A callback with cnt
                                // 0..29 retries, so at most 30 retries follow the first download.
                                // A success stops at the second branch, and a failure after the
                                // limit does nothing.
                                if (cnt[0]++ < 30 && (error != 0 || TextUtils.isEmpty(file))) {
                                    try {
                                        // Pads each attempt to about one second since the previous
                                        // request. Example: a failure reported 300 ms after the
                                        // request sleeps 700 ms; one reported after 1500 ms sleeps
                                        // the 10 ms minimum. The sleep blocks the thread that
                                        // delivered the callback.
                                        Thread.sleep(Math.max(1000 - (System.currentTimeMillis() - startTime[0]), 10));
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    startTime[0] = System.currentTimeMillis();
                                    // Passing this reuses the same callback, so cnt and startTime
                                    // carry over between attempts.
                                    CloudMsgInfo.downloadImage(mc, this);
                                } else if (error == 0 && !TextUtils.isEmpty(file)) {
                                    // 下载完成后再打开图片
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs on the UI thread because it starts an activity
                                            // and reads the message-tab fragment.
                                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            int rotate = sp.getInt(deviceid, 0);

                                            Intent photoIntent = new Intent(activityContext, PhotoActivity.class);
                                            photoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // Opens the message's local image path from mc, not
                                            // the file argument given to the callback.
                                            photoIntent.putExtra("media_url", mc.getLocalImgPath());
                                            photoIntent.putExtra("media_is_pano", ((TabMessageFragment) fragments[2]).isPanoCamera());
                                            photoIntent.putExtra("media_is_pir", true);
                                            photoIntent.putExtra("media_rotate", rotate);

                                            activityContext.startActivity(photoIntent);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            } catch (JSONException e) {
                // Both catches return before the rewrite to ACTION_MAIN below, so the intent keeps
                // its GET_CONTENT action.
                e.printStackTrace();
                return;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return;
            }


        } else {
            // Any other action is read as carrying a door MsgContent in "key_door_data". When its
            // device is in the cloud device list, live preview for that device opens.
            Log.d("MainActivity", "doorMsgContent");
            CloudMsgInfo.MsgContent msgContent = (CloudMsgInfo.MsgContent) intent.getSerializableExtra("key_door_data");
            // A missing payload or unknown device id leaves deviceInfo null, and nothing happens.
            CloudDeviceInfo deviceInfo = msgContent == null ? null : CloudConfig.getCloudStorage().findByDeviceId(msgContent.getDeviceid());
            if (deviceInfo != null) {
                Intent previewIntent = new Intent(context, PreviewActivity.class);
                previewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                previewIntent.putExtra("CloudDeviceInfo", deviceInfo);
                context.startActivity(previewIntent);

                // The preview intent is marked handled and made current, so the next resume stops
                // at the marker check.
                previewIntent.setAction("android.intent.action.MAIN.handled");
                setIntent(previewIntent);
            }
        }


        // GET_CONTENT becomes plain ACTION_MAIN, so the next resume goes through the MAIN branch,
        // which acts only when the extras carry a "type" starting with "event_".
        if (action.equals("android.intent.action.GET_CONTENT")) {
            intent.setAction("android.intent.action.MAIN");
            setIntent(intent);
        }

        // WeChat alerts are finished once the marker is shown, so they are marked handled.
        if (action.equals("android.intent.action.WECHAT.Alerts")) {
            intent.setAction("android.intent.action.MAIN.handled");
            setIntent(intent);
        }

        // Only ACTION_VIEW intents go on to share-link parsing.
        if (!action.equals(Intent.ACTION_VIEW)) {
            return;
        }

        String strUri = intent.getData().toString();
        // The data is replaced with the marker string further down, so a resumed VIEW intent stops
        // here.
        if (strUri == null || strUri.equals("android.intent.action.MAIN.handled")) {
            return;
        }

        Log.d("MainActivity", "handleIntent getData() = " + strUri);
        // Parameters are separated by '?', each in its own segment. Example: data of the form
        // prefix?t=abc?deviceid=42?time=99?dstoken=u1 yields t "abc", deviceid "42", time "99",
        // uuid "u1". split("=")[1] keeps only the text between the first and second '=', so a
        // value containing '=' is cut there.
        String ret[] = strUri.split("[?]");
        String t = "";
        String uuid = "";
        String time = "";
        String deviceid = "";
        for (int i = 0; i < ret.length; i++) {
            if (ret[i].contains("t=")) {
                String temp[] = ret[i].split("=");
                t = temp[1];
            } else if (ret[i].contains("deviceid=")) {
                String temp[] = ret[i].split("=");
                deviceid = temp[1];
            } else if (ret[i].contains("time=")) {
                String temp[] = ret[i].split("=");
                time = temp[1];
            } else if (ret[i].contains("dstoken=")) {
                String temp[] = ret[i].split("=");
                uuid = temp[1];
            }
        }

        // Without a t value the link counts as invalid: a toast is shown and nothing else happens.
        if (t.equals("")) {
            VLockApplication.showToast(R.string.invalid_share);
            return;
        }

        // Final copies let the delayed runnable capture the parsed values.
        final String shareT = t;
        final String shareUuid = uuid;
        final String shareTime = time;
        final String shareDeviceId = deviceid;
        // Set before the delayed request, so a resume within the 3000 ms delay already stops at
        // the marker check.
        intent.setData(Uri.parse("android.intent.action.MAIN.handled"));
        // The share request is sent 3000 ms later on a Handler bound to the current thread's
        // looper.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                long reqid = CloudUtil.getInstance().clientDeviceShareReq(shareT, shareUuid, shareTime, shareDeviceId);
                // A negative request id gets a "wait" toast. Otherwise the action becomes
                // ACTION_MAIN, and the marker data keeps the link from being sent again.
                if (reqid < 0) {
                    VLockApplication.showToast(R.string.home_share_wait);
                } else {
                    intent.setAction("android.intent.action.MAIN");
                    setIntent(intent);
                }
            }
        }, 3000);
    }

    /**
     * Creates AppSettings.sxysDir if needed and an empty ".nomedia" file in it; Android media
     * scanning skips folders that hold this file. A failed mkdirs or createNewFile is not treated
     * as an error.
     */
    private void createNoMediaFile() {
        File moveDir = new File(AppSettings.sxysDir);
        if (!moveDir.exists()) {
            moveDir.mkdirs();
        }

        // 在指定的文件夹中创建文件
        File file_nomedia = new File(moveDir, ".nomedia");
        // Checked first so an existing marker file is left alone.
        if (!file_nomedia.exists()) {
            try {
                file_nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called from selectPushType on Huawei devices, before initHuaweiPush connects.
     */
    private void initHmsAgent() {
        // hms SDK 初始化
        HMSAgent.init(this);
    }

    /**
     * Registers with Mi push and attaches this activity as the callback that receives the token in
     * deliverIntent.
     */
    private void registerMiPush() {
        if (isMiPushEnabled()) {
            //sdk初始化
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
            // Registered after registerPush, so the register result reaches deliverIntent.
            MyMiPushBroadcast.registerPushCallback(this);
        }
    }

    /**
     * Returns true, so registerMiPush registers every time it is called.
     */
    private boolean isMiPushEnabled() {
        return true;
    }

    private void initOppoPush() {
        HeytapPushManager.init(this, true);
    }

    /**
     * Returns false, so selectPushType starts from WX_PUSH and never assigns an *_OR_FCM type
     * itself.
     */
    public boolean isGoogleServiceAvailable() {
        return false;
    }

    /**
     * Picks a push type from Google availability and the device maker, and starts some vendor SDKs
     * as a side effect. The checks run in order, and a later match replaces an earlier type.
     * Example: on a device whose MANUFACTURER is "Xiaomi" and without Google services, Mi push is
     * registered here and MI_PUSH is returned.
     */
    private PushType selectPushType() {
        // Default when neither Google services nor a known maker applies.
        PushType type = VLockApplication.PushType.WX_PUSH;

        // An FCM-capable device is marked *_OR_FCM when a vendor also matches, and the choice is
        // settled later in initPush.
        if (isGoogleServiceAvailable()) {
            type = PushType.FCM_PUSH;
        }

        // carrier holds Build.MANUFACTURER, which is what the maker checks compare; brand is only
        // logged.
        String brand = Build.BRAND;
        String carrier = Build.MANUFACTURER;
        Log.d("MainActivity", "brand:" + brand + "..." + "carrier:" + carrier);

        // The Mi SDK is registered here only on the non-FCM path. On the *_OR_FCM path, initPush
        // registers it later if the fallback picks Mi.
        if (carrier.equalsIgnoreCase("xiaomi")) {
            if (type.equals(PushType.FCM_PUSH)) {
                type = PushType.MI_OR_FCM_PUSH;
            } else {
                registerMiPush();
                type = PushType.MI_PUSH;
            }
        }

        // HMSAgent.init runs on every Huawei device whichever type is chosen, so initHuaweiPush
        // can connect later.
        if (carrier.equalsIgnoreCase("huawei")) {
            if (type.equals(PushType.FCM_PUSH)) {
                type = PushType.HMS_OR_FCM_PUSH;
            } else {
                type = PushType.HMS_PUSH;
            }

            initHmsAgent();
        }

        // OnePlus devices take the OPPO path along with those RomUtils reports as OPPO, and the
        // Heytap SDK is initialised here in either case.
        if (RomUtils.isOppo() || carrier.equalsIgnoreCase("OnePlus")) {
            if (type.equals(PushType.FCM_PUSH)) {
                type = PushType.OPPO_OR_FCM_PUSH;
            } else {
                type = PushType.OPPO_PUSH;
            }

            initOppoPush();
        }

        // Only the type is set for vivo; its SDK is initialised and switched on in initPush.
        if (RomUtils.isVivo()) {
            if (type.equals(PushType.FCM_PUSH)) {
                type = PushType.VIVO_OR_FCM_PUSH;
            } else {
                type = PushType.VIVO_PUSH;
            }
        }

        // The caller stores this in VLockApplication.pushType, which initPush and onDestroy read.
        return type;
    }

    /**
     * Registers the channel named by VLockApplication.pushType and settles *_OR_FCM types,
     * possibly rewriting pushType. The early returns inside the OPPO blocks skip the closing log
     * line.
     */
    private void initPush() {
        // HMS token requests; HMSAgent.init was done in selectPushType.
        if (VLockApplication.pushType.equals(PushType.HMS_PUSH)) {
            initHuaweiPush();
        }

        // For MI_PUSH only the callback is attached here; MiPushClient.registerPush runs in
        // selectPushType.
        if (VLockApplication.pushType.equals(PushType.MI_PUSH)) {
            MyMiPushBroadcast.registerPushCallback(this);
        }

        // OPPO registration goes through the application context, and its result arrives in
        // oppoPushCallback.onRegister. Unsupported devices return without registering.
        if (VLockApplication.pushType.equals(PushType.OPPO_PUSH)) {
            try {
                boolean support = HeytapPushManager.isSupportPush(VLockApplication.getAppContext());
                if (!support) {
                    return;
                }

                HeytapPushManager.register(VLockApplication.getAppContext(),
                        "YOUR_OPPO_APP_KEY",
                        "YOUR_OPPO_APP_SECRET", oppoPushCallback);
            } catch (Exception e) {
                Log.d("MainActivity", "register oppo push failed");
                e.printStackTrace();
            }
        }

        // vivo setup: check support, initialise, attach the receiver callback, then switch push
        // on. Any exception only logs.
        if (VLockApplication.pushType.equals(PushType.VIVO_PUSH)) {
            try {
                boolean support = PushClient.getInstance(getApplicationContext()).isSupport();
                if (!support) {
                    Log.d("MainActivity", "init vivo push support:" + support);
                    return;
                }

                PushClient.getInstance(getApplicationContext()).initialize();

                // Attached before turnOnPush, so a registration ID pushed through
                // MyVivoPushReceiver reaches onResult.
                MyVivoPushReceiver.setCallback(this);

                PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        // State 0 means push was switched on. Only then is the registration ID
                        // read, and an empty ID stores nothing.
                        if (state != 0) {
                            Log.d("MainActivity", "打开push异常[" + state + "]");
                        } else {
                            final String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                            if (!TextUtils.isEmpty(regId)) {
                                vivoToken = regId;

                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                int pushtype = sharedPreferences.getInt("pushtype", -1);

                                // Same overwrite rule as the other vendors, using code 4 for vivo.
                                if (TextUtils.isEmpty(fcmToken) || pushtype == 4) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("pushtoken", "V:" + vivoToken);
                                    editor.commit();
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                Log.d("MainActivity", "init vivo push failed");
                e.printStackTrace();
            }
        }

        // FCM and every *_OR_FCM type come here to choose between FCM and the vendor channel,
        // based on the FCM token, the stored "pushtype" and the SIM operator.
        if (VLockApplication.pushType.equals(PushType.FCM_PUSH) ||
                VLockApplication.pushType.equals(PushType.HMS_OR_FCM_PUSH) ||
                VLockApplication.pushType.equals(PushType.MI_OR_FCM_PUSH) ||
                VLockApplication.pushType.equals(PushType.VIVO_OR_FCM_PUSH) ||
                VLockApplication.pushType.equals(PushType.OPPO_OR_FCM_PUSH)) {
            Log.d("MainActivity", "你安装了google服务");

            // fcmToken is cleared before the check below, and the vendor callbacks read this same
            // static field when deciding whether to overwrite "pushtoken".
            fcmToken = "";
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // -1 means no "pushtype" has been stored.
            int pushtype = sharedPreferences.getInt("pushtype", -1);

            // With a token and a stored pushtype of 0 or less, a ready non-460 SIM keeps FCM.
            // Otherwise the vendor channel is registered as well, and every vendor except HMS also
            // has pushType switched to it.
            if (!TextUtils.isEmpty(fcmToken) && pushtype <= 0) {
                Log.d("MainActivity", "google fcm token:" + fcmToken);
                // FCM is kept only for a ready SIM whose operator code does not start with 460.
                if (hasSimCard() && !isChinaMobile()) {
                    Log.d("MainActivity", "你不是国内手机sim,拿到fcm token,选择fcm推送");
                } else {
                    // For HMS the type stays HMS_OR_FCM_PUSH, which onDestroy also treats as
                    // needing callback removal.
                    if (VLockApplication.pushType.equals(PushType.HMS_OR_FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,获取fcm token,顺便再取下华为token");
                        initHuaweiPush();
                    } else if (VLockApplication.pushType.equals(PushType.MI_OR_FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,获取fcm token,顺便再取下小米token");
                        // pushType is switched to the vendor before registering, so it is already
                        // MI_PUSH when the token callback runs.
                        VLockApplication.pushType = PushType.MI_PUSH;

                        registerMiPush();
                    } else if (VLockApplication.pushType.equals(PushType.OPPO_OR_FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,获取fcm token,顺便再取下OPPO token");
                        VLockApplication.pushType = PushType.OPPO_PUSH;

                        try {
                            boolean support = HeytapPushManager.isSupportPush(VLockApplication.getAppContext());
                            if (!support) {
                                Log.d("MainActivity", "It's not support oppo push");

                                // pushType is already OPPO_PUSH when this return happens on an
                                // unsupported device.
                                return;
                            }

                            Log.d("MainActivity", "register oppo push2");
                            HeytapPushManager.register(VLockApplication.getAppContext(),
                                    "YOUR_OPPO_APP_KEY",
                                    "YOUR_OPPO_APP_SECRET", oppoPushCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (VLockApplication.pushType.equals(PushType.VIVO_OR_FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,获取fcm token,顺便再取下VIVO token");
                        // Same vivo sequence as the plain VIVO_PUSH block above.
                        VLockApplication.pushType = PushType.VIVO_PUSH;

                        try {
                            Log.d("MainActivity", "init vivo push");

                            PushClient.getInstance(getApplicationContext()).initialize();
                            MyVivoPushReceiver.setCallback(this);
                            PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                                @Override
                                public void onStateChanged(int state) {
                                    if (state != 0) {
                                        Log.d("MainActivity", "打开push异常[" + state + "]");
                                    } else {
                                        Log.d("MainActivity", "打开push成功");
                                        final String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                                        if (!TextUtils.isEmpty(regId)) {
                                            vivoToken = regId;

                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            int pushtype = sharedPreferences.getInt("pushtype", -1);

                                            if (TextUtils.isEmpty(fcmToken) || pushtype == 4) {
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("pushtoken", "V:" + vivoToken);
                                                editor.commit();
                                            }

                                            Log.d("MainActivity", "vivo推送pushtoken:" + vivoToken);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.d("MainActivity", "init vivo push failed");
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                // With no FCM token, a ready non-460 SIM still uses FCM_PUSH. Otherwise plain FCM
                // drops to WX_PUSH, and each *_OR_FCM type becomes its vendor type and registers
                // that vendor.
                if (hasSimCard() && !isChinaMobile()) {
                    Log.d("MainActivity", "你不是国内手机sim,但是暂时拿不到fcm token,但还是选择fcm推送");
                    // FCM_PUSH here even when the current type was a vendor *_OR_FCM variant.
                    VLockApplication.pushType = PushType.FCM_PUSH;
                } else {

                    // Plain FCM with no token and a 460 or missing SIM falls back to WeChat push,
                    // and no SDK is started.
                    if (VLockApplication.pushType.equals(PushType.FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,但是获取不到fcm token,所以还是走微信推送");
                        VLockApplication.pushType = PushType.WX_PUSH;
                    } else if (VLockApplication.pushType.equals(PushType.HMS_OR_FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,但是获取不到fcm token,所以还是走华为推送");
                        // The type is narrowed to HMS_PUSH before connecting, which changes what
                        // onDestroy checks.
                        VLockApplication.pushType = PushType.HMS_PUSH;

                        initHuaweiPush();
                    } else if (VLockApplication.pushType.equals(PushType.MI_OR_FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,但是获取不到fcm token,所以还是走小米推送");
                        VLockApplication.pushType = PushType.MI_PUSH;

                        registerMiPush();
                    } else if (VLockApplication.pushType.equals(PushType.OPPO_OR_FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,但是获取不到fcm token,所以还是走OPPO推送");
                        VLockApplication.pushType = PushType.OPPO_PUSH;

                        try {
                            boolean support = HeytapPushManager.isSupportPush(VLockApplication.getAppContext());
                            if (!support) {
                                Log.d("MainActivity", "It's not support oppo push");

                                return;
                            }

                            Log.d("MainActivity", "register oppo push3");
                            HeytapPushManager.register(VLockApplication.getAppContext(),
                                    "YOUR_OPPO_APP_KEY",
                                    "YOUR_OPPO_APP_SECRET", oppoPushCallback);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (VLockApplication.pushType.equals(PushType.VIVO_OR_FCM_PUSH)) {
                        Log.d("MainActivity", "虽然你有google服务,但是获取不到fcm token,所以还是走VIVO推送");

                        // Same vivo setup as the other two vivo blocks. The callback writes "V:"
                        // tokens under the same rule.
                        VLockApplication.pushType = PushType.VIVO_PUSH;

                        try {
                            Log.d("MainActivity", "init vivo push");

                            PushClient.getInstance(getApplicationContext()).initialize();
                            MyVivoPushReceiver.setCallback(this);
                            PushClient.getInstance(getApplicationContext()).turnOnPush(new IPushActionListener() {
                                @Override
                                public void onStateChanged(int state) {
                                    if (state != 0) {
                                        Log.d("MainActivity", "打开push异常[" + state + "]");
                                    } else {
                                        Log.d("MainActivity", "打开push成功");
                                        final String regId = PushClient.getInstance(getApplicationContext()).getRegId();
                                        if (!TextUtils.isEmpty(regId)) {
                                            vivoToken = regId;

                                            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                            int pushtype = sharedPreferences.getInt("pushtype", -1);

                                            if (TextUtils.isEmpty(fcmToken) || pushtype == 4) {
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("pushtoken", "V:" + vivoToken);
                                                editor.commit();
                                            }

                                            Log.d("MainActivity", "vivo推送pushtoken:" + vivoToken);
                                        }
                                    }
                                }
                            });
                        } catch (Exception e) {
                            Log.d("MainActivity", "init vivo push failed");
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        Log.d("MainActivity", "finally we select pushtype:" + VLockApplication.pushType);
    }

    /**
     * Adds all four tab fragments to R.id.fl_content, each hidden, in one transaction. It then
     * wires the tab control and tab views, prepares the exit dialog, and schedules the update
     * check.
     */
    private void initTabs() {
        fragments[0] = new TabCameraFragment();
        fragments[1] = new TabAlbumFragment();
        fragments[2] = new TabMessageFragment();
        fragments[3] = new TabMineFragment();

        // Each fragment is tagged with its class simple name. commitAllowingStateLoss lets the
        // commit go through even after state has been saved.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.add(R.id.fl_content, fragments[0],
                TabCameraFragment.class.getSimpleName());
        ft.hide(fragments[0]);
        ft.add(R.id.fl_content, fragments[1],
                TabAlbumFragment.class.getSimpleName());
        ft.hide(fragments[1]);
        ft.add(R.id.fl_content, fragments[2],
                TabMessageFragment.class.getSimpleName());
        ft.hide(fragments[2]);
        ft.add(R.id.fl_content, fragments[3],
                TabMineFragment.class.getSimpleName());
        ft.hide(fragments[3]);
        // The commit is asynchronous, so the fragments are attached after onCreate returns.
        ft.commitAllowingStateLoss();

        // Looked up after setContentView in onCreate. The message fragment receives the control
        // and tab button 2 so it can update that tab itself.
        tabControlView = (TabControlView) findViewById(R.id.tab_control);
        tabControlView.setOnClickTabPageListener(this);
        tabControlView.selectFirstTab();

        ((TabAlbumFragment) fragments[1]).setContentView(tabControlView);
        ((TabMessageFragment) fragments[2]).setTabView(tabControlView);
        ((TabMessageFragment) fragments[2]).setTabButtonView(tabControlView.getTabButton(2));

        // Exit confirmation. Its "yes" either goes to the home screen or finishes the activity,
        // depending on "exit_type".
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(R.string.exit_title);
        builder.setMessage(R.string.exit_content);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                // "non-homelike", the default, finishes the activity. Only the exact value
                // "homelike" sends the task to the background via the home launcher.
                String exit_type = sharedPreferences.getString("exit_type", "non-homelike");

                if (exit_type.equals("homelike")) {
                    Log.d("MainActivity", "homelike");
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addCategory(Intent.CATEGORY_HOME);
                    startActivity(i);
                } else {
                    Log.d("MainActivity", "non-homelike");
                    finish();
                }
            }
        });

        builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create();

        // Set up before the delayed update check that follows.
        HttpManager.init();

        // The update check is skipped when AppSettings has no instance or reports isHuawei.
        if (AppSettings.getInstance() != null) {
            if (!AppSettings.getInstance().isHuawei) {
                // Runs 1000 ms later and only for builds where DebugConfig.googlePlayChannel is
                // false.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!DebugConfig.googlePlayChannel) {
                            UpgradeManager.init(context);
                            UpgradeManager.getInstance().checkUpdate(false, false);
                        }
                    }
                }, 1000);
            }
        }

    }

    /**
     * Asks for read/write storage when either is missing, requesting MANAGE_EXTERNAL_STORAGE in
     * the same call. If all-files access is reported as not granted, the settings screen for it is
     * opened 1000 ms later.
     */
    private void requestStoragePermissions() {
        boolean needRequest = false;
        // Write and read are checked separately; missing either one triggers the combined request.
        boolean hasWrite = PasswordUtils.isPermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean hasRead = PasswordUtils.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (!hasWrite || !hasRead) {
            needRequest = true;
        }
        // Checked on its own because all-files access can also be granted from the system settings
        // screen opened by requestAllFilesAccess.
        boolean needRequest2 = !PasswordUtils.isPermissionGranted(this, Manifest.permission.MANAGE_EXTERNAL_STORAGE);

        // A snackbar explaining the request is shown first. The permission callback is empty, so
        // nothing follows the user's answer.
        if (needRequest) {
            SnackBarUtil.showSnackBar(this, R.string.str_request_permission, R.string.str_storage_permission_access_tips);
            PasswordUtils.requestPermissions(this, new PasswordUtils.PermissionCallback() {
                @Override
                public void onFinish() {
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }

        // The 1000 ms delay lets the runtime permission request appear before the settings screen
        // opens.
        if (needRequest2) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    requestAllFilesAccess();
                }
            }, 1000);
        }
    }

    /**
     * On Android 11 (API 30) and later, opens this app's all-files-access settings page unless
     * Environment reports it already granted. Earlier versions do nothing.
     */
    private void requestAllFilesAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                Log.d("MainActivity", "enter requestMore , version is " + Build.VERSION.SDK_INT + ", isExternalStorageManager = " + Environment.isExternalStorageManager());
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                // The "package:" URI makes the settings screen open on this app's entry.
                Uri uri = Uri.parse("package:" + getPackageName());
                intent.setData(uri);
                startActivity(intent);
            }
        }
    }

    /**
     * Starts SplashActivity; onResume calls it at most once per 60 s.
     */
    private void startSplashActivity() {
        LogUtils.log("startSplashActivity");
        startActivity(new Intent(context, SplashActivity.class));
    }

    // 处理设备分享/转移事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        // EventBus subscriber on the main thread that handles only type 14 events. It reads
        // "bondtype" and "bondstatus" from the event JSON, and missing keys become 0, which match
        // no case.
        if (event == null) {
            return;
        }
        int type = event.getType();
        if (event.getType() == 14) {
            JSONObject jsonObject = event.getJso();
            int result = jsonObject.optInt("bondtype");
            int actionType = jsonObject.optInt("bondstatus");
            // bondtype 1 reports the outcome of this user's share with a dialog or toast, 3 asks
            // the user to confirm another user's request, and -1 shows a resource error dialog.
            switch (result) {
                case 1: {
                    // bondstatus 1 and 2 each show a non-cancelable dialog, and 3 shows a failure
                    // toast.
                    switch (actionType) {
                        case 1: {

                            new AlertDialog.Builder(this, 2).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.video_shared)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            break;
                        }

                        case 2: {

                            new AlertDialog.Builder(this, 2).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.video_over_mask)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
                            break;
                        }

                        case 3: {

                            VLockApplication.showToast(R.string.video_shared_failed);
                            break;
                        }
                    }
                    break;
                }

                // Incoming share request: the requester's avatar, name, device serial and request
                // time are shown in a custom view with accept and reject buttons.
                case 3: {
                    // A request that arrives while the previous dialog is still showing is
                    // ignored.
                    if (this.shareDialog != null && this.shareDialog.isShowing()) {
                        return;
                    }

                    final CloudShareInfo shareInfo = CloudShareInfo.fromJson(jsonObject);

                    // 自定义布局的view
                    View v = LayoutInflater.from(context).inflate(R.layout.account_device_item, null);

                    CircleImageView item_friend_head = (CircleImageView) v.findViewById(R.id.item_friend_head);
                    String friendimg = shareInfo.getFriendimg();
                    // A blank avatar string becomes null, so the loader gets null rather than
                    // whitespace.
                    if (friendimg == null || friendimg.trim().length() == 0) {
                        friendimg = null;
                    }
                    ImageLoader.with(context).load(friendimg).resize(150, 150).centerCrop().placeholder(R.drawable.default_device_avatar).into(item_friend_head);
                    TextView tv_nickname = (TextView) v.findViewById(R.id.tv_nickname);
                    TextView tv_device_id = (TextView) v.findViewById(R.id.tv_device_id);
                    TextView tv_device_stime = (TextView) v.findViewById(R.id.tv_device_stime);

                    tv_nickname.setText(shareInfo.getFriendname());
                    tv_device_id.setText(String.format(context.getString(R.string.account_bound), shareInfo.getDevicesn()));
                    // Seconds are multiplied by 1000L as a long. Example: 3,000,000 s times 1000
                    // is 3e9, which would overflow an int.
                    tv_device_stime.setText(String.format(context.getString(R.string.account_bind_stime), DateUtils.formatDateTime(shareInfo.getTime() * 1000L)));

                    // 自定义布局view
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, 2);
                    builder.setTitle(R.string.exit_title);
                    builder.setCancelable(false);
                    builder.setView(v);

                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Accept replies with code 3 for the device, requester and message
                            // index; reject at 1054 sends code 1. Either way the dialog is then
                            // dismissed.
                            CloudUtil.getInstance().hostConfirmDeviceShareReq(shareInfo.getDeviceid(), shareInfo.getFrienduuid(), 3, shareInfo.getMsgidx());
                            dialog.dismiss();
                        }
                    });

                    builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CloudUtil.getInstance().hostConfirmDeviceShareReq(shareInfo.getDeviceid(), shareInfo.getFrienduuid(), 1, shareInfo.getMsgidx());
                            dialog.dismiss();
                        }
                    });

                    // Stored so the next request can see it is still showing.
                    this.shareDialog = builder.create();
                    this.shareDialog.show();
                    break;
                }

                case -1: {
                    new AlertDialog.Builder(this, 2).setTitle(getString(R.string.app_name)).setMessage(getString(R.string.video_shared_bad_resource)).setIcon(R.drawable.ic_launcher).setCancelable(false).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
                    break;
                }
            }
        }
    }


    /**
     * Request code 10003 installs the downloaded "sxys.apk" from UpgradeManager's download
     * directory on Android 7 and later; every other code goes to the mine tab.
     */
    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        Log.d("MainActivity", "onActivityResult requestCode is:" + request);
        // 安装已下载的升级包
        if (request == 10003) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                String appname = "/sxys.apk";
                String dest_webGetFileUrl = UpgradeManager.getInstance().getDownloadDir() + appname;
                File checkFile = new File(dest_webGetFileUrl);
                // The authority string must match the FileProvider declared for this app, and the
                // file must sit under one of its configured paths.
                Uri uri1 = FileProvider.getUriForFile(activityContext, "com.belrolix.lock.fileprovider", checkFile);
                intent.setDataAndType(uri1, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Log.d("MainActivity", "start direct install:" + dest_webGetFileUrl);
                try {
                    activityContext.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ((TabMineFragment) fragments[3]).handleActivityResult(request, result, data);
        }

    }


    /**
     * Back is stopped when the visible tab's isDismissable() returns true. Otherwise a second
     * press within 2000 ms sends the user to the home screen without finishing the activity.
     * Example: presses 1500 ms apart go home; presses 2500 ms apart show the toast again and
     * restart the window.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment != null) {
            if (currentFragment.isDismissable()) {
                return;
            }
        }

        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            VLockApplication.showToast(R.string.double_click_back_exit);
            lastBackPressTime = System.currentTimeMillis();
        } else {
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory(Intent.CATEGORY_HOME);
            startActivity(i);
        }
    }

    /**
     * OPPO/Heytap callbacks. Only onRegister changes state; the others just log their codes.
     */
    private ICallBackResultService oppoPushCallback = new ICallBackResultService() {
        @Override
        public void onRegister(int code, String registerId) {
            // Code 0 is a successful registration. The ID is stored as "O:"-prefixed "pushtoken"
            // under the usual rule, using code 3 for OPPO.
            if (code == 0) {
                Log.d("MainActivity", "注册成功registerId:" + registerId);
                oppoToken = registerId;

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                int pushtype = sharedPreferences.getInt("pushtype", -1);

                if (TextUtils.isEmpty(fcmToken) || pushtype == 3) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pushtoken", "O:" + oppoToken);
                    editor.commit();
                }

                // The push-channel and notification statuses arrive in onGetPushStatus and
                // onGetNotificationStatus below.
                HeytapPushManager.getPushStatus();//查询Push通道状态
                HeytapPushManager.getNotificationStatus();//查询通知栏状态

            } else {
                Log.d("MainActivity", "注册失败code=" + code + ",msg=" + registerId);
            }
        }


        @Override
        public void onUnRegister(int code) {
            if (code == 0) {
                Log.d("MainActivity", "注销成功code=" + code);
            } else {
                Log.d("MainActivity", "注销失败code=" + code);
            }
        }


        // Logged as normal only when both code and status are 0.
        @Override
        public void onGetPushStatus(int code, int status) {
            if (code == 0 && status == 0) {
                Log.d("MainActivity", "Push状态正常code=" + code + ",status=" + status);
            } else {
                Log.d("MainActivity", "Push状态错误code=" + code + ",status=" + status);
            }
        }


        @Override
        public void onGetNotificationStatus(int code, int status) {
            if (code == 0 && status == 0) {
                Log.d("MainActivity", "通知状态正常code=" + code + ",status=" + status);
            } else {
                Log.d("MainActivity", "通知状态错误code=" + code + ",status=" + status);
            }
        }


        @Override
        public void onError(int responseCode, String msg) {
            Log.d("MainActivity", "onErroronError code : " + responseCode + "   message : " + msg);
        }


        @Override
        public void onSetPushTime(int code, String result) {
            Log.d("MainActivity", "SetPushTimecode=" + code + ",result:" + result);
        }
    };

    /**
     * Builds the UI and tabs, then gates SDK setup on the "agree_policy" preference. CloudUtil
     * creation and EventBus registration run right away in both cases, before the policy dialog
     * has been answered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("MainActivity", "onCreate");
        Log.d("MainActivity", "onCreate: android " + android.os.Build.VERSION.RELEASE + "," + android.os.Build.VERSION.SDK_INT);

        // Must come before initTabs, which looks up R.id.tab_control and fills R.id.fl_content.
        setContentView(R.layout.activity_main);
        initTabs();

        // Assigned after initTabs, so code scheduled there uses the inherited context field rather
        // than this one.
        activityContext = this;

        policyListener = new PolicyDialog.OnPolicyListener() {
            @Override
            public void onPolicyResult(boolean agree) {
                if (agree) {
                    // On acceptance the push type is chosen first, because initSdks leads to
                    // initPush, which reads it. The app singletons are set up next, and initSdks
                    // runs last.
                    VLockApplication.pushType = selectPushType();
                    new DebugConfig(getApplication());

                    LogInitializer.init(getApplication());

                    AppSettings.init(getApplication());

                    SoundPlayer.init(getApplication());

                    PriorityThreadPool.initialize(getApplication());

                    initSdks();
                } else {
                    // Refusing the policy ends the whole process instead of finishing the
                    // activity.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        };

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityContext);
        boolean agreePolicy = sharedPreferences.getBoolean("agree_policy", false);
        // When agreement is already stored, initSdks runs directly without calling selectPushType
        // here.
        if (!agreePolicy) {
            PolicyDialog dialog = new PolicyDialog(this);
            dialog.setListener(policyListener);
            dialog.show();
        } else {
            initSdks();
        }

        CloudUtil.create(activityContext);
        // activityContext is this activity, which onDestroy unregisters, and is needed for
        // EventOnCloudSocketEvent to receive events.
        EventBus.getDefault().register(activityContext);
    }

    /**
     * Releases shared helpers, removes the HMS or Mi push callback when pushType is one of those,
     * and stops the cloud connection.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        LogcatHelper.getInstance().stop();
        UpgradeManager.stop();
        HttpManager.release();
        DownloadManager.shutdown();

        if (VLockApplication.pushType.equals(PushType.HMS_PUSH)
                || VLockApplication.pushType.equals(PushType.HMS_OR_FCM_PUSH)) {
            MyHuaweiPushRevicer.unregisterCallback(this);
        }

        if (VLockApplication.pushType.equals(PushType.MI_PUSH)
                || VLockApplication.pushType.equals(PushType.MI_OR_FCM_PUSH)) {
            MyMiPushBroadcast.unRegisterPushCallback(this);
        }

        CloudUtil.getInstance().stopConn();
        Log.d("MainActivity", "onDestroy");
    }

    /**
     * Only stores the new intent. Android calls onResume after onNewIntent, and handleIntent
     * processes it there.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Log.d("MainActivity", "onNewIntent 获到的intent:" + intent.toUri(1).toString());

        setIntent(intent);
    }

    /**
     * The timestamp feeds the 120000 ms check in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d("MainActivity", "onPause");
        lastPauseTime = System.currentTimeMillis();
    }

    /**
     * Handles the current intent, reports a "start" action after a pause longer than 2 minutes,
     * and shows the splash at most once a minute.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("MainActivity", "onResume");
        // Runs on every resume, so handleIntent's marker rewrites are what stop an intent from
        // being handled twice.
        handleIntent();

        if (System.currentTimeMillis() - lastPauseTime > 120000) {
            ActionTracker.report("start", 0, 60000);
        }

        if (System.currentTimeMillis() - lastSplashTime >= 60000) {
            lastSplashTime = System.currentTimeMillis();
            startSplashActivity();
        }
    }

    /**
     * Only called from the API 26+ branch of createNotificationChannels, which is why the
     * annotation is safe to carry.
     */
    @TargetApi(26)
    private void createNotificationChannel2(String id, String name, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    public int getCurrentTab() {
        return this.currentTab;
    }

    /**
     * Only SIM_STATE_READY counts as having a SIM. Absent, unknown, locked and any state not
     * listed (not-ready, for example) all give false.
     */
    public boolean hasSimCard() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = false;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                result = false; // 锁定状态
                break;
            case TelephonyManager.SIM_STATE_READY:
                result = true;
                break;
        }
        if (!result) {
            Log.d("MainActivity", "无SIM卡 或 SIM卡被锁定或未知的状态");
        }
        return result;
    }

    // MCC 为 460 时视为国内 SIM 卡
    public boolean isChinaMobile() {
        String imsi = getSimOperator();
        Log.d("MainActivity", "MCC:" + imsi);

        // A null, empty or "null" operator code gives false. Otherwise the prefix decides: "46001"
        // gives true, "310260" gives false.
        if (isInvalidMcc(imsi))
            return false;
        return imsi.startsWith("460");
    }

    /**
     * Treats null, "" or any code containing "null" in any letter case as invalid. Locale.US keeps
     * the lowercasing independent of the device language.
     */
    private boolean isInvalidMcc(String mcc) {
        return ((mcc == null) ? true : (mcc.equals("") ? true : (mcc.toLowerCase(Locale.US).contains("null")
                ? true : false)));
    }


    /**
     * HMS push callback. "action.updateToken" carries the new token, stored as "H:"-prefixed
     * "pushtoken" under the usual rule with code 1. "action.updateUI" is only logged.
     */
    @Override
    public void onIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            if (bundle != null && "action.updateToken".equals(action)) {
                hmsToken = bundle.getString("action.updateToken");

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                int pushtype = sharedPreferences.getInt("pushtype", -1);

                if (TextUtils.isEmpty(fcmToken) || pushtype == 1) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pushtoken", "H:" + hmsToken);
                    editor.commit();
                }

                Log.d("MainActivity", "hmsToken:" + hmsToken);
            } else if (bundle != null && "action.updateUI".equals(action)) {
                String result = bundle.getString("log");
                Log.d("MainActivity", "华为推送消息:" + result);
            }
        }
    }

    /**
     * Mi push callback. The token is parsed from the receiver's text log instead of a dedicated
     * field.
     */
    @Override
    public void deliverIntent(Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            String buff = bundle.getString("log");
            Log.d("MainActivity", "小米推送消息push log:" + buff);

            // Only a successful register command (resultCode {0}) carries a token.
            if (buff.contains("command={register}") && buff.contains("resultCode={0}")) {
                String[] ret = buff.split(",");
                String lastPart = ret[ret.length - 1];
                if (lastPart.contains("commandArguments")) {
                    // The token is the text between the first '[' and the first ']' of the last
                    // comma-separated part. Example: a last part of "commandArguments={[abc123]}"
                    // yields "abc123".
                    int offset = lastPart.indexOf("[") + 1;
                    int last = lastPart.indexOf("]");

                    miToken = lastPart.substring(offset, last);

                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                    int pushtype = sharedPreferences.getInt("pushtype", -1);

                    // Overwrite rule with code 2 for Mi.
                    if (TextUtils.isEmpty(fcmToken) || pushtype == 2) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("pushtoken", "M:" + miToken);
                        editor.commit();
                    }

                    Log.d("MainActivity", "小米推送pushtoken:" + miToken);
                }
            }
        }
    }

    /**
     * Shows the chosen tab by hiding every other visible fragment and showing the target in one
     * transaction, then records it as current.
     */
    @Override
    public void onTabSelected(int index) {
        Log.d("MainActivity", "onClickTabPage no." + index);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Moving to a lower index uses the push-right animations, any other move the slide-left
        // ones. Example: tab 3 to tab 1 pushes right, tab 0 to tab 2 slides left.
        if (currentTab > index) {
            ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        }

        // Comparison is by reference, so only the target fragment is skipped, and already hidden
        // ones are not hidden again.
        for (Fragment fragment : fragments) {
            if (fragment != fragments[index] && !fragment.isHidden()) {
                ft.hide(fragment);
            }
        }
        ft.show(fragments[index]);
        ft.commitAllowingStateLoss();
        // The cast requires every tab fragment to be a BaseFragment, since onBackPressed calls
        // through this field.
        currentFragment = (BaseFragment) fragments[index];
        currentTab = index;

        // The album and message tabs trigger the storage permission check each time they are
        // selected.
        if (index == 1 || index == 2) {
            requestStoragePermissions();
        }
    }

    /**
     * vivo receiver callback. A non-empty registration ID becomes vivoToken and, under the usual
     * rule with code 4, the "V:"-prefixed "pushtoken".
     */
    @Override
    public void onResult(String message, String regId) {
        if (!TextUtils.isEmpty(regId)) {
            vivoToken = regId;

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            int pushtype = sharedPreferences.getInt("pushtype", -1);

            if (TextUtils.isEmpty(fcmToken) || pushtype == 4) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("pushtoken", "V:" + vivoToken);
                editor.commit();
            }

            Log.d("MainActivity", "vivo推送pushtoken:" + vivoToken);
        }
    }
}
