/*
 * Shows a top-positioned Toast built from a custom layout with an icon beside the message text.
 * showMessage works out a delay from a static timestamp shared by every instance, so that
 * back-to-back messages are spaced apart. It then posts work to a main-thread handler, which
 * either shows the toast at once or cancels it, re-inflates the layout and shows it again 10 ms
 * later. initViews must run before applyIcon, because applyIcon reads the views that initViews
 * finds.
 */
package com.privaria.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ImageToast extends Toast {
    
    /**
     * Pixel offset that applyIcon uses as the base for both margins and padding; it is static, so
     * it is the same for every instance.
     */
    private static int basePadding = 28;
    private static int intervalMillis = 1200;
    /**
     * Time in milliseconds at which the most recent message is scheduled to appear, shared across
     * instances. It can lie in the future while a delayed message is still pending, and it starts
     * at 0, so the first call never waits.
     */
    private static long lastShownTime = 0;
    private ImageView iconView;
    private TextView messageView;
    private View layout;

    private Context context;
    private Handler handler;
    public ImageToast(Context context) {
        super(context);
        this.context = context;
        initViews();
        // Bound to the main looper, so the work posted by showMessage runs on the UI thread even
        // when the caller is on another thread.
        handler = new Handler(Looper.getMainLooper());
    }
    /**
     * Example with basePadding 28 and a drawable present: leftMargin becomes 43, topMargin 18 and
     * left padding 88, which leaves room for the icon. With a null drawable the margins reset to 0
     * and the text padding is an even 38 on both sides.
     */
    private void applyIcon(int iconId) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) messageView.getLayoutParams();

        Drawable d = context.getResources().getDrawable(iconId);
        if (d != null) {
            params.leftMargin = basePadding + 15;
            params.topMargin = basePadding - 10;
            messageView.setPadding(basePadding + 60, basePadding, basePadding, basePadding);
        } else {
            params.topMargin = 0;
            params.leftMargin = 0;
            messageView.setPadding(basePadding + 10, basePadding, basePadding + 10, basePadding);
        }
        iconView.setImageDrawable(d);
    }

    @Override
    public void show() {
        super.show();
    }

    private void initViews() {
        // Inflates a fresh layout and replaces all three view fields on every call, so a restart
        // throws away the old views and setDuration is reset to LENGTH_SHORT.
        layout = LayoutInflater.from(context).inflate(R.layout.image_toast_view, null);
        messageView = layout.findViewById(R.id.toast_text);
        iconView = layout.findViewById(R.id.toast_icon);
        // 设置吐司位置
        setGravity(Gravity.TOP, 0, (int) (context.getResources().getDimension(R.dimen.image_toast_004f) + 60));
        // 设置时长
        setDuration(Toast.LENGTH_SHORT);
        // 设置吐司的布局
        setView(layout);
        // Runs on every inflation, so each rebuilt layout gets its icon back.
        applyIcon(R.drawable.image_toast_03a4);
    }

    private void restartOrShow(boolean needDelay) {
        if (needDelay) {
            // The duration is saved first because cancel followed by initViews would otherwise
            // leave it at LENGTH_SHORT.
            int duration = getDuration();
            cancel();
            initViews();
            setDuration(duration);
            // 取消后稍作延迟再显示
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    show();
                }
            }, 10);
        } else
            show();
    }



    /**
     * 显示Toast
     * @param resource tip文本资源
     */
    @Deprecated
    public void showResource(int resource) {
        // Passing 0 gives the same value as Toast.LENGTH_SHORT.
        showResource(resource, 0);
    }

    /**
     * 显示Toast
     * @param resource tip文本资源
     * @param duration 显示时长
     */
    public void showResource(int resource, int duration) {
        showMessage(context.getString(resource), duration);
    }

    public void showMessage(String msg) {
        showMessage(msg, 0);
    }

    /**
     * 显示Toast
     * @param msg tip文本
     * @param duration 显示时长
     */
    public void showMessage(final String msg, int duration) {
        final long currentTime = System.currentTimeMillis();
        final long durationMilllis = getDuration() == Toast.LENGTH_LONG ? 7000 : 4000;

        // True while the previous message's estimated display window is still open. Example:
        // previous message at t=0 and now t=1500 gives 4000-1500=2500, which is above 0, so true.
        final boolean needDelay = (durationMilllis - (currentTime - lastShownTime) > 0);
        long delay = 0;
        // Example for the first branch: lastShownTime 5000 and now 4500 give 5000+1200-4500=1700
        // ms. For the second branch, 2500 ms remaining gives 1200. With 0 to 1199 ms remaining the
        // delay stays 0 but the toast is still restarted.
        if (currentTime < lastShownTime) {
            //当前时间比上次时间还小，取达到一定间隔的值
            delay = lastShownTime + intervalMillis  - currentTime;
        } else if ((durationMilllis - (currentTime - lastShownTime)) >= intervalMillis) {
            //上一个toast剩余时间不少于intervalMillis时，延迟intervalMillis毫秒
            delay = intervalMillis;
        }
        // Records when this message will appear, so the next call measures its spacing from that
        // moment.
        lastShownTime = currentTime + delay;
        setDuration(duration);
        final long finalDelay = delay;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                restartOrShow(needDelay);
                // This must come after restartOrShow, because a restart replaces messageView with
                // a newly inflated view; setting the text earlier would write to the discarded
                // view.
                messageView.setText(msg);
            }
        }, finalDelay);
    }
}
