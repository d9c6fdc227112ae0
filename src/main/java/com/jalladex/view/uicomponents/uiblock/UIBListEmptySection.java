/*
 * An empty spacer block: it only inflates its layout, binds no views and takes no parameters
 * beyond the base ones.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

/**
 * Empty spacing between list sections (also the row shown for unknown block types).
 */
public class UIBListEmptySection extends AbstractUIB<UIBListEmptySection.Params> {

	public UIBListEmptySection(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_empty_section;
	}

	/**
	 * Nothing to look up, since the layout holds no content to fill.
	 */
	@Override
	protected void initView(@NonNull View view) {
	}

	public static final class Params extends AbstractUIBParams<UIBListEmptySection> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
