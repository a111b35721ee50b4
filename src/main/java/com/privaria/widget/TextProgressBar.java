/*
 * Progress bar that draws a line of white text, 50 pixels in size, centred over itself.
 * setProgress turns the value into a percentage label, while setProgressWithText shows any string
 * the caller passes; both then hand the index on to ProgressBar.
 */
package com.privaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 包含文字的进度，显示百分比
 */
public class TextProgressBar extends ProgressBar {
    Paint paint;
    String text;

    public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(50);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public TextProgressBar(Context context) {
        super(context);
        initPaint();
    }

    /**
     * 获取百分比
     *
     * @param index 当前进度
     */
    private void setText(int index) {
        // Integer math truncates: 37 of 80 gives 3700 / 80 = 46, shown as 46%. A max of 0 throws
        // ArithmeticException.
        text = String.valueOf(index * 100 / getMax()) + "%";
    }

    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // Text bounds are relative to the baseline, so subtracting their centre centres the text
        // box. With height 100 and bounds from top -36 to bottom 0, the baseline lands at 50 + 18
        // = 68.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(text, x, y, paint);
    }

    public synchronized void setProgress(int progress) {
        // The label is set before super.setProgress, so any redraw that call leads to already
        // shows the new text.
        setText(progress);
        super.setProgress(progress);
    }

    public void setProgressWithText(String s, int index) {
        text = s;
        super.setProgress(index);
    }
}
