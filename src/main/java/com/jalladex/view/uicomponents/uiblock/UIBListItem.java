/*
 * Plain list row built on the shared list-item base: it supplies its layout and the ids of its
 * title and description text views through the overrides that base declares. Params overrides both
 * setters only so they return this concrete Params type.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;

/**
 * Plain list row: a title and an optional description (e.g. an event and its time).
 */
public class UIBListItem extends AbstractUIBListItem<UIBListItem.Params> {

	public UIBListItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item;
	}

	@Override
	int getTitleTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_title_text;
	}

	@Override
	Integer getDescriptionTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_description_text;
	}

	public static final class Params extends AbstractUIBListItem.Params<UIBListItem> {
		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * The narrowed return type keeps chained calls on this builder type, e.g.
		 * setTitleText(...).setDescriptionText(...).
		 */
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
	}
}
