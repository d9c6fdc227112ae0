/*
 * List adapter whose rows are UI blocks: each item is an AbstractUIBParams, and UIBlocksContainer
 * turns it, together with any recycled view, into a view holder whose inflated view becomes the
 * row. The classes passed to the constructor define the view types, so the list recycles rows only
 * between items of the same registered class.
 */
package com.jalladex.view.uicomponents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalladex.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public abstract class AbstractUIBlockFeedArrayAdapter extends AbstractFeedArrayAdapter<AbstractUIBParams> {
	
	private final @NonNull MainActivity mainActivity;
	private final @NonNull Class<? extends AbstractUIBParams>[] viewTypes;
	
	@SafeVarargs public AbstractUIBlockFeedArrayAdapter(@NonNull MainActivity mainActivity, ListView listView, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		super(mainActivity, listView);
		this.mainActivity = mainActivity;
		this.viewTypes = viewTypes;
	}
	
	@SafeVarargs public AbstractUIBlockFeedArrayAdapter(@NonNull MainActivity mainActivity, PullToRefreshListViewContainer pullToRefreshListViewContainer, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		super(mainActivity, pullToRefreshListViewContainer);
		this.mainActivity = mainActivity;
		this.viewTypes = viewTypes;
	}

	@Override
	protected View createView(int position, AbstractUIBParams item, ViewGroup parent, View view) {
		// The row is built from getItem(position) rather than from the item argument.
		@Nullable AbstractUIBParams uiBParams = getItem(position);
		return UIBlocksContainer.getAsViewHolder(mainActivity, uiBParams, view).getInflatedView();
	}
	
	@Override
	public final int getItemViewType(int position) {
		@Nullable AbstractUIBParams uiBParams = getItem(position);
		if (uiBParams == null) return 0;
		// Type 0 covers null items and unregistered classes. A registered class maps to its index
		// plus one, matched by exact class, so subclasses do not match; with viewTypes {A, B}, a B
		// item gives 2.
		for (int i = 0; i < viewTypes.length; i++)
			if (viewTypes[i] == uiBParams.getClass())
				return i + 1;
		return 0;
	}
	
	@Override
	public final int getViewTypeCount() {
		// One extra slot for the shared type 0, so two registered classes give a count of 3.
		return viewTypes.length + 1;
	}
	
}
