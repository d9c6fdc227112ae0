/*
 * Base for listings of to-do items. It fetches the to-do list from the schedule manager and reads
 * each item's user event for title, last-edit time and category. The to-do time serves as the
 * start time. Items are never all-day, so upcoming versus past is decided against the current
 * instant rather than the start of today. Opening the page also starts a full schedule sync when
 * the account has schedule integration.
 */
package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.jalladex.R;
import com.jalladex.controller.service.schedule.eventinfo.TodoEventInfo;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.CallbackNN;
import com.jalladex.view.MainView;

import java.util.List;

public abstract class AbstractMyDueDatesSubPage extends AbstractMyEventsListingSubPage<TodoEventInfo> {

	AbstractMyDueDatesSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	protected void fetchItemsList(CallbackNN<List<TodoEventInfo>> _callback) {
		controller.getScheduleManager().getTodosList(_callback);
	}
	
	@Override
	protected String getCategoryText(@NonNull TodoEventInfo entry) {
		// The category label is chosen between two string resources according to the user event's
		// type.
		return controller.getMainActivity().getString(entry.getUserEvent().type == 13 ? 
				R.string.due_date : R.string.assignment);
	}
	
	@Override
	protected int getEmptyStateDrawableResId() {
		return R.drawable.empty_assignments;
	}
	
	@Override
	@NonNull
	protected UserEvent getItemAsUserEvent(@NonNull TodoEventInfo item) {
		return item.getUserEvent();
	}
	
	@Override
	protected long getItemLastEditEpochSeconds(@NonNull TodoEventInfo item) {
		return item.getUserEvent().last_edit_time;
	}

	@Override
	protected long getItemStartTimeMillis(@NonNull TodoEventInfo item) {
		return  item.getTodoTimeMillis();
	}

	@Override
	protected boolean isItemAllDay(@NonNull TodoEventInfo item) {
		return false;
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();

		// The sync is started only after super.viewAdded has registered the schedule listener and
		// requested the first refresh.
		if (controller.getAcademicAccountManager().hasScheduleIntegration())
			controller.getScheduleManager().startFullSync();
	}

}
