/*
 * Makes an activity follow the system auto-rotate switch. After register, the resolver calls
 * onChange whenever the accelerometer-rotation setting changes. onChange reads it and requests
 * sensor orientation when it is 1 and portrait otherwise, until unregister stops the callbacks.
 */
package com.privaria.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

public  class   RotationObserver extends ContentObserver {
    private ContentResolver mResolver;
    private Context  mTargetActivity;

    public RotationObserver(Context activity) {
        // The Handler binds to the constructing thread's Looper, so the observer must be built on
        // a thread that has one, and onChange runs there.
        super(new Handler());
        mResolver = activity.getContentResolver();
        mTargetActivity = activity;// 记录要控制旋转的页面
    }

    //对数据库的更改做出响应。selfChange: 如果改变是由此观察者进行的，则为 true
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // A missing setting reads as 0 and so leads to portrait.
        int rotationLock = Settings.System.getInt(mResolver, Settings.System.ACCELEROMETER_ROTATION, 0);
        Log.d("RotationObserver", "onConfigurationChanged: " + rotationLock);
        //获得开关值。
        boolean rotationLockEnabled = (rotationLock == 1);
        if (rotationLockEnabled) {//自动旋转
            ((Activity) mTargetActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {//不自动旋转
            ((Activity)mTargetActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    //注册监听重力感应开关变化
    public void   register(){
        mResolver.registerContentObserver(  Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
                false, this);
    }
    //解注册
    public void   unregister(){

        mResolver.unregisterContentObserver(this);

    }

}
