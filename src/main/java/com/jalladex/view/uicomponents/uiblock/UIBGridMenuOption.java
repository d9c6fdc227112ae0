/*
 * Shows one grid menu cell: a picture on a round coloured background, with the label handled by
 * the base grid option class through the text view id given here. setParams lets the base class
 * bind first, then draws a new circle in the option's colour behind the image and loads the image
 * from its URL.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * Grid cell with a round coloured picture (e.g. a map category icon) above its label.
 */
public class UIBGridMenuOption extends AbstractUIBGridMenuOption<UIBGridMenuOption.Params> {

	private WebImageView imageView;

	public UIBGridMenuOption(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_grid_menu_option;
	}

	@Override
	protected int getTextViewId() {
		return R.id.component_ui_block_grid_menu_option_text;
	}

	@Override
	protected void initView(@NonNull View view) {
		// The base initView runs first so it can find the label through getTextViewId before this
		// class looks up the image view.
		super.initView(view);
		imageView = view.findViewById(R.id.component_ui_block_grid_menu_option_image);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// A new oval is made on every bind, so each cell has its own background and colours are
		// not shared between cells.
		final GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(params.imageBackgroundColor);
		imageView.setBackground(circle);
		imageView.setBitmapUrl(params.imageUrl);
	}

	public static final class Params extends AbstractUIBGridMenuOption.Params<UIBGridMenuOption> {
		/**
		 * Cells whose colour is never set get this opaque grey circle.
		 */
		@ColorInt int imageBackgroundColor = 0xFF9E9E9E;
		@Nullable String imageUrl;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setImageBackgroundColor(@ColorInt int color) {
			this.imageBackgroundColor = color;
			return this;
		}

		public Params setImageUrl(@Nullable String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}
	}
}
