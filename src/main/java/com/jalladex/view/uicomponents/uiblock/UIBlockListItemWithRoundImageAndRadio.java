/*
 * Binds an image list row with a radio indicator that shows whether the row is selected. It reuses
 * UIBListItemWithImage's image binding and points it at this layout's ids through the overridden
 * id getters. It adds a radio button that setParams checks or unchecks from Params.selected.
 * Params extends BaseParams and re-declares the size setter so chaining keeps its type.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.RERadioButton;

public class UIBlockListItemWithRoundImageAndRadio extends UIBListItemWithImage<UIBlockListItemWithRoundImageAndRadio.Params> {
	
	private RERadioButton radioButton;
	
	UIBlockListItemWithRoundImageAndRadio(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_rounded_image_radio;
	}
	
	@Override
	@IdRes
	int getTitleTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_rounded_image_radio_title_text;
	}
	
	@Override
	@IdRes @Nullable
	Integer getDescriptionTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_rounded_image_radio_description_text;
	}
	
	/**
	 * The parent's initView calls this to find the image view, so it must return the id used in
	 * this class's layout.
	 */
	@Override
	protected int getImageViewLayoutResId() {
		return R.id.component_ui_block_list_item_rounded_image_radio_imageview;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		radioButton = (RERadioButton) view.findViewById(R.id.component_ui_block_list_item_rounded_image_radio_radio_button);

		// The radio is display-only. With click, long-click and focus turned off, taps are not
		// consumed by the button, so its state changes only through setParams.
		radioButton.setClickable(false);
		radioButton.setLongClickable(false);
		radioButton.setFocusable(false);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		
		radioButton.setChecked(params.selected);
	}
	
	
	
	public final static class Params extends UIBListItemWithImage.BaseParams<UIBlockListItemWithRoundImageAndRadio> {
		
		/**
		 * Defaults to false, so the radio starts unchecked unless setSelected(true) is called.
		 */
		private boolean selected;
		
		public Params(@NonNull Context context) {
			super(context);
		}

		@Override
		public Params setTargetImageDimensionDip(@Nullable Integer targetImageDimensionDip) {
			super.setTargetImageDimensionDip(targetImageDimensionDip);
			return this;
		}
		
		public Params setSelected(boolean selected) {
			this.selected = selected;
			return this;
		}
	}
	
}
