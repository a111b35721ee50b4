package com.privaria.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that lays out every row at full height instead of scrolling itself.
 */
public class DragSelectGridView extends GridView {
	
	public DragSelectGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DragSelectGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragSelectGridView(Context context) {
		super(context);
	}

	// Measure with a very large AT_MOST height so that all rows are laid out
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits.
		// MAX_VALUE >> 2 is the largest that does.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
