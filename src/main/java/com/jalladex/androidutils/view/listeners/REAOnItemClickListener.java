package com.jalladex.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.utils.app.controller.service.analytics.IAnalyticsAppAction;

public abstract class REAOnItemClickListener extends REAUIActionListener implements AdapterView.OnItemClickListener {
	
	public REAOnItemClickListener(IAnalyticsAppAction action) {
		super(action, null);
	}
	
	public REAOnItemClickListener(IAnalyticsAppAction action, Integer extraInt) {
		super(action, extraInt);
	}
	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The keyboard is hidden before the subclass handles the item click. The callback is bound
		// to the clicked row view rather than to the list.
		AndroidUtils.hideSoftKeyboard(parent.getContext(), view);
		onItemClickImpl(parent, view, position, id, createCallback(view));
	}
	
	protected abstract void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, REAUIActionListenerCallback callback);
	
}
