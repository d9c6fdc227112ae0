/*
 * Handles adapter item clicks: it hides the soft keyboard, then passes the click to the subclass
 * with a ClickCallback built for the clicked row's view.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import app.imaging.ViewUtils;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public abstract class ItemClickHandler extends UIActionListener implements AdapterView.OnItemClickListener {
	
	public ItemClickHandler(AnalyticsAction action) {
		super(action, null);
	}
	
	public ItemClickHandler(AnalyticsAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Runs before the subclass code, so the keyboard is already gone whatever the subclass
		// opens next.
		ViewUtils.hideKeyboard(parent.getContext(), view);
		onItemClickImpl(parent, view, position, id, createCallback(view));
	}
	
	protected abstract void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback);
	
}
