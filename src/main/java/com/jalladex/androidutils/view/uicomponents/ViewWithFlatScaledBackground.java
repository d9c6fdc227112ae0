/*
 * Image view that tints both its image and its background with one colour state list, built from a
 * normal, a pressed and a disabled colour. Each setter stores its colour and rebuilds the list.
 * Nothing is tinted until a normal colour is set.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * Flat icon (image or background drawable) painted in one colour, with optional pressed and
 * disabled colours.
 */
public class ViewWithFlatScaledBackground extends ImageView {

	/**
	 * Null until set; the pressed and disabled colours fall back to it while unset.
	 */
	@Nullable @ColorInt private Integer paintColor;
	@Nullable @ColorInt private Integer pressedColor;
	@Nullable @ColorInt private Integer disabledColor;

	public ViewWithFlatScaledBackground(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public ViewWithFlatScaledBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaintColor(@ColorInt int color) {
		this.paintColor = color;
		applyTint();
	}

	public void setPaintPressedColor(@ColorInt int color) {
		this.pressedColor = color;
		applyTint();
	}

	public void setPaintDisabledColor(@ColorInt int color) {
		this.disabledColor = color;
		applyTint();
	}

	/** One colour in every state (normal, pressed, disabled). */
	public void setAllPaintColors(@ColorInt int color) {
		this.paintColor = color;
		this.pressedColor = color;
		this.disabledColor = color;
		applyTint();
	}

	private void applyTint() {
		if (paintColor == null) return;
		// The first matching state wins: a disabled view shows the disabled colour even while
		// pressed, and the empty last set catches every other state.
		final ColorStateList tint = new ColorStateList(
				new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_pressed}, {}},
				new int[]{disabledColor != null ? disabledColor : paintColor, pressedColor != null ? pressedColor : paintColor, paintColor});
		setImageTintList(tint);
		setBackgroundTintList(tint);
	}
}
