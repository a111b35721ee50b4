/*
 * Shows device-reset instructions with parts of the text coloured, and closes when a type-14 or
 * type-22 cloud event arrives or the user taps next. The screen registers on EventBus in onCreate
 * and unregisters in onDestroy.
 */
package com.privaria.camera.qrcode;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.privaria.R;
import com.privaria.cloud.CloudEvent;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ResetAPActivity extends QrBaseActivity {

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventOnCloudSocketEvent(CloudEvent event) {
        // Either event type closes the screen; events are delivered on the main thread.
        if (event != null && (event.getType() == 14 || event.getType() == 22)) {
            finish();
        }
    }

    @Override
    public void onNextClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_ap);
        setTitle(R.string.reset_ap_title);

        EventBus.getDefault().register(this);

        TextView textView = (TextView) findViewById(R.id.reset_text_tv);
        textView.setText(highlightText(getString(R.string.reset_device_tips_red), getString(R.string.reset_device_tips_red_red), Color.RED));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Colours the first occurrence of target in the given colour. If the blue-tip string also
     * appears, its first occurrence is coloured white. For "Press RESET now" with target "RESET",
     * the span covers indices 6 to 11.
     */
    private Spannable highlightText(String text, String target, int color) {
        Spannable spannable = new SpannableString(text);
        int indexStart = text.indexOf(target);
        int indexEnd = indexStart + target.length();
        // target must occur in text; otherwise indexOf returns -1, and setSpan rejects a negative
        // start.
        spannable.setSpan(new ForegroundColorSpan(color), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        indexStart = text.indexOf(getString(R.string.reset_device_tips_red_blue));
        if (indexStart != -1) {
            indexEnd = indexStart + getString(R.string.reset_device_tips_red_blue).length();
            spannable.setSpan(new ForegroundColorSpan(Color.WHITE), indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
