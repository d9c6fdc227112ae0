/*
 * Square clickable frame that centres one icon view, tints it with the branding colour and can
 * spin it without end. A flag keeps repeated start or stop calls from restarting the spin.
 * refreshColors runs at construction and must be called again after the branding colour changes.
 */
package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.branding.BrandingStore;

/**
 * Square icon button: a centred icon (tinted with the branding colour) inside a clickable frame,
 * which can spin while something loads.
 */
public class REIconButton extends FrameLayout {

	@NonNull private final ViewWithFlatScaledBackground iconImageView;
	private boolean rotating;

	public REIconButton(Context context) {
		this(context, null);
	}

	public REIconButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		iconImageView = new ViewWithFlatScaledBackground(context);
		// Only layouts pass attrs. android:src is read straight from the android namespace, and 0
		// (no attribute or no resource) leaves the icon empty.
		if (attrs != null) {
			final int src = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
			if (src != 0) iconImageView.setImageResource(src);
		}
		addView(iconImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setClickable(true);
		refreshColors();
	}

	@NonNull
	public ViewWithFlatScaledBackground getIconImageView() {
		return iconImageView;
	}

	public void setImageResource(int resId) {
		iconImageView.setImageResource(resId);
	}

	/** Starts or stops a continuous spin of the icon. */
	public void setRotateAnimationOn(boolean on) {
		// Repeated calls with the same value do nothing, so a running spin is not restarted from 0
		// degrees.
		if (on == rotating) return;
		rotating = on;
		if (on) {
			// The pivot is half the icon's own width and height, so it turns about its centre.
			// Linear timing with infinite repeats gives one even turn per 1000 ms.
			final RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			iconImageView.startAnimation(rotate);
		}
		else iconImageView.clearAnimation();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// Only the icon is dimmed, to 40% opacity. Click handling follows super.setEnabled.
		iconImageView.setAlpha(enabled ? 1f : 0.4f);
	}

	/** Re-reads the branding colour for the icon tint. */
	public void refreshColors() {
		iconImageView.setImageTintList(ColorStateList.valueOf(BrandingStore.getBrandingColor(getContext())));
	}
}
