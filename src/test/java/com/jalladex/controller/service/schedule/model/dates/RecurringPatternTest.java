/*
 * Checks that a RecurringPattern turns its seven day flags into weekly times. It gives one entry
 * per set flag, in flag order, coded 1 for the first flag through 7 for the last, and each entry
 * carries the given start and end.
 */
package com.jalladex.controller.service.schedule.model.dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import java.util.List;

import org.junit.Test;

public class RecurringPatternTest {

	@Test
	public void weeklyTimesCarryApiDayCodesMondayOneToSundaySeven() {
		// Flags one, five and seven are set.
		RecurringPattern pattern = new RecurringPattern(0L, true, false, false, false, true, false, true);

		List<RecurringTimeInformation> times = pattern.toRecurringTimeInfo(32400L, 37800L);

		assertEquals(3, times.size());
		assertEquals(1, times.get(0).recurring_day_of_week);
		assertEquals(5, times.get(1).recurring_day_of_week);
		assertEquals(7, times.get(2).recurring_day_of_week);
		assertEquals(32400L, times.get(2).recurring_start_time);
		assertEquals(37800L, times.get(2).recurring_end_time);
	}

	@Test
	public void noSelectedDayGivesNoWeeklyTimes() {
		// With no flag set the result is null rather than an empty list, so a caller has to test
		// for null.
		assertNull(new RecurringPattern(0L, false, false, false, false, false, false, false).toRecurringTimeInfo(0L, 0L));
	}
}
