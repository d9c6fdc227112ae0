/*
 * Draws eight lines, two per corner, each time draw runs, using the bounds read at that moment.
 * The paint is set up once in the constructor. After that, only alpha and the colour filter change
 * it, and both redraw.
 */
package com.jalladex.androidutils.view.drawables;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The scanner's aiming cursor: four white corner brackets at the corners of the bounds, drawn with
 * a 4 dip stroke, each arm a quarter of the shorter side long.
 */
public class CameraCursorDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CameraCursorDrawable(@NonNull Resources resources) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		// 4 dip is converted to pixels with the display density, for example 12 px at density 3.
		paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, resources.getDisplayMetrics()));
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		final Rect b = getBounds();
		// Each arm is a quarter of the shorter side: bounds of 400 by 300 give 75 px arms. Arms
		// from opposite corners therefore never meet.
		final float arm = Math.min(b.width(), b.height()) / 4f;
		// Moves the line ends inward by half the stroke width, so the centred stroke is not
		// clipped at the edge of the bounds.
		final float inset = paint.getStrokeWidth() / 2f;
		final float l = b.left + inset, t = b.top + inset, r = b.right - inset, bo = b.bottom - inset;
		canvas.drawLine(l, t, l + arm, t, paint);
		canvas.drawLine(l, t, l, t + arm, paint);
		canvas.drawLine(r, t, r - arm, t, paint);
		canvas.drawLine(r, t, r, t + arm, paint);
		canvas.drawLine(l, bo, l + arm, bo, paint);
		canvas.drawLine(l, bo, l, bo - arm, paint);
		canvas.drawLine(r, bo, r - arm, bo, paint);
		canvas.drawLine(r, bo, r, bo - arm, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
