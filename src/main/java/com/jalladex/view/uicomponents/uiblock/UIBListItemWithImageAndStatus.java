/*
 * Binds a list row with a tappable icon button and a small circular status dot next to its title
 * and description. initView resolves the button and the dot by id. setParams fills the dot with
 * the given color resource or hides it while keeping its space. It then tints the button's icon
 * with the branding color, optionally swaps the button's background and wires the click action.
 * Params is a chainable builder; its overridden setters return Params so chaining keeps the
 * concrete type.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.drawables.CircleDrawable;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.REIconButton;

public class UIBListItemWithImageAndStatus extends AbstractUIBListItem<UIBListItemWithImageAndStatus.Params> {
	
	private REIconButton imageView;
	private View statusView;
	
	UIBListItemWithImageAndStatus(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_image_status;
	}
	
	@Override
	@IdRes
	int getTitleTextViewLayoutResId() {
		return R.id.ui_block_list_item_image_status_title_text;
	}
	
	@Override
	@IdRes @Nullable
	Integer getDescriptionTextViewLayoutResId() {
		return R.id.ui_block_list_item_image_status_description_text;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		imageView = (REIconButton) view.findViewById(R.id.ui_block_list_item_image_status_imageview);
		statusView = view.findViewById(R.id.ui_block_list_item_image_status_circle);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		
		// INVISIBLE rather than GONE keeps the dot's space, so the row's layout does not shift
		// when there is no status.
		if (params.statusColorResId == null) {
			statusView.setVisibility(View.INVISIBLE);
		}
		else {
			statusView.setVisibility(View.VISIBLE);
			ContextCompat.getColor(statusView.getContext(), params.statusColorResId);
			// The color resource is resolved against the status view's context and wrapped in a
			// CircleDrawable set as the background, so the dot takes the color named in params.
			ViewUtils.setBackgroundCompat(statusView, new CircleDrawable(ContextCompat.getColor(statusView.getContext(), params.statusColorResId)));
		}
		
		// The icon is always tinted with the branding color, and the pressed paint gets the same
		// value, so it has no separate pressed tint.
		int iconColor = BrandingStore.getBrandingColor(context);
		imageView.getIconImageView().setPaintColor(iconColor);
		imageView.getIconImageView().setPaintPressedColor(iconColor);
		
		// With no drawable given, the button keeps whatever background it already had.
		if(params.imageDrawableResId !=null) {
			imageView.setBackgroundResource(params.imageDrawableResId);
		}

		imageView.setVisibility(View.VISIBLE);

		// The light square background is added only when there is a click action. The listener is
		// assigned below either way, null included.
		if(params.onClickAction !=null) {
			RERFBGDrawable.createSquareLightBg(imageView, true, null, null);
		}

		imageView.setOnClickListener(params.onClickAction);
	}
	
	
	
	public final static class Params extends AbstractUIBListItem.Params<UIBListItemWithImageAndStatus> {
		
		@Nullable @DrawableRes private Integer imageDrawableResId;
		@Nullable @ColorRes private Integer statusColorResId;
		@Nullable private ClickListener onClickAction;
		
		public Params(@NonNull Context context) {
			super(context);
		}

		@Override
		public Params setTitleText(@Nullable String titleText) {
			super.setTitleText(titleText);
			return this;
		}

		@Override
		public Params setDescriptionText(@Nullable String descriptionText) {
			super.setDescriptionText(descriptionText);
			return this;
		}

		public Params setImageDrawableResId(@Nullable Integer imageDrawableResId) {
			this.imageDrawableResId = imageDrawableResId;
			return this;
		}
		
		/**
		 * Stores the listener in this class's own field instead of calling the parent setter, and
		 * setParams reads it from this field.
		 */
		@Override
		public Params setOnClickAction(@Nullable ClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return this;
		}
		
		public Params setStatusColorResId(@ColorRes @Nullable Integer statusColorResId) {
			this.statusColorResId = statusColorResId;
			return this;
		}
	}
	
}
