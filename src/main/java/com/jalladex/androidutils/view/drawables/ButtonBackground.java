/*
 * Draws a rounded rectangle filled with one colour, with an optional border stroked on top, and
 * uses a darker fill while pressed. The pressed flag is set by onStateChange from the view's
 * drawable state and cleared from outside by cancelPress. The colour and radius setters
 * invalidate, so the next draw picks up the new values. Draw reads the bounds each time, so a
 * resize needs no extra call.
 */
package com.jalladex.androidutils.view.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Rounded-rect button background: a fill, an optional border, and a darker fill while pressed.
 */
public class ButtonBackground extends Drawable implements ColorableDrawable {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	@ColorInt private int fillColor;
	/**
	 * Null means no border: draw then skips the stroke and does not inset the rectangle.
	 */
	@Nullable @ColorInt private Integer borderColor;
	private float cornerRadius;
	private float borderWidth;
	private boolean pressed;

	public ButtonBackground(@ColorInt int fillColor, @Nullable @ColorInt Integer borderColor, float borderWidth) {
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		this.borderWidth = borderWidth;
		borderPaint.setStyle(Paint.Style.STROKE);
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		invalidateSelf();
	}

	public void setColors(@ColorInt int fillColor, @Nullable @ColorInt Integer borderColor) {
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		invalidateSelf();
	}

	/** Replaces the fill colour; the border stays. */
	@Override
	public void setColor(@ColorInt int color) {
		this.fillColor = color;
		invalidateSelf();
	}

	/** Drops the pressed look, e.g. when the touch was taken over by a scrolling parent. */
	public void cancelPress() {
		if (pressed) {
			pressed = false;
			invalidateSelf();
		}
	}

	@ColorInt
	static int pressedColor(@ColorInt int color) {
		// Transparent fills get a light grey press, the others are darkened by 20%.
		if (Color.alpha(color) == 0) return 0x22000000;
		// Keeps the alpha and scales each channel by 0.8, truncating: red 200 becomes 160, and 255
		// becomes 204.
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f), (int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		rect.set(getBounds());
		// Half the stroke width inward, because the stroke is centred on the path and would
		// otherwise be clipped at the bounds. For example, borderWidth 4 insets 2 px on each side.
		final float inset = borderColor == null ? 0 : borderWidth / 2f;
		rect.inset(inset, inset);
		fillPaint.setColor(pressed ? pressedColor(fillColor) : fillColor);
		canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
		// A zero or negative width draws no border even when a colour is set.
		if (borderColor != null && borderWidth > 0) {
			borderPaint.setColor(borderColor);
			borderPaint.setStrokeWidth(borderWidth);
			canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
		}
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean p = false;
		// Pressed only if state_pressed is in the state set. Returns true only when the look
		// changed, which tells the framework a redraw is needed.
		for (int s : state) if (s == android.R.attr.state_pressed) p = true;
		if (p != pressed) {
			pressed = p;
			invalidateSelf();
			return true;
		}
		return false;
	}

	@Override
	public void setAlpha(int alpha) {
		fillPaint.setAlpha(alpha);
		borderPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		fillPaint.setColorFilter(colorFilter);
		borderPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
