/*
 * Tab button built from an icon, a title and a notify dot, inflated from a layout into this view.
 * Every constructor reads three resource ids (normal icon, selected icon, title) from the TabPage
 * attributes and then looks up the child views, so the other methods work right after
 * construction. A value of -1 in an id field means that attribute was absent. setTabSelect
 * switches icon and title color between the selected and normal looks.
 */
package com.privaria.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belrolix.lock.R;

public class TabButtonView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private ImageView notifyPointView;
    private int normalIconRes = -1;
    private int selectedIconRes = -1;
    private int titleRes = -1;

    public TabButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabPage);
        normalIconRes = typedArray.getResourceId(0, -1);
        selectedIconRes = typedArray.getResourceId(1, -1);
        titleRes = typedArray.getResourceId(2, -1);
        typedArray.recycle();

        LayoutInflater infla = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infla.inflate(R.layout.tab_button_view, this);

        iconView  = (ImageView)findViewById(R.id.iv_tab_icon);
        if (normalIconRes != -1) {
            iconView.setImageResource(normalIconRes);
        }

        titleView = (TextView)findViewById(R.id.tv_tab_title);
        if(titleRes != -1){
            titleView.setText(titleRes);
        } else {
            // With no title, the title view is GONE, so it takes no space in the layout.
            titleView.setVisibility(View.GONE);
        }

        notifyPointView = (ImageView) findViewById(R.id.nv_notify_point);
    }

    /**
     * Hiding uses INVISIBLE, so the dot keeps its space and showing it never shifts the icon or
     * title.
     */
    public void setNotfiyPointVisible(boolean isVisible) {
        if (isVisible) {
            notifyPointView.setVisibility(VISIBLE);
        } else {
            notifyPointView.setVisibility(INVISIBLE);
        }
    }

	public void setTabSelect(boolean flag){
		if(flag){
			// The icon is swapped only when a normal icon was given; the title color changes
			// either way.
			if (normalIconRes != -1) {
				iconView.setImageResource(selectedIconRes);
			}
			titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.ColorTabTitleSelect));
		} else {
			if (normalIconRes != -1) {
				iconView.setImageResource(normalIconRes);
			}
			titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.ColorTabTitle));
		}
	}
	
    public TabButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    
    
    @SuppressLint("NewApi")
    public TabButtonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }
}
