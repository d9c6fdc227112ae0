/*
 * Wraps one button in a block whose margins and look come from a Params builder. A page fills
 * Params with chained setters, then setParams applies the text, style and colour only where each
 * was given, and always recomputes all four margins from dip values. The direct setters for text,
 * colour, style and click listener act on the same button after the block is shown. Each of them
 * first calls getInflatedView, so the button field, which only initView sets, is in place.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.androidutils.view.uicomponents.RERippleTouchFeedbackView;

/**
 * A full-width button with margins around it.
 */
public class UIBButton extends AbstractUIB<UIBButton.Params> {

	/**
	 * Found once in initView; every other method reads it and assumes it is set.
	 */
	private REButton button;

	public UIBButton(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_button;
	}

	@Override
	protected void initView(@NonNull View view) {
		button = view.findViewById(R.id.component_ui_block_button_button);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// A null field leaves the button's current value as it is, so an option left unset keeps
		// the layout default or an earlier setting.
		if (params.textResId != null) button.setText(params.textResId);
		if (params.reStyle != null) button.setREStyle(params.reStyle);
		if (params.textColor != null) button.setTextColor(params.textColor);
		// The cast works only if the layout gives the button margin-capable layout params;
		// otherwise this line throws ClassCastException.
		final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
		// The dpToPx result is cast to int, which drops any fraction of a pixel.
		final int h = (int) ViewUtils.dpToPx(context, params.marginHDip);
		final int v = (int) ViewUtils.dpToPx(context, params.marginVDip);
		// Top and bottom fall back to the vertical margin unless they were set on their own. For
		// example, H 16, V 8 and bottom 24 at density 2 give left 32, top 16, right 32 and bottom
		// 48 px.
		lp.setMargins(h, params.marginTopDip == null ? v : (int) ViewUtils.dpToPx(context, params.marginTopDip),
				h, params.marginBottomDip == null ? v : (int) ViewUtils.dpToPx(context, params.marginBottomDip));
		// Setting the params back makes the new margins take effect on the next layout.
		button.setLayoutParams(lp);
	}

	/** Restyles the shown button (pages that change it after adding the block). */
	public void setOllStyle(@NonNull RERippleTouchFeedbackView.Attrs style) {
		getInflatedView();
		button.setREStyle(style);
	}

	public void setText(@StringRes int textResId) {
		getInflatedView();
		button.setText(textResId);
	}

	public void setTextColor(@ColorInt int textColor) {
		getInflatedView();
		button.setTextColor(textColor);
	}

	/** Clicks go to the button, not to the margins around it. */
	@Override
	public void setOnClickListener(@Nullable View.OnClickListener listener) {
		getInflatedView();
		button.setOnClickListener(listener);
	}

	public static final class Params extends AbstractUIBParams<UIBButton> {
		@Nullable @StringRes Integer textResId;
		@Nullable @ColorInt Integer textColor;
		@Nullable RERippleTouchFeedbackView.Attrs reStyle;
		int marginHDip = 0;
		int marginVDip = 0;
		@Nullable Integer marginTopDip;
		@Nullable Integer marginBottomDip;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setText(@StringRes int textResId) {
			this.textResId = textResId;
			return this;
		}

		public Params setTextColor(@ColorInt int textColor) {
			this.textColor = textColor;
			return this;
		}

		public Params setREStyle(@NonNull RERippleTouchFeedbackView.Attrs style) {
			this.reStyle = style;
			return this;
		}

		/** Same margin on all sides. */
		public Params setButtonMarginDIP(int marginDip) {
			// Sets both axes but leaves the top and bottom overrides alone, so an override set
			// earlier still wins over this value.
			this.marginHDip = marginDip;
			this.marginVDip = marginDip;
			return this;
		}

		/**
		 * A later call overwrites an earlier one, so calling this after setButtonMarginDIP changes
		 * only left and right.
		 */
		public Params setButtonMarginDIPH(int marginDip) {
			this.marginHDip = marginDip;
			return this;
		}

		public Params setButtonMarginDIPV(int marginDip) {
			this.marginVDip = marginDip;
			return this;
		}

		/** Bottom margin only (else the vertical margin). */
		public Params setButtonMarginBottomDIP(int marginDip) {
			this.marginBottomDip = marginDip;
			return this;
		}

		/** Top margin only (else the vertical margin). */
		public Params setButtonMarginTopDIP(int marginDip) {
			this.marginTopDip = marginDip;
			return this;
		}
	}
}
