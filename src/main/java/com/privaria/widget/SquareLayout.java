/*
 * Relative layout that forces itself and its children into a square whose side is the height it is
 * given, whatever width the parent offers.
 */
package com.privaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

//自定义控件
public class SquareLayout extends RelativeLayout {

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec size for AT_MOST and EXACTLY but 0 for UNSPECIFIED,
        // so an unbounded height yields a 0 by 0 layout.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
        getMeasuredWidth();
        // square: both sides take the measured height
        heightMeasureSpec = widthMeasureSpec = MeasureSpec.makeMeasureSpec(
                getMeasuredHeight(), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
