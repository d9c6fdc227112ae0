/*
 * Shows a fixed full-width line from a layout, with no views to look up and no data to bind.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

/**
 * Thin full-width line between blocks.
 */
public class UIBHorizontalSeparator extends AbstractUIB<UIBHorizontalSeparator.Params> {

	public UIBHorizontalSeparator(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_simple_line_separator_full;
	}

	/**
	 * Left empty because the separator layout has nothing to set.
	 */
	@Override
	protected void initView(@NonNull View view) {
	}

	/**
	 * These params carry no fields of their own; they only select this block.
	 */
	public static final class Params extends AbstractUIBParams<UIBHorizontalSeparator> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
