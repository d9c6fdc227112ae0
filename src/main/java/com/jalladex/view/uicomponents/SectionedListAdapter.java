package com.jalladex.view.uicomponents;

import android.content.Context;

import androidx.annotation.NonNull;

import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;

/**
 * A list of UI block params of a few kinds (section titles and rows): each kind given at
 * construction is its own view type, so recycled rows only get params of their own kind.
 */
public abstract class SectionedListAdapter extends ItemListAdapter<Object> {
	@NonNull
	private final Class<?>[] itemClasses;

	public SectionedListAdapter(@NonNull Context context, @NonNull Class<?>... itemClasses) {
		super(context, android.R.layout.simple_list_item_1);
		this.itemClasses = itemClasses;
	}

	@Override
	public int getViewTypeCount() {
		// A list view needs at least one view type, so an empty class list still reports 1.
		return Math.max(1, itemClasses.length);
	}

	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// The first matching class wins, so a subclass listed after its superclass never gets its
		// own type. An item of no listed class gets IGNORE_ITEM_VIEW_TYPE, and its view is not
		// recycled.
		for (int i = 0; i < itemClasses.length; i++) {
			if (itemClasses[i].isInstance(item)) {
				return i;
			}
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}
}
