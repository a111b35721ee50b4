/*
 * Holds process-wide flags read at startup: the distribution channel from the manifest metadata
 * entry APP_CHANNEL, and a debug switch stored as bit 0 of the integer preference debug_flag.
 * Constructing an instance sets the channel flags and debugEnabled, and the channel flags stay
 * false until that happens. Bit 1 of the same preference is a voice stream switch that is only
 * logged and never kept in a field. applyFlags changes the in-memory switch using the same bit
 * layout.
 */
package com.privaria.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

public class DebugConfig {
    private static final String TAG = "a";
    public static boolean googlePlayChannel;
    public static boolean baiduChannel;
    public static boolean debugEnabled;
    // Debug switch: when set, UpgradeManager asks the server even within an hour of the last check.
    public static boolean skipCheckInterval;

    public DebugConfig(Context context) {
        String channel = getChannel(context);
        // Only googleplay and baidu set a flag, compared case-insensitively; general, internal and
        // any other value leave both flags as they were.
        if (channel.equalsIgnoreCase("googleplay")) {
            googlePlayChannel = true;
        } else if (channel.equalsIgnoreCase("baidu")) {
            baiduChannel = true;
        } else if (channel.equalsIgnoreCase("general")) {

        } else if (channel.equalsIgnoreCase("internal")) {

        }
        loadDebugFlag(context);
        readVoiceStreamSwitch(context);
    }

    // get channel info. general, googleplay
    public static String getChannel(Context context) {
        String channel = "unknown";
        try {
            ApplicationInfo info = context.getPackageManager().
                    getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            // If the package lookup fails, the initial value unknown is returned.
            channel = info.metaData.getString("APP_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    private void loadDebugFlag(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int storedFlags = preferences.getInt("debug_flag", 0);
        // Bit 0 selects the debug switch, so a stored value of 3 turns it on and 2 turns it off.
        if (1 == (storedFlags & 1)) {
            Log.d(TAG, "get debug switch: on");
            debugEnabled = true;
        } else {
            Log.d(TAG, "get debug switch: off");
            debugEnabled = false;
        }
    }

    public static void readVoiceStreamSwitch(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        int storedFlags = preferences.getInt("debug_flag", 0);
        if (1 == ((storedFlags >> 1) & 1)) {
            Log.d(TAG, "get voice stream switch: on");
        } else {
            Log.d(TAG, "get voice stream switch: off");
        }
    }

    /**
     * Applies flags in memory only; nothing here writes debug_flag back, so a later constructor
     * run reloads the stored value and overrides this.
     */
    public static void applyFlags(int flags) {
        if (1 == (flags & 1)) {
            Log.d(TAG, "set debug switch: on");
            debugEnabled = true;
        } else {
            Log.d(TAG, "set debug switch: off");
            debugEnabled = false;
        }
        if (1 == ((flags >> 1) & 1)) {
            Log.d(TAG, "set voice stream switch: on");
        } else {
            Log.d(TAG, "set voice stream switch: off");
        }
    }
}
