/*
 * Inflates a full-width popup menu over a tinted background and sends taps on its five action
 * buttons to one listener from the caller, which tells them apart by view id. A touch released
 * above the inner pop_layout area dismisses the popup, so the tinted region works as a
 * tap-outside-to-close zone.
 */
package com.privaria.gallery;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class FileActionPopup extends PopupWindow {
	private View rootView;
	private View menuItem1;
	private View menuItem2;
	private View menuItem3;
	private View menuItem4;
	private View menuItem5;

	public FileActionPopup(Activity context, View.OnClickListener clickListener) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the width and height set on the popup below decide its
		// size.
		rootView = inflater.inflate(R.layout.popup_menus_wind, null);
		setContentView(rootView);

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置所有软件能够获取焦点
		setFocusable(true);
		setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.overlay_background));
		setBackgroundDrawable(dw);

		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// getTop is measured inside rootView, the same frame as event.getY here, so y
				// smaller than it means the release was above the menu panel. Returning true
				// consumes every touch that reaches the root.
				int height = rootView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
		menuItem1 = rootView.findViewById(R.id.popup_menu_group2_reviewbtn);
		menuItem1.setOnClickListener(clickListener);
		menuItem2 = rootView.findViewById(R.id.popup_menu_group2_forwardbtn);
		menuItem2.setOnClickListener(clickListener);
		menuItem3 = rootView.findViewById(R.id.popup_menu_group2_downloadbtn);
		menuItem3.setOnClickListener(clickListener);
		menuItem4 = rootView.findViewById(R.id.popup_menu_group2_deletebtn);
		menuItem4.setOnClickListener(clickListener);
		menuItem5 = rootView.findViewById(R.id.popup_menu_group2_historybtn);
		menuItem5.setOnClickListener(clickListener);
	}
}
