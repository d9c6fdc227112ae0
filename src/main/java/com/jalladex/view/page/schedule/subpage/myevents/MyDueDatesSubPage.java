package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.eventinfo.TodoEventInfo;
import com.jalladex.view.MainView;

public class MyDueDatesSubPage extends AbstractMyDueDatesSubPage {

	public MyDueDatesSubPage(MainView _mainView) {
		super(_mainView);
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() { return AppContext.MY_DUE_DATES; }
	
	@Override
	protected int getTitleStringResId() { return R.string.due_dates; }

	@Override
	protected int getEmptyStateTextResId() { return R.string.due_dates_empty_placeholder_text; }
	
	@Override
	protected int getNewUserEventType() { return 13; }

	@Override
	protected boolean isDisplayableEntry(@NonNull TodoEventInfo todoEventInfo) {
		return true;
	}
}
