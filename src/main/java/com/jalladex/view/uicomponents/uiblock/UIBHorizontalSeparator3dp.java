/*
 * Shows a fixed 3dp full-width band from a layout, with no views to look up and no data to bind.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

/**
 * Thick (3dp) full-width band between the sections of a page.
 */
public class UIBHorizontalSeparator3dp extends AbstractUIB<UIBHorizontalSeparator3dp.Params> {

	public UIBHorizontalSeparator3dp(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_horizontal_separator_3dp;
	}

	/**
	 * Left empty because the band's layout has nothing to set.
	 */
	@Override
	protected void initView(@NonNull View view) {
	}

	/**
	 * These params carry no fields of their own; they only select this block.
	 */
	public static final class Params extends AbstractUIBParams<UIBHorizontalSeparator3dp> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
