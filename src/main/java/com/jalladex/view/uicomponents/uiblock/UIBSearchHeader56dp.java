/*
 * Search header that only supplies its layout and the ids of its back button, text field, progress
 * bar and clear button, which the search field base reads through these overrides.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

/**
 * Search header of title-bar height (56dp).
 */
public class UIBSearchHeader56dp extends AbstractUIBSearchField {

	public UIBSearchHeader56dp(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_search_header_56dp;
	}

	@Override
	protected int getBackButtonViewId() {
		return R.id.component_ui_block_search_header_back_button;
	}

	@Override
	public int getEditTextViewId() {
		return R.id.component_ui_block_search_header_edittext;
	}

	@Override
	public int getProgressbarViewId() {
		return R.id.component_ui_block_search_header_progressbar;
	}

	@Override
	public int getClearSearchButtonViewId() {
		return R.id.component_ui_block_search_header_clear_button;
	}
}
