/*
 * Builds the title-and-rows pair the base page displays, from attendance logs and campus service
 * providers. Rows come in order: an event-attendance heading and its logs, then, for each provider
 * with verified checkins, a heading naming the provider and its checkins. When at least one entry
 * in a section has a duration, the section's summed time is inserted as an Integer right below its
 * heading. The sum of all section totals goes first as a Long.
 */
package com.jalladex.view.page.attendance;

import android.support.annotation.NonNull;

import com.jalladex.R;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProvider;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.uicomponents.uiblock.UIBAttendanceTimeSpent;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSectionAttendanceSummarySubPage extends AbstractAttendanceSummarySubPage
{
	protected AbstractSectionAttendanceSummarySubPage(@NonNull MainViewController _mainView) 
	{
		super(_mainView);
	}
	
	/**
	 * Example: two logs timed at 30 and 45 and one provider checkin timed at 20 give [95L, event
	 * heading, 75, log, log, provider heading, 20, checkin].
	 */
	protected Pair<String, List<Object>> wsResponseToListContent(@NonNull String _sectionTitle, @NonNull List<UnifiedAttendanceLog> _attendanceLogs,
			@NonNull List<CampusServiceProvider> _serviceProviders)
	{
		boolean entriesAttendanceDurationDisplay = false;
		long totalDuration = 0;
		
		List<Object> entries = new ArrayList<>();
		
		if (!_attendanceLogs.isEmpty())
		{	
			entries.add(controller.getMainActivity().getString(R.string.event_attendance));
			// The index is recorded before the section's entries are added, so the total can later
			// be inserted directly under the heading.
			int attendanceDurationDisplayIndex = entries.size();	
		
			int attendedDuration = 0;
			
			for (UnifiedAttendanceLog attendanceLog : _attendanceLogs)
			{
				// Entries without a duration are still listed but add nothing to the sum.
				if (UIBAttendanceTimeSpent.hasAttendanceDuration(attendanceLog))
				{
					attendedDuration += UIBAttendanceTimeSpent.calculateEntryAttendedTime(attendanceLog);
					entriesAttendanceDurationDisplay = true;
				}
				
				entries.add(attendanceLog);
			}
			
			if (entriesAttendanceDurationDisplay)
			{
				entries.add(attendanceDurationDisplayIndex, attendedDuration);
				totalDuration += attendedDuration;
			}
		}
		
		for (CampusServiceProvider campusServiceProvider : _serviceProviders)
		{
			// Providers with no checkins get no heading at all.
			if (campusServiceProvider.user_verified_checkins.isEmpty())
				continue;
			
			entries.add(controller.getMainActivity().getString(R.string.attendance_for_x, campusServiceProvider.provider_name));
			int attendanceDurationDisplayIndex = entries.size();
			
			boolean sectionAttendanceDurationDisplay = false;
			int attendedDuration = 0;
			for (UserVerifiedCheckin verifiedCheckin : campusServiceProvider.user_verified_checkins)
			{
				entries.add(verifiedCheckin);
				
				if (UIBAttendanceTimeSpent.hasAttendanceDuration(verifiedCheckin))
				{
					attendedDuration += UIBAttendanceTimeSpent.calculateEntryAttendedTime(verifiedCheckin);
					sectionAttendanceDurationDisplay = true;
				}
			}
			
			if (sectionAttendanceDurationDisplay)
			{
				entries.add(attendanceDurationDisplayIndex, attendedDuration);
				totalDuration += attendedDuration;
				// Set here so the overall total appears even when the event-attendance section had
				// no durations.
				entriesAttendanceDurationDisplay = true;
			}
		}
		
		if (entriesAttendanceDurationDisplay)
			entries.add(0, totalDuration);
		
		return new Pair<>(_sectionTitle, entries);
	}
}
