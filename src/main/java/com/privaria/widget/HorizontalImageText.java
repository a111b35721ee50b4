/*
 * A compound view that pairs an icon with a text label, inflated from an item layout, with
 * separate icons for the normal and selected states. Resource ids come from styled attributes or
 * from setResources, and -1 means none was given. setSelect swaps the icon and switches the label
 * colour between white and the normal label colour.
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
public class HorizontalImageText extends RelativeLayout {
	/**
	 * -1 marks a resource that was not given; getResourceId returns this default when the
	 * attribute is absent.
	 */
	private int normalIconRes = -1;
	private int selectedIconRes = -1;
	private int textRes = -1;
	private ImageView icon;
	private TextView label;
	private boolean selected = false;

	public HorizontalImageText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HorizontalImageTextStyle);
		// Indices 0, 1 and 2 follow the attribute order in the HorizontalImageTextStyle styleable.
		normalIconRes = a.getResourceId(0, -1);
		selectedIconRes = a.getResourceId(1, -1);
		textRes = a.getResourceId(2, -1);
		a.recycle();
		initViews();
	}

	public HorizontalImageText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HorizontalImageTextStyle);
		normalIconRes = a.getResourceId(0, -1);
		selectedIconRes = a.getResourceId(1, -1);
		textRes = a.getResourceId(2, -1);
		a.recycle();
		initViews();
	}

	private void initViews() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ads_actionmode_item_layout,
				HorizontalImageText.this);
		icon = (ImageView) findViewById(R.id.ads_switch_icon);
		if (normalIconRes != -1) {
			icon.setImageResource(normalIconRes);
		}
		label = (TextView) findViewById(R.id.ads_switch_text);
		// Without a text resource the label is removed from the layout, not just left empty.
		if (textRes != -1) {
			label.setText(textRes);
		} else {
			label.setVisibility(View.GONE);
		}
	}

	/**
	 * Overrides View.isSelected to report the flag set by setSelect, not View's own selected
	 * state.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelect(boolean isSelect) {
		selected = isSelect;
		if (isSelect) {
			// The icon is swapped only when a normal icon was given.
			if (normalIconRes != -1) {
				icon.setImageResource(selectedIconRes);
			}
			label.setTextColor(this.getContext().getResources()
					.getColor(R.color.white));

		} else {
			if (normalIconRes != -1) {
				icon.setImageResource(normalIconRes);
			}
			label.setTextColor(this.getContext().getResources()
					.getColor(R.color.normal_label_color));

		}
	}

	/**
	 * Stores the new ids and reapplies the icon and colour for the current selection state, so it
	 * can be called before or after setSelect.
	 */
	public void setResources(int normalIconRes, int selectedIconRes,
			int textRes) {
		this.normalIconRes = normalIconRes;
		this.selectedIconRes = selectedIconRes;
		this.textRes = textRes;
		this.label.setText(textRes);
		if (selected) {
			this.icon.setImageResource(this.selectedIconRes);
			this.label.setTextColor(this.getContext().getResources()
					.getColor(R.color.white));
		} else {
			this.icon.setImageResource(this.normalIconRes);
			this.label.setTextColor(this.getContext().getResources()
					.getColor(R.color.normal_label_color));
		}
	}

}
