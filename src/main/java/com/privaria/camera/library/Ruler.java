/*
 * Draws and drives a day ruler from one value, offset, the pixel distance from midnight to the
 * centre line. Dividing offset by unitWidth gives the unit index, and multiplying that by 6 gives
 * minutes. setTimeText sets offset from a time string, dragging changes it, and onDraw paints only
 * the units around the centre. Lifting the finger turns offset into hour, unit and fraction for
 * the RulerHandler.
 */
package com.privaria.camera.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Horizontal time ruler of one day for SD-card playback. The day is 240 units of 6 minutes; units
 * with a recording are filled. The time under the centre line is shown above it; the user drags
 * the ruler sideways to pick a time, which goes to the RulerHandler when the finger is lifted.
 */
public class Ruler extends View {
    private static final int UNITS_PER_HOUR = 10;
    private static final int UNIT_COUNT = 24 * UNITS_PER_HOUR;
    private static final int MINUTES_PER_UNIT = 6;

    private final float density;
    /**
     * Each 6-minute unit is 8 dp wide, so the whole day is 240 × 8 = 1920 dp.
     */
    private final float unitWidth;
    /** Distance in pixels from the start of the day to the centre line. */
    private float offset;
    private float lastX;
    private String timeText = "";
    /**
     * setUnit keeps the caller's map itself, so later changes to it show at the next draw; a
     * missing key counts as no recording.
     */
    private Map<Integer, Integer> units = new HashMap<>();
    private RulerHandler rulerHandler;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint recordPaint = new Paint();
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Ruler(Context context) {
        this(context, null);
    }

    public Ruler(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Ruler(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        unitWidth = 8 * density;
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(density);
        tickPaint.setTextSize(10 * density);
        recordPaint.setColor(0x993F9FFF);
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(2 * density);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRulerHandler(RulerHandler handler) {
        this.rulerHandler = handler;
    }

    /**
     * Shows a time "HH:mm" at the centre line and moves the ruler to it.
     */
    public void setTimeText(String text) {
        this.timeText = text;
        String[] parts = text.split(":");
        // Only a text with exactly one colon moves the ruler; any other text changes the label
        // alone. For example, "07:30" is 450 minutes, and 450 / 6 = 75 units of offset.
        if (parts.length == 2) {
            int minutes = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            offset = minutes * unitWidth / MINUTES_PER_UNIT;
        }
        invalidate();
    }

    /**
     * Sets the state of each unit by index 0..239: 1 has a recording, 0 has none.
     */
    public void setUnit(Map<Integer, Integer> unitStates) {
        this.units = unitStates;
        invalidate();
    }

    /** Drops all recording marks. */
    public void clear() {
        this.units = new HashMap<>();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float centerX = width / 2;
        float baseY = height - density;

        // Only the units within half a width of the centre are drawn. With width 360 px, unitWidth
        // 16 px and offset 600, first = 420 / 16 = 26 and last = 780 / 16 + 1 = 49, clamped to
        // 0..240.
        int first = Math.max(0, (int) ((offset - centerX) / unitWidth));
        int last = Math.min(UNIT_COUNT, (int) ((offset + centerX) / unitWidth) + 1);
        for (int i = first; i <= last; i++) {
            float x = centerX + i * unitWidth - offset;
            // Index 240 is the end of the day; it has no unit to fill and only gets its closing
            // tick.
            if (i < UNIT_COUNT) {
                Integer state = units.get(i);
                if (state != null && state == 1) {
                    canvas.drawRect(x, height / 2, x + unitWidth, baseY, recordPaint);
                }
            }
            if (i % UNITS_PER_HOUR == 0) {
                canvas.drawLine(x, height / 2, x, baseY, tickPaint);
                // The % 24 makes the closing tick read 00:00 rather than 24:00.
                String label = String.format("%02d:00", (i / UNITS_PER_HOUR) % 24);
                canvas.drawText(label, x + 2 * density, height / 2 - 2 * density, tickPaint);
            } else {
                canvas.drawLine(x, height * 3 / 4, x, baseY, tickPaint);
            }
        }
        canvas.drawLine(0, baseY, width, baseY, tickPaint);
        canvas.drawLine(centerX, 0, centerX, height, centerPaint);
        canvas.drawText(timeText, centerX, textPaint.getTextSize(), textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking the sideways drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (rulerHandler != null) {
                    rulerHandler.onTouchDown();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging the finger left raises offset and moves the centre line later in the
                // day.
                offset += lastX - event.getX();
                lastX = event.getX();
                offset = Math.max(0, Math.min(offset, UNIT_COUNT * unitWidth));
                // Capped at 1439, so the far end reads 23:59. For example, offset at 75.5 units
                // gives 453 minutes, shown as 07:33.
                int minutes = Math.min((int) (offset / unitWidth * MINUTES_PER_UNIT), 24 * 60 - 1);
                timeText = String.format("%02d:%02d", minutes / 60, minutes % 60);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // For example, position 75.5 gives index 75, which is hour 7, unit 5 and fraction
                // 0.5. At the far end, position 240 becomes index 239 with fraction 0.99, which is
                // hour 23, unit 9, so the day is never overrun.
                float position = offset / unitWidth;
                int index = Math.min((int) position, UNIT_COUNT - 1);
                float fraction = Math.min(position - index, 0.99f);
                if (rulerHandler != null) {
                    rulerHandler.onTimeChanged(index / UNITS_PER_HOUR, index % UNITS_PER_HOUR, fraction);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
