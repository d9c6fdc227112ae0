/*
 * Fills a four-line event row: initView finds the category, date, title and description views
 * once, and each setParams writes the matching Params string into each of them. Params is a
 * chainable builder whose setters only store values, so the row changes only when setParams runs.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;

/**
 * Row of a due date or event: category (e.g. course code), date, title and description.
 */
public class UIBMyEventsListItem extends AbstractUIB<UIBMyEventsListItem.Params> {

	/**
	 * These are assigned only in initView; setParams uses them, so they must be found before it
	 * runs.
	 */
	private TextView categoryTextView;
	private TextView dateTextView;
	private TextView titleTextView;
	private TextView descriptionTextView;

	public UIBMyEventsListItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_my_events_list_item;
	}

	@Override
	protected void initView(@NonNull View view) {
		categoryTextView = view.findViewById(R.id.component_ui_block_my_events_list_item_category);
		dateTextView = view.findViewById(R.id.component_ui_block_my_events_list_item_date);
		titleTextView = view.findViewById(R.id.component_ui_block_my_events_list_item_title);
		descriptionTextView = view.findViewById(R.id.component_ui_block_my_events_list_item_description);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// Each string goes in with no resource id; a null string is handed on as is.
		setTextViewText(categoryTextView, null, params.categoryText);
		setTextViewText(dateTextView, null, params.dateText);
		setTextViewText(titleTextView, null, params.titleText);
		setTextViewText(descriptionTextView, null, params.descriptionText);
	}

	public static final class Params extends AbstractUIBParams<UIBMyEventsListItem> {
		/**
		 * All four start null, and any part never set is passed on as null.
		 */
		@Nullable String categoryText;
		@Nullable String dateText;
		@Nullable String titleText;
		@Nullable String descriptionText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setCategoryText(@Nullable String categoryText) {
			this.categoryText = categoryText;
			return this;
		}

		public Params setDateText(@Nullable String dateText) {
			this.dateText = dateText;
			return this;
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Params setDescriptionText(@Nullable String descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}
	}
}
