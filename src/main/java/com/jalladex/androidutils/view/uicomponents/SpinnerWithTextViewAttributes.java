package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Spinner that takes the TextView attributes android:textColor and android:textSize from its
 * layout and applies them to the text of the selected item, so the closed spinner looks like
 * the text around it whatever item layout the adapter uses.
 */
public class SpinnerWithTextViewAttributes extends Spinner {

	/** Sorted by attribute id, as obtainStyledAttributes needs. */
	private static final int[] TEXT_ATTRS = {android.R.attr.textSize, android.R.attr.textColor};

	@Nullable private ColorStateList textColor;
	/** In pixels; 0 keeps the item layout's size. */
	private float textSize;

	public SpinnerWithTextViewAttributes(@NonNull Context context) {
		super(context);
	}

	public SpinnerWithTextViewAttributes(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Without XML attributes, both values stay unset and the item layout keeps its own look.
		if (attrs == null) return;
		final TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
		try {
			// In pixels. A missing attribute gives 0, which onLayout treats as unset.
			textSize = a.getDimension(0, 0);
			// Null when absent, which leaves the item's text colour alone.
			textColor = a.getColorStateList(1);
		}
		finally {
			a.recycle();
		}
	}

	/** Background of the closed spinner (its frame and arrow). */
	public void setSelectorDrawable(@DrawableRes int drawableResId) {
		setBackgroundResource(drawableResId);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs after super so the selected view is in place. Reapplied on each layout because
		// every selection may bring a new or recycled item view.
		super.onLayout(changed, l, t, r, b);
		final TextView text = findTextView(getSelectedView());
		if (text == null) return;
		// Comparing first keeps repeated layouts from setting the same values again.
		if (textColor != null && text.getTextColors() != textColor) text.setTextColor(textColor);
		if (textSize > 0 && text.getTextSize() != textSize) text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	}

	@Nullable
	private static TextView findTextView(@Nullable View view) {
		if (view instanceof TextView) return (TextView) view;
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				final TextView found = findTextView(group.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
