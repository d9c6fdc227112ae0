package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.drawables.ButtonBackground;

/**
 * Button whose background is a {@link ButtonBackground} styled by
 * {@link RERippleTouchFeedbackView.Attrs}; branded colours are re-read by {@link #refreshColors()}.
 */
public class REButton extends Button {

	@Nullable private RERippleTouchFeedbackView.Attrs reAttrs;

	public REButton(Context context) {
		super(context);
	}

	public REButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Replaces the background with one of the given style; returns this for chaining. */
	public REButton setREStyle(@NonNull RERippleTouchFeedbackView.Attrs attrs) {
		this.reAttrs = attrs;
		// The style is kept so that refreshColors can re-apply its colours.
		RERippleTouchFeedbackView.applyStyle(this, attrs);
		return this;
	}

	public void refreshColors() {
		// Does nothing unless setREStyle was called and the background is still a
		// ButtonBackground.
		if (reAttrs != null && getBackground() instanceof ButtonBackground) {
			reAttrs.applyTo(getContext(), (ButtonBackground) getBackground());
			invalidate();
		}
	}
}
