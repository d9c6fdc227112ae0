/*
 * Switches the rounded-rect fill to a second color while the drawable's state includes pressed.
 * Declaring itself stateful and invalidating on every state change makes the parent's draw pick up
 * the new color.
 */
package com.jalladex.androidutils.view.drawables;

import android.content.Context;

public class RoundedRectPressableDrawable extends RoundedRectDrawable {

	private final int pressedColor;

	public RoundedRectPressableDrawable(final Context context, final int color, final int pressedColor) {
		super(context, color);
		this.pressedColor = pressedColor;
	}

	@Override
	protected int getPaintColor() {
		boolean isPressed = false;
		// The flag is overwritten on each entry, so the break is what keeps a found pressed state.
		for (final int state : getState()) {
			isPressed = (state == android.R.attr.state_pressed);
			if (isPressed) {
				break;
			}
		}
		if (isPressed) {
			return pressedColor;
		} else {
			return mColor;
		}
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(final int[] state) {
		invalidateSelf();
		return super.onStateChange(state);
	}
}
