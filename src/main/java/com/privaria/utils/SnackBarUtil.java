/*
 * Shows a two-line custom notice near the top of an activity. showSnackBar makes a long Snackbar
 * with empty text on the window's decor view and strips its own elevation, background and padding.
 * It places the notice below the status bar using getStatusBarHeight and adds an inflated layout
 * filled with the title and text strings. Any exception while building is printed and no notice
 * appears.
 */
package com.privaria.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.belrolix.lock.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtil {
    /** showSnackBar
     * @param activity  activity
     * @param title     标题
     * @param text      内容
     */
    public static void showSnackBar(Activity activity, @StringRes int title, @StringRes int text) {
        try {
            Snackbar snackbar = Snackbar.make(activity.getWindow().getDecorView(), "", Snackbar.LENGTH_LONG);
            snackbar.getView().setElevation(0f);
            snackbar.getView().setBackgroundColor(Color.TRANSPARENT);
            snackbar.getView().setPadding(0, 0, 0, 0);
            //获取SnackBar布局
            Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) snackbar.getView();

            //定义SnackBar位置参数
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // TOP gravity with this margin moves the notice from the Snackbar's usual bottom edge;
            // e.g. a 63 px status bar gives a top margin of 163 px.
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.topMargin = SnackBarUtil.getStatusBarHeight(activity) + 100;
            layout.setLayoutParams(params);

            //获取自定义View
            View customSnakeView = LayoutInflater.from(snackbar.getView().getContext()).inflate(R.layout.snack_bar_util_custom, null);
            //设置标题
            TextView t = (TextView) customSnakeView.findViewById(R.id.snacl_bar_title);
            t.setText(title);
            //设置内容
            TextView subT = (TextView) customSnakeView.findViewById(R.id.snacl_bar_tip);
            subT.setText(text);
            //snackbar布局添加自定义View
            layout.addView(customSnakeView);

            snackbar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 获取状态栏高度
     * @param context   context
     * @return          状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // The platform dimension is looked up by name; when it isn't found the id is 0, the method
        // returns 0 and the notice sits 100 px from the top.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        Log.d("SnackBarUtil", "getStatusBarHeight: " + result);
        return result;
    }
}
