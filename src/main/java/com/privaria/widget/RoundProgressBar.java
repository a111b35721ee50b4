/*
 * Draws a ring-shaped progress indicator: a full background circle in one color, then an arc in a
 * second color that sweeps from the top by progress/max of a turn. The constructor reads colors,
 * sizes, max, the logging flag and the style from XML attributes into fields, using a default for
 * any absent one, and onDraw reads those fields on every frame. setProgress clamps into 0..max and
 * schedules a redraw, while the other setters only store their value, so their effect appears on
 * the next redraw.
 */
package com.privaria.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.belrolix.lock.R;

public class RoundProgressBar extends View {
    private Paint paint;
    private int cricleColor;
    private int cricleProgressColor;
    private int textColor;
    private float textSize;
    private float roundWidth;
    private int max;
    private int progress; //elapsed progress
    /**
     * When true and style is 0, each onDraw logs the current progress at debug level; the XML
     * default is true.
     */
    private boolean logProgress;

    private static final String TAG = RoundProgressBar.class.getSimpleName();
    // 0 = stroke arc, 1 = filled arc
    private int style;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public int getCricleColor() {
        return this.cricleColor;
    }

    public int getCricleProgressColor() {
        return this.cricleProgressColor;
    }

    public synchronized int getMax() {
        return this.max;
    }

    public synchronized int getProgress() {
        return this.progress;
    }

    public float getRoundWidth() {
        return this.roundWidth;
    }

    public int getTextColor() {
        return this.textColor;
    }

    public float getTextSize() {
        return this.textSize;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = this.paint;
        // The vertical centre also comes from the width, so the ring is sized and placed for a
        // square view. Pulling the radius in by half the stroke keeps the whole stroke inside the
        // view: width 200 and roundWidth 10 give centre 100 and radius 95, so the stroke spans 90
        // to 100 from the centre.
        int centre = getWidth() / 2;
        int radius = (int) (centre - this.roundWidth / 2.0f);
        paint.setColor(this.cricleColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.roundWidth);
        paint.setAntiAlias(true);
        canvas.drawCircle((float) centre, (float) centre, (float) radius, paint);
        Log.e("log", new StringBuilder(String.valueOf(centre)).toString());
        paint.setStrokeWidth(0.0f);
        paint.setColor(this.textColor);
        paint.setTextSize(this.textSize);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        String text = this.progress+"";
        paint.measureText(text);
        if(logProgress && this.style == 0){
            Log.d(TAG, "progress = "+  this.progress);
        }

        paint.setStrokeWidth(this.roundWidth);
        paint.setColor(this.cricleProgressColor);
        // The arc's bounds match the background circle, so the progress arc lies exactly over the
        // ring; the start of -90 degrees is the top, and a negative sweep runs counter-clockwise.
        RectF oval = new RectF((float) (centre - radius), (float) (centre - radius), (float) (centre + radius), (float) (centre + radius));
        // Any style other than 0 or 1 draws only the background circle.
        switch (this.style) {
            case 0:
                paint.setStyle(Paint.Style.STROKE);
                // Integer division runs before the float cast, so the degrees are truncated.
                // Example: progress 25 and max 100 give -90. A max of 0 draws no arc.
                if (this.max != 0) {
                    canvas.drawArc(oval, -90.0f, (float) ((this.progress * 360) / -this.max), false, paint);
                }
                break;
            case 1:
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // Style 1 also skips a progress of 0.
                if (this.progress != 0 && this.max != 0){
                    canvas.drawArc(oval, -90.0f, (float) ((this.progress * -360) / this.max), false, paint);
                }
                break;
        }
    }

    public void setCricleColor(int cricleColor) {
        this.cricleColor = cricleColor;
    }

    public void setCricleProgressColor(int cricleProgressColor) {
        this.cricleProgressColor = cricleProgressColor;
    }

    /**
     * Zero is accepted here, and onDraw then draws no arc. A current progress above a new, lower max
     * is left as it is.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * Out-of-range values are clamped and logged rather than rejected: with max 100, 150 stores
     * 100 and -5 stores 0. postInvalidate lets this be called off the UI thread, and synchronized
     * orders it with setMax, getMax and getProgress.
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            progress = 0;
            Log.e("VEyes_RoundProgressBar", "throw new IllegalArgumentException(\"progress not less than 0\");");
        }
        if (progress > this.max) {
            progress = this.max;
            Log.e("VEyes_RoundProgressBar", "throw new IllegalArgumentException(\"progress not more than max\");");
        }
        if (progress <= this.max) {
            this.progress = progress;
            postInvalidate();
        }
    }

    public void setRoundWidth(float roundWidth) {
        this.roundWidth = roundWidth;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here. Each get call reads one styleable attribute by index and falls
     * back to its default when that attribute is absent; recycle runs only after every value has
     * been copied into fields.
     */
    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        this.cricleColor = mTypedArray.getColor(1, -65536);
        this.cricleProgressColor = mTypedArray.getColor(2, -16711936);
        this.textColor = mTypedArray.getColor(5, -1);
        this.textSize = mTypedArray.getDimension(7, 15.0f);
        this.roundWidth = mTypedArray.getDimension(3, 5.0f);
        this.max = mTypedArray.getInteger(0, 100);
        this.logProgress = mTypedArray.getBoolean(6, true);
        this.style = mTypedArray.getInt(4, 0);
        mTypedArray.recycle();
    }
}
