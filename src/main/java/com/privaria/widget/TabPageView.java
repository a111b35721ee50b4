/*
 * Tab page header made of an icon and an optional title inflated from a layout, with a selected
 * and a normal look. Both constructors copy three resource ids from the TabPage attributes into
 * fields before calling initView. initView needs those ids to choose the initial icon and to
 * decide whether to show the title. A -1 id means the attribute was absent.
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

import com.belrolix.lock.R;

@SuppressLint("Recycle")
public class TabPageView extends RelativeLayout {

    private ImageView iconView;
    private TextView titleView;
    private int normalIconRes = -1;
    private int selectedIconRes = -1;
    private int titleRes = -1;

    public TabPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabPage);
        normalIconRes = typedArray.getResourceId(0, -1);
        selectedIconRes = typedArray.getResourceId(1, -1);
        titleRes = typedArray.getResourceId(2, -1);
        typedArray.recycle();

        initView();
    }

    /**
     * With no title the title view becomes GONE, and with no normal icon the image the layout sets
     * is kept.
     */
    private void initView() {
        LayoutInflater infla = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infla.inflate(R.layout.tab_page_view, this);

        iconView  = (ImageView)findViewById(R.id.iv_tab_icon);
        if (normalIconRes != -1) {
            iconView.setImageResource(normalIconRes);
        }

        titleView = (TextView)findViewById(R.id.tv_tab_title);
        if(titleRes != -1){
            titleView.setText(titleRes);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is swapped only if a normal icon exists; each state takes its title color from its
     * own color resource.
     */
    public void setTabSelect(boolean flag){
        if(flag){
            if (normalIconRes != -1) {
                iconView.setImageResource(selectedIconRes);
            }
            titleView.setTextColor(getContext().getResources().getColor(R.color.tab_page_view_012d));
        }else{
            if (normalIconRes != -1) {
                iconView.setImageResource(normalIconRes);
            }
            titleView.setTextColor(getContext().getResources().getColor(R.color.tab_page_view_012c));
        }
    }
    public TabPageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabPage);
        normalIconRes = typedArray.getResourceId(0, -1);
        selectedIconRes = typedArray.getResourceId(1, -1);
        titleRes = typedArray.getResourceId(2, -1);
        typedArray.recycle();

        initView();
    }
}
