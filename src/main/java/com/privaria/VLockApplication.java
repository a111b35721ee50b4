/*
 * Application entry point that sets up process-wide services and shared helpers. onCreate stores
 * the application context, creates the shared toast and tracks foreground state through activity
 * lifecycle callbacks. The remaining modules, the push provider and the notification channels
 * start only when the agree_policy preference is true. The static toast helpers read the shared
 * toast and the foreground flag, so they only log until onCreate has run. The push type chosen at
 * startup also decides whether onTerminate shuts down the HMS agent.
 */
package com.privaria;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.android.hms.agent.HMSAgent;
import com.privaria.cloud.CloudConfig;
import com.privaria.cloud.CloudDeviceInfo;
import com.privaria.cloud.PriorityThreadPool;
import com.privaria.media.LogInitializer;
import com.privaria.utils.DebugConfig;
import com.privaria.utils.RomUtils;
import com.privaria.utils.SoundPlayer;
import com.privaria.utils.wxlogin.WxApiHolder;
import com.privaria.widget.ImageToast;
import com.xiaomi.mipush.sdk.MiPushClient;

public class VLockApplication extends Application
{
    private static final String TAG = VLockApplication.class.getSimpleName();
    private static Context appContext;
    public static ImageToast toast;
    /**
     * Keeps this default until initPushProvider runs, and stays WX_PUSH when no vendor check
     * matches.
     */
    public static PushType pushType = PushType.WX_PUSH;
    /**
     * True between an activity's onActivityResumed and onActivityPaused. The outgoing activity
     * pauses before the next one resumes, so switching screens ends with true.
     */
    private static boolean inForeground = false;
    public static CloudDeviceInfo deviceInfo = null;
    public static boolean pushEnabled = false;

    public enum PushType
    {
        HMS_PUSH,
        MI_PUSH,
        FCM_PUSH,
        WX_PUSH,
        HMS_OR_FCM_PUSH,
        MI_OR_FCM_PUSH,
        OPPO_PUSH,
        VIVO_PUSH,
        OPPO_OR_FCM_PUSH,
        VIVO_OR_FCM_PUSH,
    }
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d(TAG, "VLockApplication onCreate and ANDROID VERSION is " + Build.VERSION.RELEASE);
        appContext = this.getApplicationContext();
        // Created before the policy check, so the toast helpers work even before the user agrees.
        toast = new ImageToast(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                inForeground = true;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                inForeground = false;
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // 初始化全局的模块
        CloudConfig.initialize(this);
        // 用户同意隐私政策后再初始化其余模块
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("agree_policy", false)) {
            // 是否是开发版本
            new DebugConfig(this);
            // 初始化全局配置
            AppSettings.init(this);

            // When agree_policy is false at startup, neither AppSettings nor any of these modules
            // is initialized here.
            LogInitializer.init(this);

            SoundPlayer.init(this);

            PriorityThreadPool.initialize(this);

            WxApiHolder.register(this);

            initPushProvider();

            // Channels are created on every start; recreating an existing channel id does not
            // change its importance.
            createNotificationChannels();
        }
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        // Shuts down HMS only for the two push types whose branch called initHmsPush.
        if(pushType.equals(PushType.HMS_PUSH) || pushType.equals(PushType.HMS_OR_FCM_PUSH))
        {
            HMSAgent.destroy();
        }
    }

    private void initPushProvider()
    {
        // The vendor checks run in order and each one overwrites pushType. For example, with
        // isFcmPushAvailable false, a device matching only the HMS check ends as HMS_PUSH, and one
        // matching two checks keeps the later check's value.
        if(isFcmPushAvailable())
            pushType = PushType.FCM_PUSH;

        String brand = android.os.Build.BRAND;
        String carrier = android.os.Build.MANUFACTURER;
        Log.d(TAG, "brand:" + brand + "..." + "carrier:" + carrier);
        if(carrier.equalsIgnoreCase("xiaomi"))
        {
            // When FCM was chosen, only the type is combined and MiPush registration is skipped.
            // The HMS and OPPO branches initialize their SDK in both cases.
            if(pushType.equals(PushType.FCM_PUSH))
            {
                pushType = PushType.MI_OR_FCM_PUSH;
            }
            else
            {
                initMiPush();
                pushType = PushType.MI_PUSH;
            }
        }

        if(carrier.equalsIgnoreCase("huawei"))
        {
            if(pushType.equals(PushType.FCM_PUSH))
            {
                pushType = PushType.HMS_OR_FCM_PUSH;
            }
            else
            {
                pushType = PushType.HMS_PUSH;
            }
            initHmsPush();
        }

        // Either check selects the Heytap push SDK.
        if(RomUtils.isOppo() || carrier.equalsIgnoreCase("OnePlus"))
        {
            if(pushType.equals(PushType.FCM_PUSH))
            {
                pushType = PushType.OPPO_OR_FCM_PUSH;
            }
            else
            {
                pushType = PushType.OPPO_PUSH;
            }
            initOppoPush();
        }

        if(RomUtils.isVivo())
        {
            if(pushType.equals(PushType.FCM_PUSH))
            {
                pushType = PushType.VIVO_OR_FCM_PUSH;
            }
            else
            {
                pushType = PushType.VIVO_PUSH;
            }
        }
    }

    private void createNotificationChannels()
    {
        // NotificationChannel exists from API 26 (O); older versions skip channel creation
        // entirely.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
        {
            // Importance sets how intrusive each channel's notifications are: alarms high, private
            // letters default, recommendations low.
            createChannel("vpaihome_event_alarm", getString(R.string.notify_channelname_alarm), NotificationManager.IMPORTANCE_HIGH);
            createChannel("vpaihome_event_private_letter", getString(R.string.notify_channelname_private_letter), NotificationManager.IMPORTANCE_DEFAULT);
            createChannel("vpaihome_event_recommand", getString(R.string.notify_channelname_recommand), NotificationManager.IMPORTANCE_LOW);
        }
    }

    /**
     * Reached only through the API 26 guard in createNotificationChannels, which the TargetApi
     * annotation relies on.
     */
    @TargetApi(26)
    private void createChannel(String id, String name, int importance)
    {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notifyManager.createNotificationChannel(channel);
    }

    private boolean isMiPushSupported()
    {
        return true;
    }

    public boolean isFcmPushAvailable()
    {
        return false;
    }

    private void initMiPush()
    {
        if(isMiPushSupported())
        {
            // 注册push服务
            MiPushClient.registerPush(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        }
    }

    private void initHmsPush()
    {
        HMSAgent.init(this);
    }

    private void initOppoPush()
    {
        HeytapPushManager.init(this, true);
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    /**
     * Does nothing before onCreate has created the toast.
     */
    public static void showToast(String message)
    {
        if(toast != null)
            toast.showMessage(message);
    }

    public static void showToast(int textId)
    {
        if(toast != null)
            toast.showResource(textId);
    }

    /**
     * The context is not consulted; the answer is the lifecycle flag alone.
     */
    public static boolean isInForeground(Context context)
    {
        return inForeground;
    }

    public static void showToastIfForeground(int textId, boolean requireForeground)
    {
        // With requireForeground false, the toast shows whenever one exists; with true, the app
        // must also be in the foreground. Otherwise the reason is logged instead.
        if(toast != null && (!requireForeground || isInForeground(getAppContext())))
        {
            toast.showResource(textId);
        }
        else
        {
            String msg = "showToast ignored as " + (toast == null ? "NULL object" : "NOT in foreground");
            Log.e("VLockApplication", msg);
        }
    }

    public static void showToastForActivity(int textId, String activityName)
    {
        // Passes 0 as the display time to showResource.
        showActivityToast(textId, activityName, 0);
    }

    public static void showActivityToast(int textId, String activityName, int time)
    {
        // An empty or null activityName skips the foreground check. Any other name falls back to
        // the app-wide flag, because isActivityInForeground ignores the name.
        if(toast != null && (TextUtils.isEmpty(activityName) || isActivityInForeground(getAppContext(), activityName)))
        {
            toast.showResource(textId, time);
        }
        else
        {
            String msg = "showToast ignored as " + (toast == null ? "NULL object" : ("activity [" + activityName +"] not in foreground"));
            Log.e("VLockApplication", msg);
        }
    }

    /**
     * 只判断应用是否在前台，不区分具体的Activity
     */
    public static boolean isActivityInForeground(Context context, String className)
    {
        return inForeground;
    }

    public static boolean isInBackground(Context context)
    {
        // Exact negation of the same flag, so it reports background in the gap between one
        // activity pausing and the next resuming.
        return !inForeground;
    }
}
