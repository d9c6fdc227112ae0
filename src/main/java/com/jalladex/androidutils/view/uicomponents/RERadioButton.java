/*
 * Radio button whose check mark takes the branding colour when checked and a fixed colour
 * otherwise. The colours are set at construction and again on each refreshColors call.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RadioButton;

import app.branding.BrandingStore;

/**
 * Radio button tinted with the branding colour when checked.
 */
public class RERadioButton extends RadioButton {

	public RERadioButton(Context context) {
		this(context, null);
	}

	public RERadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshColors();
	}

	/** Re-reads the branding colour. */
	public void refreshColors() {
		// States are matched in order and the empty set matches any state, so the checked entry
		// must stay first.
		setButtonTintList(new ColorStateList(
				new int[][]{{android.R.attr.state_checked}, {}},
				new int[]{BrandingStore.getBrandingColor(getContext()), 0xFF9E9E9E}));
	}
}
