/*
 * Checks how the signed-in user's downloaded schedule is stored in the Room database and turned
 * into snapshots. signIn signs user 1 in through the app and asks for a snapshot, then waits so
 * that the entries are stored before any test reads them. Tests read rows through dao() on a
 * worker thread by way of db(), and compare them as sorted "type:id" strings from kinds(). Changes
 * go through the reschedule manager's queue, and unchecked calendars through the settings manager
 * followed by invalidateCache. Both work in the background, so each step is followed by a wait
 * before anything is read.
 */
package com.jalladex.controller.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalladex.controller.service.reschedule.model.db.RescheduleDao;
import com.jalladex.controller.service.reschedule.model.db.RescheduleEntry;
import com.jalladex.controller.service.reschedule.model.db.ScheduleDB;
import com.jalladex.controller.service.schedule.snapshot.ScheduleSnapshot;
import com.jalladex.controller.service.settings.SettingsService;
import com.jalladex.studentlifemobileapi.resource.AbstractResource;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.testing.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * The rules the schedule rests on: the downloaded schedule kept per user in the Room database
 * (ScheduleDB, one RescheduleEntry a resource) and the snapshot RescheduleManager builds from it.
 */
@RunWith(RobolectricTestRunner.class)
public class RescheduleManagerTest {
	/**
	 * One host per test, created in signIn and closed in tearDown.
	 */
	private AppHost host;

	@Before
	public void signIn() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
		// The snapshot is requested right after sign-in and before the wait. The 1500 ms wait runs
		// the looper and lets background work finish, since every test expects the entries to be
		// stored already.
		schedule().getScheduleSnapshot();
		host.waitMs(1500);
	}

	@After
	public void tearDown() {
		// If AppHost.start throws, host stays null, and the check keeps tearDown from failing on
		// top of that error.
		if (host != null) host.close();
	}

	private SettingsService schedule() {
		return host.activity().getController().getScheduleManager();
	}

	/** Runs a database call off the main thread, as Room asks. */
	private static <T> T db(Callable<T> call) throws Exception {
		// get() blocks until the call ends, so the result is ready on return. An exception thrown
		// inside the call comes back wrapped in an ExecutionException.
		return Executors.newSingleThreadExecutor().submit(call).get();
	}

	private static RescheduleDao dao() {
		return ScheduleDB.getInstance(RuntimeEnvironment.getApplication()).getScheduleDao();
	}

	private static String kinds(List<RescheduleEntry> entries) {
		List<String> kinds = new ArrayList<>();
		// Sorting makes the string independent of the order in which the DAO returns rows. For
		// example, event 2 becomes "3:2".
		for (RescheduleEntry e : entries) kinds.add(e.resourceType + ":" + e.resourceId);
		java.util.Collections.sort(kinds);
		return kinds.toString();
	}

	@Test
	public void theDownloadIsStoredOneEntryAResourceAndReadBackTheSame() throws Exception {
		List<RescheduleEntry> entries = db(() -> dao().getEntries(1));
		// calendars 1, 2 and the orientation calendar 12, courses 1 and 2, events 1 to 3
		assertEquals("[1:1, 1:12, 1:2, 2:1, 2:2, 3:1, 3:2, 3:3]", kinds(entries));
		for (RescheduleEntry e : entries) {
			AbstractResource r = e.toResource();
			// Type 3 rows are events and type 1 rows are calendars, as the sorted list shows.
			// toResource must rebuild each stored row into the right subclass for these casts to
			// hold.
			if (e.resourceType == RescheduleEntry.TYPE_EVENT && e.resourceId == 2) {
				assertEquals("Midterm CS101", ((UserEvent) r).title);
				assertEquals(1, ((UserEvent) r).calendar_id);
			}
			if (e.resourceType == RescheduleEntry.TYPE_CALENDAR && e.resourceId == 2) assertEquals("Personal", ((UserCalendar) r).name);
		}
		// The snapshot counts match the eight stored rows: three calendars, two courses and three
		// events.
		ScheduleSnapshot s = schedule().getScheduleSnapshot();
		assertEquals(3, s.getCalendars().size());
		assertEquals(2, s.getCourses().size());
		assertEquals(3, s.getEvents().size());
	}

	@Test
	public void aStoredChangeReplacesItsEntryAnUnsubscribedCalendarLeavesAndOtherUsersStay() throws Exception {
		db(() -> {
			// A row under user 99 is added first, so that the later full sync can be shown to
			// leave other users' rows alone.
			dao().insertAll(new RescheduleEntry[] {new RescheduleEntry(99, new UserEvent(new JSONObject().put("id", 500).put("title", "Someone else's")))});
			return null;
		});

		UserEvent changed = new UserEvent(new JSONObject().put("id", 2).put("calendar_id", 1).put("title", "Midterm moved").put("start", 1791331200L).put("end", 1791338400L));
		// Both stores are queued and run later, so the wait below is needed before reading.
		schedule().getRescheduleManager().queueStoreResource(changed, null);
		UserCalendar unsubscribed = new UserCalendar(new JSONObject().put("id", 2).put("type", 0).put("name", "Personal").put("is_subscribed", false));
		schedule().getRescheduleManager().queueStoreResource(unsubscribed, null);
		host.waitMs(1000);

		List<RescheduleEntry> entries = db(() -> dao().getEntries(1));
		// Event 2 keeps its key and so replaces its own row. Calendar 2, now unsubscribed, loses
		// its "1:2" row.
		assertEquals("[1:1, 1:12, 2:1, 2:2, 3:1, 3:2, 3:3]", kinds(entries));
		assertEquals("Midterm moved", schedule().getScheduleSnapshot().findEvent(2).title);
		assertNull(schedule().getScheduleSnapshot().findCalendar(2));

		// a new download replaces user 1's entries only
		schedule().startFullSync();
		// startFullSync runs in the background, and the wait lets it write the new download.
		host.waitMs(1500);
		// The fresh download brings calendar 2 back and restores the original title of event 2.
		assertEquals("[1:1, 1:12, 1:2, 2:1, 2:2, 3:1, 3:2, 3:3]", kinds(db(() -> dao().getEntries(1))));
		assertEquals("Midterm CS101", schedule().getScheduleSnapshot().findEvent(2).title);
		assertEquals("[3:500]", kinds(db(() -> dao().getEntries(99))));
		db(() -> {
			// The extra user's row is deleted, so nothing outside user 1's download is left in the
			// database.
			dao().deleteByUser(99);
			return null;
		});
	}

	/** Unchecking a calendar (the timetable's drawer) hides its events and keeps the rest of the schedule. */
	@Test
	public void anUncheckedCalendarHidesOnlyItsEvents() throws Exception {
		// Calendar ids are kept as strings in the settings. invalidateCache makes the next
		// snapshot rebuild with the new unchecked set.
		host.activity().getController().getSettingsManager().addUncheckedCalendarId("2");
		schedule().invalidateCache();
		host.waitMs(1000);
		ScheduleSnapshot s = schedule().getScheduleSnapshot();
		// Event 1 belongs to calendar 2 and disappears. Event 2 is on calendar 1 (see the first
		// test) and stays, and courses are not filtered at all.
		assertNull(s.findEvent(1));
		assertNotNull(s.findEvent(2));
		assertEquals(2, s.getCourses().size());
		assertTrue(s.getUncheckedIds().contains("2"));

		// Removing the id again restores the setting, and the rebuilt snapshot shows event 1
		// again.
		host.activity().getController().getSettingsManager().removeUncheckedCalendarId("2");
		schedule().invalidateCache();
		host.waitMs(1000);
		assertNotNull(schedule().getScheduleSnapshot().findEvent(1));
	}
}
