package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

/**
 * Search header of the home page: the search field in a rounded box on the home page's
 * background, with back, progress and clear controls.
 */
public class UIBSearchHeaderHome extends AbstractUIBSearchField {

	public UIBSearchHeaderHome(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		// The view ids returned below must all exist in this layout. The class only supplies the
		// layout and its ids.
		return R.layout.component_ui_block_search_header_home;
	}

	@Override
	protected int getBackButtonViewId() {
		return R.id.component_ui_block_search_header_home_back_button;
	}

	@Override
	public int getEditTextViewId() {
		return R.id.component_ui_block_search_header_home_edittext;
	}

	@Override
	public int getProgressbarViewId() {
		return R.id.component_ui_block_search_header_home_progressbar;
	}

	@Override
	public int getClearSearchButtonViewId() {
		return R.id.component_ui_block_search_header_home_clear_button;
	}

	/** A home search header row of a block list. */
	public static final class Params extends AbstractUIBParams<UIBSearchHeaderHome> {
		/**
		 * Holds only the context. The header has nothing else to configure.
		 */
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
