package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.branding.BrandingStore;

import com.jalladex.androidutils.view.drawables.ButtonBackground;

/**
 * Frame whose background gives touch feedback (darker while pressed), styled by {@link Attrs}.
 */
public class RERippleTouchFeedbackView extends FrameLayout {

	/** Transparent background, grey press feedback. */
	public static final int STYLE_DEFAULT = 0;
	/** Filled with the background colour (branding colour when none is set). */
	public static final int STYLE_FULL = 11;
	/** Transparent with a border in the border colour (branding colour when none is set). */
	public static final int STYLE_OUTLINED = 12;
	/** Filled with the background colour and bordered when a border colour is set. */
	public static final int STYLE_CUSTOM = 13;

	/**
	 * Style of a touch feedback background. The style code picks the defaults; the public colour
	 * fields override them.
	 */
	public static class Attrs {
		public final int style;
		@Nullable @ColorInt public Integer backgroundColor;
		@Nullable @ColorInt public Integer borderColor;
		public float borderWidth;
		public float cornerRadius;

		/**
		 * The attrs argument is not read. For example, at density 2 the border is 3px and the
		 * corner radius is 8px (STYLE_DEFAULT keeps square corners).
		 */
		public Attrs(@NonNull Context context, @Nullable AttributeSet attrs, int style) {
			this.style = style;
			final float density = context.getResources().getDisplayMetrics().density;
			this.borderWidth = 1.5f * density;
			this.cornerRadius = style == STYLE_DEFAULT ? 0 : 4 * density;
		}

		/** Builds the background drawable for these attributes. */
		@NonNull
		public ButtonBackground createBackground(@NonNull Context context) {
			// Starts transparent with no border colour. applyTo then sets the real colours, and
			// the radius is set last.
			final ButtonBackground bg = new ButtonBackground(Color.TRANSPARENT, null, borderWidth);
			applyTo(context, bg);
			bg.setCornerRadius(cornerRadius);
			return bg;
		}

		/** Sets the colours on the given background, resolving the branding colour now. */
		public void applyTo(@NonNull Context context, @NonNull ButtonBackground bg) {
			// Read on every call, so refreshColors picks up a changed branding colour.
			final int branding = BrandingStore.getBrandingColor(context);
			switch (style) {
				case STYLE_FULL:
					// STYLE_FULL and STYLE_CUSTOM resolve to the same colours here. Only
					// STYLE_OUTLINED falls back to the branding colour for its border.
					bg.setColors(backgroundColor != null ? backgroundColor : branding, borderColor);
					break;
				case STYLE_OUTLINED:
					bg.setColors(backgroundColor != null ? backgroundColor : Color.TRANSPARENT, borderColor != null ? borderColor : branding);
					break;
				case STYLE_CUSTOM:
					bg.setColors(backgroundColor != null ? backgroundColor : branding, borderColor);
					break;
				default:
					bg.setColors(backgroundColor != null ? backgroundColor : Color.TRANSPARENT, borderColor);
					break;
			}
		}
	}

	@NonNull private Attrs reAttrs;

	public RERippleTouchFeedbackView(Context context) {
		this(context, null);
	}

	public RERippleTouchFeedbackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Every instance starts with the default style; setREStyle replaces it with a new
		// background.
		setREStyle(new Attrs(context, attrs, STYLE_DEFAULT));
		setClickable(true);
	}

	public void setREStyle(@NonNull Attrs attrs) {
		this.reAttrs = attrs;
		applyStyle(this, attrs);
	}

	/** Re-reads the branding colour. */
	public void refreshColors() {
		// Recolours the current background in place. A background that is not a ButtonBackground
		// is left alone.
		if (getBackground() instanceof ButtonBackground) reAttrs.applyTo(getContext(), (ButtonBackground) getBackground());
	}

	static void applyStyle(@NonNull View view, @NonNull Attrs attrs) {
		// Builds a new drawable on each call, so views never share one background instance.
		view.setBackground(attrs.createBackground(view.getContext()));
	}
}
