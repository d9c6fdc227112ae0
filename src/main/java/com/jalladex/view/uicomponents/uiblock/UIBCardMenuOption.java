/*
 * Binds one card of a grid menu and adds an icon tinted with the app's branding colour. The base
 * class handles the label, which it finds through getTextViewId. Params extends the base
 * grid-option params with an icon resource, and its setters fill the inherited label and listener
 * fields.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.branding.BrandingStore;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickListener;

/**
 * Card of a card menu (e.g. a course's Announcements, Grades...): branded icon over a label.
 */
public class UIBCardMenuOption extends AbstractUIBGridMenuOption<UIBCardMenuOption.Params> {

	private ImageView iconView;

	public UIBCardMenuOption(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_card_menu_option;
	}

	@Override
	protected int getTextViewId() {
		return R.id.component_ui_block_card_menu_option_text;
	}

	@Override
	protected void initView(@NonNull View view) {
		// super.initView runs first so the base class's setup of this view still happens; only
		// then is the icon looked up.
		super.initView(view);
		iconView = view.findViewById(R.id.component_ui_block_card_menu_option_icon);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// A null icon clears the image, so a reused card shows no earlier icon.
		if (params.drawableResId == null) iconView.setImageDrawable(null);
		else iconView.setImageResource(params.drawableResId);
		// The tint is reapplied on every bind from the current branding colour.
		iconView.setImageTintList(ColorStateList.valueOf(BrandingStore.getBrandingColor(context)));
	}

	public static final class Params extends AbstractUIBGridMenuOption.Params<UIBCardMenuOption> {
		@Nullable @DrawableRes Integer drawableResId;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setDrawableResId(@DrawableRes int drawableResId) {
			this.drawableResId = drawableResId;
			return this;
		}

		public Params setTextResId(@StringRes int textResId) {
			this.textResId = textResId;
			// Clearing the text leaves the resource id as the only label value that is set.
			this.text = null;
			return this;
		}

		/** Action of a tap on the card. */
		public Params setOnClickAction(@Nullable ClickListener action) {
			this.onClickListener = action;
			return this;
		}
	}
}
