/*
 * Draws a horizontal progress bar as a dark gray pill of fixed height centred vertically, with a
 * white pill inside it, inset by the outline thickness, whose right edge follows the progress
 * fraction. setProgress stores the fraction and requests a redraw, and draw recomputes all
 * geometry from the current view size each time.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import app.imaging.ViewUtils;
import com.jalladex.androidutils.R;

public class REHorizontalProgressBar  extends View {
	/**
	 * Fraction of the track to fill: 0 gives the smallest fill, 1 reaches the inner right edge.
	 */
	private float progress = 0;

	private int outlineThickness;
	private int preferredHeight;

	private Paint outterColorPaint;
	private Paint innerColorPaint;

	private static final int PREFERRED_HEIGHT_DIP = 12;
	private static final int OUTLINE_THICKNESS_DIP = 2;

	public REHorizontalProgressBar(Context context) {
		super(context);
		init();
	}

	public REHorizontalProgressBar(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public REHorizontalProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private static Paint createPaintWithColor(int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		return p;
	}

	private void init() {
		outlineThickness = (int) ViewUtils.dpToPx(getContext(), OUTLINE_THICKNESS_DIP);
		preferredHeight = (int) ViewUtils.dpToPx(getContext(), PREFERRED_HEIGHT_DIP);

		innerColorPaint = createPaintWithColor(Color.WHITE);
		outterColorPaint = createPaintWithColor(ViewUtils.getColor(getContext(), R.color.dark_gray3));
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Centres the bar vertically, e.g. a 40 px tall view with a 24 px bar gives top 8 and
		// bottom 32.
		int outer_top = (getHeight() - preferredHeight) / 2;
		int outer_bottom = outer_top + preferredHeight;
		// A corner radius of half the height makes both ends fully round.
		int halfPreferredHeight = preferredHeight / 2;
		canvas.drawRoundRect(new RectF(0, outer_top, getWidth(), outer_bottom), halfPreferredHeight, halfPreferredHeight, outterColorPaint);

		int innerHeight = preferredHeight - outlineThickness * 2;
		// At progress 0 the fill is already one inner height wide, so it shows as a circle. With
		// width 200, bar 24 and outline 4: the inner height is 16 and the right edge is 20 + 176 ×
		// progress, so 0.5 gives 108 and 1 gives 196, which is the outline inset from 200.
		int progressRight = (int) (outlineThickness + innerHeight + (progress * (getWidth() - innerHeight - outlineThickness * 2)));
		canvas.drawRoundRect(new RectF(outlineThickness, outer_top + outlineThickness, progressRight , outer_bottom - outlineThickness), halfPreferredHeight, halfPreferredHeight, innerColorPaint);
	}

	public void setProgress(float _progress) {
		progress = _progress;
		// postInvalidate can be called from threads other than the UI thread.
		postInvalidate();
	}
}
