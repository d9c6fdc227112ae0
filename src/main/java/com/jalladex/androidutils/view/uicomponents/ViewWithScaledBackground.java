package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view whose picture is scaled to fit inside it, keeping its proportions.
 */
public class ViewWithScaledBackground extends ImageView {

	public ViewWithScaledBackground(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public ViewWithScaledBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super in every constructor, so it overrides any scale type from XML.
		setScaleType(ScaleType.FIT_CENTER);
	}

	public ViewWithScaledBackground(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_CENTER);
	}
}
