/*
 * Calls a callback when two touch-downs on a view come less than one second apart. Only
 * ACTION_DOWN events are counted: the first one stores a start time, and the second either fires
 * the callback and resets, or starts a new pair if it came too late.
 */
package com.privaria.utils;

import android.view.MotionEvent;
import android.view.View;

public class DoubleClickListener implements View.OnTouchListener {

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }

    private int clickCount = 0;
    private long firstClickTime = 0;
    private long lastClickTime = 0;
    private OnDoubleClickListener listener;

    public DoubleClickListener(OnDoubleClickListener listener)  {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            clickCount ++;

            if (1 == clickCount) {
                firstClickTime = System.currentTimeMillis();
            } else if (2 == clickCount) {
                lastClickTime = System.currentTimeMillis();
                // For example, presses at 0 ms and 800 ms fire the callback. Presses at 0 ms and
                // 1500 ms make 1500 the new first press, so a third press at 2000 ms fires.
                if (lastClickTime - firstClickTime < 1000) {
                    //回调双击事件
                    if (null != listener) {
                        listener.onDoubleClick();
                    }

                    //重置
                    clickCount = 0;
                    firstClickTime = 0;
                } else {
                    firstClickTime = lastClickTime;
                    clickCount = 1;
                }

                lastClickTime = 0;
            }
        }
        // Returning true consumes every touch event, so the view's own onTouchEvent and click
        // handling never run.
        return true;
    }
}
