package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;

/**
 * Text view that shrinks its text to fit its bounds, from the text size it was given down to
 * MIN_TEXT_SIZE_SP in 1px steps (text given at 10sp or less is not scaled). Text that does not
 * fit even then overflows as a plain text view would (ellipsized if set).
 */
public class REScalableTextView extends AppCompatTextView {
	private static final float MIN_TEXT_SIZE_SP = 10f;

	public REScalableTextView(Context context) {
		super(context);
		init();
	}

	public REScalableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public REScalableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The text size set by the constructor, in px. Later setTextSize calls do not rerun this.
		final int maxSize = Math.round(getTextSize());
		// Capped at maxSize. For example, at density 3 the minimum is 30px, so text given at 14sp
		// (42px) shrinks from 42px to 30px.
		final int minSize = Math.min(maxSize, Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics())));
		// With no range (text at 10sp or less), the text keeps a fixed size.
		if (minSize > 0 && minSize < maxSize) {
			TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(this, minSize, maxSize, 1, TypedValue.COMPLEX_UNIT_PX);
		}
	}
}
