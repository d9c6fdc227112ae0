package com.jalladex.androidutils.view.background;

import android.content.res.TypedArray;
import android.view.View;

/** Backgrounds for views drawn by the app */
public final class ViewBackgrounds {

	private ViewBackgrounds() {
	}

	/** The theme's pressable background (the ripple or highlight of list rows) */
	public static void setClickableBackground(View view) {
		// Resolved through the view's own context, so the view's theme decides the drawable.
		TypedArray attrs = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
		try {
			view.setBackground(attrs.getDrawable(0));
		} finally {
			// In finally so the TypedArray is released even if setBackground throws.
			attrs.recycle();
		}
	}
}
