/*
 * Lists the user's upcoming campus events as an event list page. It gets them from the schedule
 * manager and hands them to the base list through loadEvents. It redraws whenever the schedule
 * changes. The empty state has its own message and image.
 */
package com.jalladex.view.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.studentlifemobileapi.resource.EventInterface;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;

import java.util.List;

public class UpcomingEventsPage extends EventListPage {

	public UpcomingEventsPage(@NonNull MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_UPCOMING_EVENTS;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_upcoming_events;
	}
	
	@Override
	protected void initComponents(View v) {
		super.initComponents(v);
		
		// Any schedule change, such as joining or leaving an event elsewhere in the app, triggers
		// refreshUI, so the list never shows a stale schedule.
		addScheduleListener(new ScheduleListener() {

			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
			
		});
	}
	
	@Override
	protected void loadEvents(final GetRequestCallBack<ResourcesListResource<? extends EventInterface>> _callback) {
		controller.getScheduleManager().getUpcomingCampusEvents(new ResultCallback<List<UserEvent>>() {

			@Override
			public void result(@Nullable List<UserEvent> nullableEventList) {
				// A null list goes to the callback as a null resource. Any other list, even an
				// empty one, is wrapped in a ResourcesListResource. Both cases report status 0 and
				// an empty body, because no HTTP request is made here.
				if (nullableEventList == null)
					_callback.requestCompleted(null, 0, "");
				else
					_callback.requestCompleted(new ResourcesListResource<UserEvent>(nullableEventList), 0, "");
			}
		});
	}

	@Override @NonNull
	protected String getEmptyMessage() {
		return controller.getMainActivity().getString(R.string.no_events);
	}
	
	@Override
	protected int getEmptyViewResId() {
		return R.drawable.ic_events_empty;
	}
	
}
