/*
 * Handles long presses on adapter items: it hides the keyboard, builds a ClickCallback for the row
 * view and returns the subclass's answer.
 */
package com.jalladex.androidutils.view.listeners;

import androidx.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import app.imaging.ViewUtils;
import com.jalladex.utils.analytics.client.api.model.AnalyticsAction;

public abstract class ItemLongClickHandler extends UIActionListener implements AdapterView.OnItemLongClickListener {
	
	public ItemLongClickHandler(AnalyticsAction action) {
		super(action, null);
	}
	
	public ItemLongClickHandler(AnalyticsAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	/**
	 * Not final, unlike onItemClick, so a subclass may override it. The returned boolean tells the
	 * list whether the long press was consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ViewUtils.hideKeyboard(parent.getContext(), view);
		return onItemLongClickImpl(parent, view, position, id, createCallback(view));
	}
	
	protected abstract boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback callback);
}
