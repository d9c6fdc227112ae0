/*
 * Base for calendar sync procedures, fixing resource type 0 in the parent sync procedure and
 * adding a paged fetch of the current user's calendars from the web service. Each page is filtered
 * through a subclass predicate, matches accumulate across pages, and the callback receives the
 * full list once a short page arrives, or null if any page request fails.
 */
package com.jalladex.controller.service.schedule.sync;

import com.jalladex.controller.service.schedule.ScheduleDatabase;
import com.jalladex.studentlifemobileapi.SLMAPIBridge;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;

import java.util.ArrayList;
import java.util.List;

abstract class AbstractCalendarSyncProcedure<T extends AbstractResource, R> extends SyncProcedure<T, R> {

	AbstractCalendarSyncProcedure(final SLMAPIBridge wsApiBridge, final ScheduleDatabase dataBase, final int localResourceId) {
		super(wsApiBridge, dataBase, 0, localResourceId);
	}

	private static final int CALENDAR_QUERY_SIZE = 100;


	final void getUserCalendarsFromWSMatchingFilters(final UserCalendarWSFilter _filter, final ResultCallback<List<UserCalendar>> _callback) {

		final List<UserCalendar> result = new ArrayList<>();

		// Kept in an array so the anonymous callback can advance it between pages; the first
		// request passes 1 and 101, the next 101 and 201, because the left argument is read before
		// the += updates it.
		final int[] queryStartIndex = new int[]{1};
		final GetRequestCallBack<ResourcesListResource<UserCalendar>> requestCallBack = new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
			@Override
			protected void requestResult(ResourcesListResource<UserCalendar> resource) {
				if (resource == null) {
					// A failed page ends the fetch with null, dropping any matches gathered from
					// earlier pages.
					_callback.result(null);
				}
				else {

					for (final UserCalendar t : resource.resourcesList) {
						if (_filter.isMatching(t)) {
							result.add(t);
						}
					}

					// A page holding fewer than 100 calendars is taken as the last one; a full
					// page triggers another request with this same callback.
					if (resource.resourcesList.size() < CALENDAR_QUERY_SIZE) {
						_callback.result(result);
					}
					else {
						wsApiBridge.getCurrentUserCalendars(queryStartIndex[0], queryStartIndex[0] += CALENDAR_QUERY_SIZE, this);
					}
				}
			}
		};

		wsApiBridge.getCurrentUserCalendars(queryStartIndex[0], queryStartIndex[0] += CALENDAR_QUERY_SIZE, requestCallBack);
	}

	static abstract class UserCalendarWSFilter {
		protected abstract boolean isMatching(UserCalendar userCalendar);
	}

}
