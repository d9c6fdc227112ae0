package com.jalladex.view.uicomponents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * Non-feed array adapter of UI blocks; view types follow the same scheme as the feed adapter.
 */
public class REUIBlockArrayAdapter extends REArrayAdapter<AbstractUIBParams> {
	
	private final @NonNull MainActivity mainActivity;
	private final @NonNull Class<? extends AbstractUIBParams>[] viewTypes;
	
	@SafeVarargs public REUIBlockArrayAdapter(@NonNull MainActivity mainActivity, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		// The built-in layout is passed only to satisfy the base constructor; rows come from UI
		// blocks instead.
		super(mainActivity, android.R.layout.simple_list_item_1);
		this.mainActivity = mainActivity;
		this.viewTypes = viewTypes;
	}
	
	@Override
	public final int getItemViewType(int position) {
		@Nullable AbstractUIBParams uiBParams = getItem(position);
		// Type 0 covers null items and unlisted classes; listed class i maps to i + 1 by exact
		// class.
		if (uiBParams == null) return 0;
		for (int i = 0; i < viewTypes.length; i++)
			if (viewTypes[i] == uiBParams.getClass())
				return i + 1;
		return 0;
	}
	
	@Override
	public final int getViewTypeCount() {
		// Counts the extra type 0 slot.
		return viewTypes.length + 1;
	}

	@Override
	public @NonNull View ollGetView(int position, View view, ViewGroup parent) {
		@Nullable AbstractUIBParams uiBParams = getItem(position);
		// The recycled view is handed to UIBlocksContainer for possible reuse with matching
		// params.
		return UIBlocksContainer.getAsViewHolder(mainActivity, uiBParams, view).getInflatedView();
	}
	
}
