/*
 * Binds a list row that shows a flat, tintable icon next to its title and description. initView
 * resolves the title, description and icon views by the ids returned from the getters. setParams
 * then applies a Params object: with no drawable it hides the icon, otherwise it loads the icon
 * asynchronously and tints it. Params is a chainable builder whose setters return the same
 * instance.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import app.imaging.ImageLoader;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

public class UIBListItemWithFlatIcon extends AbstractUIBListItem<UIBListItemWithFlatIcon.Params> {
	
	/**
	 * Assigned in initView; setParams relies on initView having run first, or this is null.
	 */
	private ViewWithFlatScaledBackground iconView;
	
	UIBListItemWithFlatIcon(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_icon;
	}
	
	@Override
	@IdRes
	int getTitleTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_icon_title_text;
	}
	
	@Override
	@IdRes @Nullable Integer getDescriptionTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_icon_description_text;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);

		iconView = (ViewWithFlatScaledBackground) view.findViewById(R.id.component_ui_block_list_item_icon_imageview);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		
		// Without an icon resource the view is collapsed with GONE so it takes no space, and its
		// bitmap is cleared so no earlier image stays attached.
		if (params.iconImageResId == null) {
			iconView.setVisibility(View.GONE);
			iconView.setImageBitmap(null);
		}
		else {
			iconView.setVisibility(View.VISIBLE);
			
			// updating image
			ImageLoader.loadResourceAsync(context, iconView, params.iconImageResId);
			
			// updating colors
			int iconColor = (params.iconColor == null) ? BrandingStore.getBrandingColor(context) : params.iconColor;
			iconView.setPaintColor(iconColor);
			iconView.setPaintPressedColor(iconColor);
		}
	}
	
	
	
	public final static class Params extends AbstractUIBListItem.Params<UIBListItemWithFlatIcon> {
		
		@Nullable @DrawableRes Integer iconImageResId;
		@Nullable @ColorInt private Integer iconColor;
		
		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setIconImageResId(@Nullable Integer iconImageResId) {
			this.iconImageResId = iconImageResId;
			return this;
		}
		
		public Params setIconColor(@ColorInt @Nullable Integer iconColor) {
			this.iconColor = iconColor;
			return this;
		}
	}
	
}
