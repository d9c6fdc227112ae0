/*
 * Draws one anti-aliased circle from the bounds read at each draw, so it follows size changes
 * without extra calls. The colour, alpha and colour filter setters all invalidate, so each change
 * shows on the next frame.
 */
package com.jalladex.androidutils.view.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A filled circle of one paint colour, as large as fits in the bounds and centred in them.
 */
public class CircleDrawable extends Drawable implements ColorableDrawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleDrawable(@ColorInt int color) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
	}

	@Override
	public void setColor(@ColorInt int color) {
		paint.setColor(color);
		invalidateSelf();
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		final Rect b = getBounds();
		// Half the shorter side: bounds of 100 by 60 give radius 30, so the circle touches only
		// the top and bottom edges.
		final float radius = Math.min(b.width(), b.height()) / 2f;
		canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), radius, paint);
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
