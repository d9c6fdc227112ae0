/*
 * Inflates a loading row that has nothing to fill: the class has no settable values, and only its
 * layout is shown.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

/**
 * List row with a spinner, shown while more content loads.
 */
public class UIBWaitIndicator extends AbstractUIB<UIBWaitIndicator.Params> {

	public UIBWaitIndicator(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_wait_indicator;
	}

	@Override
	protected void initView(@NonNull View view) {
	}

	public static final class Params extends AbstractUIBParams<UIBWaitIndicator> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
