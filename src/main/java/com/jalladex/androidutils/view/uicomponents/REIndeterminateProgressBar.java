/*
 * Indeterminate spinner tinted from BrandingStore at construction; callers rerun refreshColors
 * after the branding colour changes.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import app.branding.BrandingStore;

/**
 * Spinning progress indicator in the branding colour.
 */
public class REIndeterminateProgressBar extends ProgressBar {

	public REIndeterminateProgressBar(Context context) {
		this(context, null);
	}

	public REIndeterminateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
		refreshColors();
	}

	/** Re-reads the branding colour. */
	public void refreshColors() {
		// Single-colour list, so every state gets the branding colour.
		setIndeterminateTintList(ColorStateList.valueOf(BrandingStore.getBrandingColor(getContext())));
	}
}
