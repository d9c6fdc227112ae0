package com.jalladex.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;

import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class REAOnItemLongClickListener extends REAUIActionListener implements AdapterView.OnItemLongClickListener {
	
	public REAOnItemLongClickListener(IAnalyticsAppAction action) {
		super(action, null);
	}
	
	public REAOnItemLongClickListener(IAnalyticsAppAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Same keyboard hiding as on item click. The returned value tells the list whether the
		// long click was consumed.
		AndroidUtils.hideSoftKeyboard(parent.getContext(), view);
		return onItemLongClickImpl(parent, view, position, id, createCallback(view));
	}
	
	protected abstract boolean onItemLongClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull REAUIActionListenerCallback callback);
}
