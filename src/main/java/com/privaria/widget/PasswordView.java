/*
 * Collects a lock password of up to six digits in a StringBuilder and redraws the boxes after each
 * change. Digits come from appendDigit or from key events of the soft keyboard: a touch takes
 * focus and opens a numeric keyboard, and onKeyDown turns digit, delete and Enter keys into
 * appending, removing and reporting. The listener hears each added or removed digit, hears when
 * the sixth digit lands, and on Enter gets the current text and whether it is complete.
 */
package com.privaria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

/**
 * Six-box entry of a lock password. Touching it opens the numeric soft keyboard (unless
 * keyboardEnabled is false); each box shows one digit, or a dot while the cipher is on.
 */
public class PasswordView extends View {
    /**
     * Number of boxes; it also caps the digits kept and sets the measured width.
     */
    private static final int LENGTH = 6;

    /** When false, touches do not open the keyboard; digits then only come from appendDigit. */
    public boolean keyboardEnabled = true;

    private final StringBuilder password = new StringBuilder();
    private boolean cipherEnable = true;
    private PasswordListener listener;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cached so that stroke width, text size, box padding, dot radius and the measured size all
     * scale with the screen density.
     */
    private final float density;

    public interface PasswordListener {
        /** A digit was added or removed; changeText is that digit. */
        void onPasswordChanged(String changeText);

        /** The last box was filled. */
        void onPasswordComplete();

        /** The Enter key was pressed. */
        void onPasswordInput(String password, boolean isComplete);
    }

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(20 * density);
        // Focus in touch mode is needed for requestFocus on a touch to succeed, so the view can
        // take the soft keyboard and its key events.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setPasswordListener(PasswordListener listener) {
        this.listener = listener;
    }

    public String getPassword() {
        return password.toString();
    }

    public void clearPassword() {
        // Unlike deleteDigit, this does not notify the listener.
        password.setLength(0);
        invalidate();
    }

    /** Shows digits as dots when enabled. */
    public void setCipherEnable(boolean enable) {
        cipherEnable = enable;
        invalidate();
    }

    /** Adds one digit at the end; ignored once all boxes are filled. */
    public void appendDigit(String digit) {
        if (password.length() >= LENGTH) {
            return;
        }
        password.append(digit);
        invalidate();
        if (listener != null) {
            listener.onPasswordChanged(digit);
            // This fires only on the append that brings the length to exactly six, so after a
            // delete and a new digit it fires again.
            if (password.length() == LENGTH) {
                listener.onPasswordComplete();
            }
        }
    }

    private void deleteDigit() {
        if (password.length() == 0) {
            return;
        }
        // The listener gets the removed digit as changeText, the same as for an added one, so it
        // must read getPassword to tell an add from a delete.
        String removed = password.substring(password.length() - 1);
        password.setLength(password.length() - 1);
        invalidate();
        if (listener != null) {
            listener.onPasswordChanged(removed);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboardEnabled && event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        // Returning true while the keyboard is enabled keeps the gesture with this view, so the
        // later ACTION_UP arrives here and opens the keyboard.
        return super.onTouchEvent(event) || keyboardEnabled;
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return keyboardEnabled;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        // With fullEditor false, the input connection hands text typed on the soft keyboard to the
        // view as key events, which onKeyDown then handles.
        return new BaseInputConnection(this, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!keyboardEnabled) {
            return super.onKeyDown(keyCode, event);
        }
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Key codes 0 to 9 are consecutive, so KEYCODE_7 minus KEYCODE_0 gives "7".
            appendDigit(String.valueOf(keyCode - KeyEvent.KEYCODE_0));
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            deleteDigit();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
            if (listener != null) {
                // Enter is reported even with fewer than six digits; the flag tells the listener
                // whether all boxes are filled.
                listener.onPasswordInput(getPassword(), password.length() == LENGTH);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 6 boxes of 48 dp by one box high, e.g. 576 x 96 px at density 2;
        // resolveSize lets the parent's constraints override it.
        int width = resolveSize((int) (LENGTH * 48 * density), widthMeasureSpec);
        int height = resolveSize((int) (48 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each box is a square sized by the tighter of width/6 and height, and the row is centred;
        // e.g. 600 x 80 px gives box 80, left (600 - 480) / 2 = 60, top 0.
        float box = Math.min((float) getWidth() / LENGTH, getHeight());
        float left = (getWidth() - box * LENGTH) / 2;
        float top = (getHeight() - box) / 2;
        float pad = 4 * density;
        for (int i = 0; i < LENGTH; i++) {
            float x = left + i * box;
            canvas.drawRect(x + pad, top + pad, x + box - pad, top + box - pad, boxPaint);
            if (i < password.length()) {
                float cx = x + box / 2;
                float cy = top + box / 2;
                if (cipherEnable) {
                    canvas.drawCircle(cx, cy, 5 * density, textPaint);
                } else {
                    // Moving the baseline by -(descent + ascent) / 2 centres the glyph vertically
                    // on cy.
                    canvas.drawText(password.substring(i, i + 1), cx,
                            cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
                }
            }
        }
    }
}
