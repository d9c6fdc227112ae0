package com.jalladex.androidutils.view.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Touch-feedback background: an optional fill and border, and a press highlight (dark on light
 * backgrounds, light on dark ones). The press highlight fills the shape, or, with ripple radii
 * set, is a circle around the touch point. The create methods install it as the view's
 * background and return it.
 */
public class RERFBGDrawable extends Drawable {

	private static final int LIGHT_BG_PRESS = 0x1F000000;
	private static final int DARK_BG_PRESS = 0x33FFFFFF;
	private static final int LIGHT_BORDER = 0xFFE0E0E0;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final float density;
	private final boolean round;
	@Nullable @ColorInt private final Integer fillColor;
	@Nullable @ColorInt private final Integer borderColor;
	private float cornerRadiusPx;
	private float rippleMinRadiusPx;
	private float rippleMaxRadiusPx;
	/**
	 * -1 means no hotspot was reported; draw then uses the centre of the bounds.
	 */
	private float hotspotX = -1, hotspotY = -1;
	private boolean pressed;

	RERFBGDrawable(@NonNull View view, boolean round, @Nullable @ColorInt Integer fillColor, @Nullable @ColorInt Integer borderColor, @ColorInt int pressColor) {
		this.density = view.getResources().getDisplayMetrics().density;
		this.round = round;
		this.fillColor = fillColor;
		this.borderColor = borderColor;
		borderPaint.setStyle(Paint.Style.STROKE);
		// One dip wide, e.g. 2 px at density 2.
		borderPaint.setStrokeWidth(density);
		pressPaint.setColor(pressColor);
	}

	@NonNull
	private static RERFBGDrawable install(@NonNull View view, boolean round, @Nullable Integer fillColor, @Nullable Integer borderColor, int pressColor) {
		final RERFBGDrawable d = new RERFBGDrawable(view, round, fillColor, borderColor, pressColor);
		view.setBackground(d);
		// Made clickable so the view gets the pressed state that shows the highlight.
		view.setClickable(true);
		return d;
	}

	/** Transparent square, grey press highlight. */
	@NonNull
	public static RERFBGDrawable createSquareLightBgNoBorder(@NonNull View view) {
		return install(view, false, null, null, LIGHT_BG_PRESS);
	}

	/** Transparent square with a light grey border. */
	@NonNull
	public static RERFBGDrawable createSquareLightBgBorder(@NonNull View view) {
		return install(view, false, null, LIGHT_BORDER, LIGHT_BG_PRESS);
	}

	/** Square on a light background: optional fill and border; lightPress false gives a light highlight. */
	@NonNull
	public static RERFBGDrawable createSquareLightBg(@NonNull View view, boolean lightPress, @Nullable @ColorInt Integer fillColor, @Nullable @ColorInt Integer borderColor) {
		return install(view, false, fillColor, borderColor, lightPress ? LIGHT_BG_PRESS : DARK_BG_PRESS);
	}

	/** Transparent square over a dark picture: light press highlight. */
	@NonNull
	public static RERFBGDrawable createSquareDarkBgNoBorder(@NonNull View view) {
		return install(view, false, null, null, DARK_BG_PRESS);
	}

	/** Circle over a dark background: light press highlight; clickable false for a view that only shows its parent's press (duplicateParentState). */
	@NonNull
	public static RERFBGDrawable createRoundDarkBgNoBorder(@NonNull View view, boolean clickable) {
		final RERFBGDrawable d = install(view, true, null, null, DARK_BG_PRESS);
		// Replaces the clickable flag that install set.
		view.setClickable(clickable);
		return d;
	}

	/** Circle over a dark background with a light border. */
	@NonNull
	public static RERFBGDrawable createRoundDarkBgLightBorder(@NonNull View view) {
		return install(view, true, null, LIGHT_BORDER, DARK_BG_PRESS);
	}

	public void setRippleMinRadiusDip(float radiusDip) {
		// Converted to pixels with the density taken at construction.
		this.rippleMinRadiusPx = radiusDip * density;
		invalidateSelf();
	}

	public void setRippleMaxRadiusDip(float radiusDip) {
		this.rippleMaxRadiusPx = radiusDip * density;
		invalidateSelf();
	}

	public void setBackgroundRoundingRadiusDip(float radiusDip) {
		this.cornerRadiusPx = radiusDip * density;
		invalidateSelf();
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		rect.set(getBounds());
		// A round drawable uses half the shorter side as corner radius, e.g. 24 for 48 x 48,
		// giving a circle on square bounds.
		final float radius = round ? Math.min(rect.width(), rect.height()) / 2f : cornerRadiusPx;
		if (fillColor != null) {
			fillPaint.setColor(fillColor);
			canvas.drawRoundRect(rect, radius, radius, fillPaint);
		}
		if (pressed) {
			// Circle mode only when a max radius is set; the larger of the two radii is drawn.
			if (rippleMaxRadiusPx > 0) {
				// Coordinates below 0 mean no hotspot, so the circle centres on the bounds.
				final float cx = hotspotX >= 0 ? hotspotX : rect.centerX();
				final float cy = hotspotY >= 0 ? hotspotY : rect.centerY();
				canvas.drawCircle(cx, cy, Math.max(rippleMinRadiusPx, rippleMaxRadiusPx), pressPaint);
			}
			else canvas.drawRoundRect(rect, radius, radius, pressPaint);
		}
		// Drawn last so the border lies over both the fill and the press highlight.
		if (borderColor != null) {
			borderPaint.setColor(borderColor);
			// Insets by half the 1 dip stroke so the border stays inside the bounds; this changes
			// rect, so it must remain its last use here.
			rect.inset(density / 2f, density / 2f);
			canvas.drawRoundRect(rect, radius, radius, borderPaint);
		}
	}

	@Override
	public void setHotspot(float x, float y) {
		hotspotX = x;
		hotspotY = y;
	}

	@Override
	public boolean isStateful() {
		// Must be true, or onStateChange is never called and the press highlight never shows.
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		boolean p = false;
		for (int s : state) if (s == android.R.attr.state_pressed) p = true;
		if (p == pressed) return false;
		pressed = p;
		invalidateSelf();
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the fill paint takes alpha and the colour filter; the border and press paints keep
		// theirs.
		fillPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		fillPaint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Opaque only when a fill is set with alpha 255.
		return fillColor != null && Color.alpha(fillColor) == 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
	}
}
