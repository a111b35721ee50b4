/*
 * Keeps process-wide settings: a singleton holds the landscape flag, lock mode and a counter in
 * memory, while the remember-password flag is stored in the default SharedPreferences. Static
 * fields fix the storage folders under external storage. init must run before getInstance returns
 * a usable object.
 */
package com.privaria;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class AppSettings
{
    public boolean landscape;
    private int counter;
    private int lockMode;
    private static AppSettings instance;
    /**
     * Computed once when the class loads; every directory constant below appends a subfolder to
     * this path.
     */
    public static final String sxysDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sxys";
    public static final String cameraDir = sxysDir + "/Camera";
    public static final String thumbnailDir = sxysDir + "/thumbnail";
    public static final String voiceDir = sxysDir + "/voice";
    public static final String alarmDir = sxysDir + "/alarm";
    public static final String apkDir = sxysDir + "/apk";
    public static boolean isHuawei = android.os.Build.MANUFACTURER.equalsIgnoreCase("huawei");

    private AppSettings(Context context)
    {
        this.landscape = false;
        // Each new instance starts with lock mode 3, counter 0 and portrait orientation.
        this.lockMode = 3;
        this.counter = 0;
    }

    public static AppSettings getInstance()
    {
        // Returns null until init has run.
        return instance;
    }

    public int getLockMode()
    {
        return lockMode;
    }

    public void setCounter(int counter)
    {
        this.counter = counter;
    }

    public void setLockMode(int lockMode)
    {
        this.lockMode = lockMode;
    }

    public int getCounter()
    {
        return counter;
    }

    public static void init(Context context)
    {
        // Only the first call creates the instance; later calls, even with another Context, keep
        // the existing one.
        if (instance == null) {
            instance = new AppSettings(context);
        }
    }

    public void applyOrientation(Activity activity) {   // 控制屏幕的旋转
        // 0 and 1 are the platform's landscape and portrait orientation codes, so false requests
        // portrait.
        activity.setRequestedOrientation(landscape ? 0 : 1);
    }

    public void setRememberPassword(Context applicationContext, boolean b) {
        final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
        edit.putBoolean("remember_password", b);
        edit.commit();
    }

    public void setLandscape(boolean landscape) {
    }

    public boolean isRememberPassword(final Context context) {
        // Defaults to true when no value has been stored yet.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("remember_password", true);
    }
}
