package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame layout that shows the platform's touch ripple over its content when it is tapped.
 */
public class RERippleFrameLayout extends FrameLayout {

	public RERippleFrameLayout(Context context) {
		this(context, null);
	}

	public RERippleFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Resolved from the context's theme, so the ripple follows the app theme. The array must
		// be recycled once read.
		final TypedArray attributes = context.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackgroundBorderless });
		setForeground(attributes.getDrawable(0));
		attributes.recycle();
		// Without this the frame never takes the pressed state that starts the ripple.
		setClickable(true);
	}
}
