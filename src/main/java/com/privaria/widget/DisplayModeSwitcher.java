/*
 * A three-item display-mode picker, inflated into this LinearLayout and sized from the screen
 * width. Clicking an item highlights it through setCurrentMode, collapses the switcher if it is
 * expanded, and passes the choice to the listener as a 1-based mode number. Collapsing makes this
 * view invisible and the registered other view visible, so the two share one place on screen.
 */
package com.privaria.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.belrolix.lock.R;
import com.privaria.gallery.GalleryUtil;

public class DisplayModeSwitcher extends LinearLayout implements View.OnTouchListener,
		View.OnClickListener {
	private boolean expanded;
	/**
	 * -1 until setCurrentMode runs, meaning no item is highlighted.
	 */
	private int currentMode;

	private View otherParentView = null;
	private HorizontalImageText[] items = new HorizontalImageText[3];
	private Context context;
	private int itemWidth;
	private OnDisplayModeSwitchListener listener;

	public DisplayModeSwitcher(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public DisplayModeSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public DisplayModeSwitcher(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutInflater.inflate(R.layout.ads_actionmode_displaymode,
				DisplayModeSwitcher.this);
		// Casts the context to Activity to read the display width, so the view must be created
		// with an Activity context; any other context throws ClassCastException.
		int deviceWidth = ((Activity) this.context).getWindowManager()
				.getDefaultDisplay().getWidth();
		GalleryUtil.dp2px(this.context, 50);
		// Quarter of the screen width plus 20dp. A 1080-pixel width gives 270 plus
		// dp2px(20).
		itemWidth = GalleryUtil.dp2px(this.context, 20)
				+ (deviceWidth / 4);
		Log.d("Vpai_DisplayModeControl", "screenWidth=" + deviceWidth
				+ ",mItemWidth=" + itemWidth);
		LayoutParams horizontalParamsAll = new LinearLayout.LayoutParams(
				itemWidth, LayoutParams.WRAP_CONTENT);
		// Fixes its own width to itemWidth with wrapped height, replacing any layout params set
		// earlier.
		DisplayModeSwitcher.this.setLayoutParams(horizontalParamsAll);
		findViewById(R.id.panemo_item);
		// Positions 0 to 2 of items are the indices that setCurrentMode and updateSelection use,
		// and this class handles every item click.
		items[0] = (HorizontalImageText) findViewById(R.id.panorama_mode);
		items[0].setOnClickListener(this);
		items[1] = (HorizontalImageText) findViewById(R.id.fisheye_mode);
		items[1].setOnClickListener(this);
		items[2] = (HorizontalImageText) findViewById(R.id.asteroid_mode);
		items[2].setOnClickListener(this);
		currentMode = -1;
	}

	/**
	 * Clears all three items before setting one, so exactly one is highlighted; an index outside 0
	 * to 2 throws ArrayIndexOutOfBoundsException.
	 */
	private void updateSelection(int selectedIndex) {
		for (HorizontalImageText item : items) {
			item.setSelect(false);
		}
		items[selectedIndex].setSelect(true);
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void collapse() {
		if (isExpanded())
			hide();

	}

	/**
	 * INVISIBLE keeps this view's space in the layout while it is hidden.
	 */
	private void hide() {
		this.setVisibility(View.INVISIBLE);
		expanded = false;
		if (otherParentView != null) {
			otherParentView.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View arg0) {
		// item index selects the highlighted view; listener receives index + 1
		switch (arg0.getId()) {
		case R.id.panorama_mode:
			Log.d("Vpai_DisplayModeControl", "onClick() panorama_mode");
			// Selection and collapse happen before the listener runs, so the listener sees the
			// item already highlighted and the switcher hidden.
			setCurrentMode(0);
			collapse();
			if (listener != null) {
				listener.onModeSelected(1);
			}
			break;
		case R.id.fisheye_mode:
			Log.d("Vpai_DisplayModeControl", "onClick() fisheye mode");
			setCurrentMode(1);
			collapse();
			if (listener != null) {
				listener.onModeSelected(2);
			}
			break;
		case R.id.asteroid_mode:
			Log.d("Vpai_DisplayModeControl", "onClick() asteroid  mode");
			setCurrentMode(2);
			collapse();
			if (listener != null) {
				listener.onModeSelected(3);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Any touch this listener receives collapses the switcher, and returning true consumes the
	 * touch.
	 */
	public boolean onTouch(View arg0, MotionEvent arg1) {
		collapse();
		return true;
	}

	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
		updateSelection(this.currentMode);
	}

	public interface OnDisplayModeSwitchListener {
		abstract void onModeSelected(int data);
	}

	public void setOnDisplayModeSwitchListener(
			OnDisplayModeSwitchListener listener) {
		this.listener = listener;
	}

	/**
	 * The view shown whenever the switcher hides; with null, nothing else is shown.
	 */
	public void setOtherParentView(View otherParentView) {
		this.otherParentView = otherParentView;
	}
}
