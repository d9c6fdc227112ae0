/*
 * Builds the attendance summary for one school calendar by chaining two web requests: the first
 * fetches the calendar for its name, used as the page title, and the second fetches the events
 * attended in it. The events are sorted newest check-in first and flattened into one list of
 * day-header strings and events, with an optional leading total of attended time. The title and
 * list go back as a pair through the callback the base class passes in.
 */
package com.jalladex.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolCalendarAttendanceSummarySubPage extends AbstractAttendanceSummarySubPage {
	private static final Comparator<UserEvent> EVENTS_MOST_RECENT_CHECKIN_COMPARATOR = new Comparator<UserEvent>() {
		@Override
		public int compare(UserEvent _o1, UserEvent _o2) {
			// Later check-ins sort first, giving newest-first order.
			return (int) (_o2.check_in_time_epoch - _o1.check_in_time_epoch);
		}};

	/**
	 * The same id is used for both the calendar request and the attended-events request.
	 */
	private final int schoolCalendarId;
	
	public SchoolCalendarAttendanceSummarySubPage(@NonNull MainViewController _mainView, int _schoolCalendarId) {
		super(_mainView);
		schoolCalendarId = _schoolCalendarId;
	}

	/**
	 * Sorts the service list in place. Because events are then grouped by day, a header is added
	 * only when the day changes, so each day appears once: events on day A at 10:00 and 09:00,
	 * then day B, give header A, event, event, header B, event.
	 */
	@SuppressWarnings("deprecation")
	@Nullable
	private Pair<String, List<Object>> wsResponseToListContent(@NonNull String _pageTitle, @Nullable ResourcesListResource<UserEvent> _userEventsList) {
		if (_userEventsList == null) {
			return null;
		}

		Collections.sort(_userEventsList.resourcesList, EVENTS_MOST_RECENT_CHECKIN_COMPARATOR);

		List<Object>	listFullContent = new ArrayList<>();
		SnapshotDate previousDay = null;
		long	timeSpentSum = 0;
		boolean	hasAttendanceSum = false;
		for (UserEvent userEvent : _userEventsList.resourcesList) {
			// Check-in times are epoch seconds, while SnapshotDate and the formatter take
			// milliseconds.
			long checkInTimeMillis = userEvent.check_in_time_epoch * 1000L;
			SnapshotDate currentDay = new SnapshotDate(checkInTimeMillis);

			if (previousDay == null || !previousDay.equals(currentDay)) {
				listFullContent.add(RETimeFormatter.calendarDayHeaderToString(controller.getMainActivity(),
						RETimeFormatter.Timestamp.fromMillis(checkInTimeMillis)));
			}
			
			if (UIBAttendanceTimeSpent.hasAttendanceDuration(userEvent)) {
				timeSpentSum += UIBAttendanceTimeSpent.calculateEntryAttendedTime(userEvent);
				hasAttendanceSum = true;
			}
			
			listFullContent.add(userEvent);
			
			previousDay = currentDay;
		}

		// The total goes at index 0, ahead of the first header, and only when at least one event
		// had a duration.
		if (hasAttendanceSum) {
			listFullContent.add(0, timeSpentSum);
		}
		
		return new Pair<String, List<Object>>(_pageTitle, listFullContent);
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_CALENDAR_ATTENDANCE_SUMMARY;
	}

	@Override
	protected void getContentImpl(final ResultCallback<Pair<String, List<Object>>> _callback) {
		controller.getWebserviceAPISubController().getUserCalendarFromId(schoolCalendarId, new GetRequestCallBack<UserCalendar>() {
			@Override
			protected void requestResult(@Nullable final UserCalendar _userCalendarServiceResult) {
				// Events are requested only after the calendar arrives, because its name is the
				// title.
				if (_userCalendarServiceResult == null) {
					_callback.result(null);
					return;
				}
				
				controller.getWebserviceAPISubController().getAllAttendedUserEventsForCalendar(schoolCalendarId, new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<UserEvent> _attendedUserEventsList) {
						// A null events response is passed on to the callback as a null result.
						_callback.result(wsResponseToListContent(_userCalendarServiceResult.name, _attendedUserEventsList));
					}
				});

			}
		});
	}

}
