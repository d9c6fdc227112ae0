/*
 * Fills the canvas clip area with a rounded rectangle in one color, then paints square patches
 * over the top-left, top-right and bottom-left corners, so only the bottom-right corner stays
 * rounded. Subclasses change the fill by overriding getPaintColor, which draw reads on every pass.
 */
package com.jalladex.androidutils.view.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.NonNull;

import app.imaging.ViewUtils;

public class RoundedRectDrawable extends ShapeDrawable {

	protected final int mColor;
	private final float mRadius;
	@NonNull private final Paint mCurrentPaint;

	RoundedRectDrawable(final Context context, final int color) {
		this.mColor = color;
		// The corner radius is 4 dp, converted to pixels once at construction.
		this.mRadius = ViewUtils.dpToPx(context, 4);
		this.mCurrentPaint = new Paint();
	}

	@Override
	public void draw(final Canvas canvas) {
		final int width = ViewUtils.getClipWidth(canvas);
		final int height = ViewUtils.getClipHeight(canvas);
		// Both sides must fit two radii. For example, a radius of 8.5 px needs at least 17 px, and
		// a smaller clip draws nothing at all.
		final int minCanvasDimens = (int) Math.ceil(mRadius*2);

		if (width >= minCanvasDimens && height >= minCanvasDimens) {
			mCurrentPaint.setColor(getPaintColor());
			canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, mCurrentPaint);
			canvas.drawRect(0,         0,         mRadius,         mRadius,          mCurrentPaint); // top left
			canvas.drawRect(width-mRadius,   0,         width,         mRadius,          mCurrentPaint); // top right
			canvas.drawRect(0,         height-mRadius,   mRadius,         height,   mCurrentPaint); // bottom left
		}
	}

	protected int getPaintColor() {
		return mColor;
	}
}
