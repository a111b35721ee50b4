/*
 * setProgress clamps the value and asks for a redraw. onDraw then rebuilds the full outline from
 * the current view size, measures it, and draws only the first progress percent of its length.
 */
package com.privaria.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress drawn as a line running clockwise around the view's edge, starting at the top
 * middle; 100 closes the square.
 */
public class SquareProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outline = new Path();
    private final Path segment = new Path();
    private int progress;

    public SquareProgressBar(Context context) {
        this(context, null);
    }

    public SquareProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff907b4f);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** Progress in percent, 0 to 100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Pulling the path in by half the stroke width keeps the whole line inside the view's
        // bounds.
        float inset = paint.getStrokeWidth() / 2;
        float left = inset;
        float top = inset;
        float right = getWidth() - inset;
        float bottom = getHeight() - inset;
        outline.reset();
        // close() adds the last leg, from the top-left corner back to this top-middle start, so
        // the path covers the full perimeter.
        outline.moveTo((left + right) / 2, top);
        outline.lineTo(right, top);
        outline.lineTo(right, bottom);
        outline.lineTo(left, bottom);
        outline.lineTo(left, top);
        outline.close();
        // forceClosed set to true makes the measured length include that closing leg.
        PathMeasure measure = new PathMeasure(outline, true);
        segment.reset();
        // For a square with side s the length is 4s, so 50 percent gives 2s: s/2 along the top, s
        // down the right side, and s/2 along the bottom, ending at the bottom middle.
        measure.getSegment(0, measure.getLength() * progress / 100f, segment, true);
        canvas.drawPath(segment, paint);
    }
}
