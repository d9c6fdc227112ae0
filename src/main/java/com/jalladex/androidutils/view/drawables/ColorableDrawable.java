package com.jalladex.androidutils.view.drawables;

import androidx.annotation.ColorInt;

/**
 * A drawable whose main fill colour can be changed after creation, e.g. to tint a button
 * background with a school's branding colour.
 */
public interface ColorableDrawable {

	/** Replaces the fill colour and redraws. */
	void setColor(@ColorInt int color);
}
