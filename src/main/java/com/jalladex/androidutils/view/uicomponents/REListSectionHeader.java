package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;

import app.imaging.ViewUtils;

/**
 * Section header row of a list: a small bold title in the secondary text colour, with an optional
 * separator line along its top edge (shown by default) and one along its bottom edge (hidden by
 * default).
 */
public class REListSectionHeader extends TextView {

	private final Paint separatorPaint = new Paint();
	/**
	 * The top line is shown by default; the bottom one is not.
	 */
	private boolean topSeparatorVisible = true;
	private boolean bottomSeparatorVisible;

	public REListSectionHeader(@NonNull Context context) {
		this(context, null);
	}

	public REListSectionHeader(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		separatorPaint.setColor(ViewUtils.getColor(context, R.color.ui_toolkit_separator));
		// Never thinner than 1 px, so the line shows on low-density screens.
		separatorPaint.setStrokeWidth(Math.max(1f, ViewUtils.dpToPx(context, 1)));
		if (attrs == null) {
			// Built in code: give it the look a layout would otherwise set.
			final int h = (int) ViewUtils.dpToPx(context, 16);
			final int v = (int) ViewUtils.dpToPx(context, 8);
			// The top padding is twice the bottom: 16 dp above the text, 8 dp below.
			setPadding(h, v * 2, h, v);
			setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			setTypeface(Typeface.DEFAULT_BOLD);
			setTextColor(ViewUtils.getColor(context, R.color.ui_toolkit_secondary_text));
		}
	}

	public void setTopSeparatorVisible(boolean visible) {
		if (topSeparatorVisible != visible) {
			topSeparatorVisible = visible;
			invalidate();
		}
	}

	public void setBottomSeparatorVisible(boolean visible) {
		if (bottomSeparatorVisible != visible) {
			bottomSeparatorVisible = visible;
			invalidate();
		}
	}

	/** Same as {@link #setAllCaps}. */
	public void setTextAllCaps(boolean allCaps) {
		setAllCaps(allCaps);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Lines sit half a stroke inside the edges so the whole stroke is visible. A 3 px stroke
		// at y = 1.5 covers 0 to 3.
		final float half = separatorPaint.getStrokeWidth() / 2f;
		if (topSeparatorVisible) canvas.drawLine(0, half, getWidth(), half, separatorPaint);
		if (bottomSeparatorVisible) canvas.drawLine(0, getHeight() - half, getWidth(), getHeight() - half, separatorPaint);
	}
}
