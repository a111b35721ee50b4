/*
 * Bottom tab bar that inflates four TabButtonView children. Each select method marks one button
 * selected and the other three unselected, then reports that button's index, 0 to 3, to the
 * registered listener. A tap on a button calls its matching method, and calling one from code
 * fires the listener in the same way. The slot a button fills in tabButtons, not its place in the
 * layout, decides its index.
 */
package com.privaria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.belrolix.lock.R;

public class TabControlView extends LinearLayout {

    private TabSelectListener listener;
    /**
     * Four slots, filled by initViews in the order menu, history, setting, me.
     */
    private TabButtonView[] tabButtons = new TabButtonView[4];

    public TabControlView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    /**
     * Every constructor calls this. The layout must contain all four ids, because each found view
     * is used at once to attach its click listener.
     */
    private void initViews() {
        LayoutInflater infla = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infla.inflate(R.layout.tab_control_view, this);

        tabButtons[0] = (TabButtonView) findViewById(R.id.tab_menu_item);
        tabButtons[1] = (TabButtonView) findViewById(R.id.tab_history_item);
        tabButtons[2] = (TabButtonView) findViewById(R.id.tab_setting_item);
        tabButtons[3] = (TabButtonView) findViewById(R.id.tab_me_item);

        tabButtons[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFirstTab();
            }
        });
        tabButtons[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSecondTab();
            }
        });
        tabButtons[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectThirdTab();
            }
        });
        tabButtons[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFourthTab();
            }
        });
    }

    /**
     * Index must be 0 to 3, otherwise the array access throws.
     */
    public TabButtonView getTabButton(int index) {
        return tabButtons[index];
    }

    public void selectSecondTab(){
        tabButtons[0].setTabSelect(false);
        tabButtons[1].setTabSelect(true);
        tabButtons[2].setTabSelect(false);
        tabButtons[3].setTabSelect(false);
        // A null listener is allowed; the selection still changes, and only the callback is
        // skipped.
        if (listener != null) {
            listener.onTabSelected(1);
        }
    }

    public void selectThirdTab(){
        tabButtons[0].setTabSelect(false);
        tabButtons[1].setTabSelect(false);
        tabButtons[2].setTabSelect(true);
        tabButtons[3].setTabSelect(false);
        if (listener != null) {
            listener.onTabSelected(2);
        }
        // Selecting the third tab also hides its notify dot, after the listener has run.
        tabButtons[2].findViewById(R.id.nv_notify_point).setVisibility(INVISIBLE);
    }

    public void selectFourthTab(){
        tabButtons[0].setTabSelect(false);
        tabButtons[1].setTabSelect(false);
        tabButtons[2].setTabSelect(false);
        tabButtons[3].setTabSelect(true);
        if (listener != null) {
            listener.onTabSelected(3);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnClickTabPageListener(TabSelectListener l) {
        listener = l;
    }

    public interface TabSelectListener{
        public abstract void onTabSelected(int selIndex);
    }

    public void selectFirstTab(){
        tabButtons[0].setTabSelect(true);
        tabButtons[1].setTabSelect(false);
        tabButtons[2].setTabSelect(false);
        tabButtons[3].setTabSelect(false);
        if (listener != null) {
            listener.onTabSelected(0);
        }
    }

    /**
     * Redraws the bar, so a notify dot shown or hidden meanwhile appears at once.
     */
    public void refresh() {
        for (TabButtonView tabButton : tabButtons) {
            tabButton.invalidate();
        }
        invalidate();
    }

    public TabControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    @SuppressLint("NewApi")
    public TabControlView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        initViews();
    }
}
