package com.jalladex.view.page.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.ViewWithScaledBackground;

/**
 * Room marker drawn over the floor plan. It never takes part in touch handling, so taps always
 * reach the plan image below it.
 */
public class FloorPOIMarker extends ViewWithScaledBackground {

	public FloorPOIMarker(Context context) {
		super(context);
		init();
	}

	public FloorPOIMarker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FloorPOIMarker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.ic_room));
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Super is still called so the view's own state is kept up to date, and then the result is
		// discarded.
		super.dispatchTouchEvent(ev);
		
		//we force the return of false so that the touch is not consumed by the marker
		// and reaches the views below it
		return false;
	}
}
