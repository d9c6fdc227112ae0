package com.jalladex.controller.service.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dub.app.ou.R;
import com.jalladex.controller.service.schedule.events.api.requests.CreateEventRequest;
import com.jalladex.controller.service.schedule.events.api.requests.UpdateUserEventRequest;
import com.jalladex.controller.service.settings.SettingsService;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.testing.AppHost;
import com.jalladex.testing.DeviceCalendarProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import backend.StandInData;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

/**
 * The schedule's link to the device calendar: a signed-in student with the calendar permission
 * turns the link on from the timetable's drawer, and LocalCalendarSync writes the schedule into the
 * device's calendar provider (the stand-in DeviceCalendarProvider).
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCalendarSyncTest {
	private AppHost host;
	private DeviceCalendarProvider device;

	@Before
	public void signIn() throws Exception {
		host = AppHost.start();
		device = host.deviceCalendar();
		host.signIn("alex@oakridge.edu", "correct-horse");
	}

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private SettingsService schedule() {
		return host.activity().getController().getScheduleManager();
	}

	/** Waits (running the app) up to 10 s until the condition holds. */
	private boolean until(BooleanSupplier condition) {
		// At most 50 × 200 ms; the condition is checked once more after the last wait, so turning
		// true at the very end still passes.
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) host.waitMs(200);
		return condition.getAsBoolean();
	}

	/** The timetable with its drawer open. */
	private void openTimetableDrawer() {
		host.tap("Profile").tap("My calendar").tap("header_drawer_button");
		// the drawer slides in on the display's frames, which Robolectric does not draw: step them here
		DrawerLayout drawer = host.activity().findViewById(R.id.page_schedule_drawer);
		// At most 100 frames of 16 ms; computeScroll moves the drawer one step per frame.
		for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.RIGHT); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
		// Runs whatever the opened drawer posted.
		host.idle();
	}

	/** From the timetable's drawer: the link page, its switch turned on. */
	private void openLinkPageAndTurnOn() {
		openTimetableDrawer();
		host.tap("Link app calendars to system");
		// Turning the switch on lists the app's calendars to choose from.
		host.tap("subpage_tree_root_settings_onoffsettingsview");
		// Waits up to 3 s for the term's calendar; "My events" must show as well.
		assertTrue(host.visibleTexts().toString(), host.waitForText("Fall 2026 classes", 3000) && host.visibleTexts().contains("My events"));
	}

	@Test
	public void linkedCalendarsFollowTheScheduleAndGoWhenTurnedOff() throws Exception {
		openLinkPageAndTurnOn();
		// Tapping both rows picks them to be written to the device.
		host.tap("Fall 2026 classes").tap("My events");

		// the term's classes (one event a weekly time) and its exam; "My events" holds the events of no calendar (none yet)
		assertTrue(device.calendarNames().toString(), until(() -> device.eventTitles("Fall 2026 classes").size() == 4 && device.calendarNames().contains("My events")));
		// CS101 appears twice because it has two weekly times.
		assertEquals(Arrays.asList("CS101", "CS101", "MATH200", "Midterm CS101"), device.eventTitles("Fall 2026 classes"));
		// CS101's Monday time: from the first Monday of the seeded term at 9:00, weekly until the term's end
		JSONObject term = StandInData.find(host.backend(), "user_calendars", 1);
		// active_from is in seconds; the day is moved forward to Monday and the hour set to 9,
		// leaving minutes and seconds as they were.
		GregorianCalendar firstMonday = new GregorianCalendar();
		firstMonday.setTimeInMillis(term.getLong("active_from") * 1000L);
		while (firstMonday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) firstMonday.add(Calendar.DAY_OF_MONTH, 1);
		firstMonday.set(Calendar.HOUR_OF_DAY, 9);
		// The device stores dtstart as milliseconds text; the class time is keyed
		// "CourseTime-1/1".
		assertEquals(Long.toString(firstMonday.getTimeInMillis()), device.eventValue("Fall 2026 classes", "CourseTime-1/1", "dtstart"));
		String rrule = device.eventValue("Fall 2026 classes", "CourseTime-1/1", "rrule");
		// UNTIL is the term's last day as yyyyMMdd in the device time zone; the middle of the rule
		// is not checked.
		assertTrue(rrule, rrule.startsWith("FREQ=WEEKLY;UNTIL=" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(term.getLong("active_until") * 1000L)) + ";") && rrule.endsWith(";WKST=SU;BYDAY=MO"));
		// An hour in seconds, matching the 9:00 to 10:00 class.
		assertEquals("P3600S", device.eventValue("Fall 2026 classes", "CourseTime-1/1", "duration"));

		// a new event, then its change and its removal, each carried over by the next sync
		GregorianCalendar start = new GregorianCalendar(2026, 11, 15, 14, 0);
		// An array so the callback lambda can hand the created event back.
		final UserEvent[] created = {null};
		// Calendar id 0, so the event belongs to no calendar and goes to "My events"; it lasts one
		// hour.
		schedule().getUserEventsManager().createUserEvent(new CreateEventRequest(0, "Study session", start.getTimeInMillis(), start.getTimeInMillis() + 3600000L)
				.setCallback(event -> created[0] = event));
		assertTrue(until(() -> device.eventTitles("My events").equals(Collections.singletonList("Study session"))));
		// Created events are keyed "UserEvent-" plus their id.
		assertEquals(Long.toString(start.getTimeInMillis()), device.eventValue("My events", "UserEvent-" + created[0].id, "dtstart"));

		schedule().getUserEventsManager().updateUserEvent(new UpdateUserEventRequest(created[0].id).setTitle("Study group"));
		assertTrue(device.eventTitles("My events").toString(), until(() -> device.eventTitles("My events").equals(Collections.singletonList("Study group"))));

		schedule().getUserEventsManager().deleteUserEvent(created[0].id, null);
		assertTrue(device.eventTitles("My events").toString(), until(() -> device.eventTitles("My events").isEmpty()));
		// The class calendar is untouched by the changes to "My events".
		assertEquals(4, device.eventTitles("Fall 2026 classes").size());

		// turning the link off removes the app's calendars and their events from the device
		host.tap("subpage_tree_root_settings_onoffsettingsview");
		assertTrue(device.calendarNames().toString(), until(() -> device.calendarNames().isEmpty()));
		// Turning the link off also empties the stored destination ids.
		assertTrue(host.activity().getController().getSettingsManager().getDestinationSystemCalendarIds().isEmpty());
	}

	/** A linked calendar that leaves the schedule (here unsubscribed) leaves the device; the other linked ones stay. */
	@Test
	public void aLinkedCalendarThatLeavesTheScheduleIsRemovedFromTheDevice() throws Exception {
		openLinkPageAndTurnOn();
		host.tap("Fall 2026 classes").tap("My events");
		assertTrue(device.calendarNames().toString(), until(() -> device.calendarNames().size() == 2));

		// Calendar 1 is the term's calendar, "Fall 2026 classes".
		schedule().applyUserCalendarUnSubscribe(1);
		assertTrue(device.calendarNames().toString(), until(() -> device.calendarNames().equals(Collections.singletonList("My events"))));
		// Only "My events" stays selected, stored as "MY_EVENTS".
		assertEquals(Collections.singleton("MY_EVENTS"), host.activity().getController().getSettingsManager().getDestinationSystemCalendarIds());
	}

	/** The other way: a device calendar linked from the drawer shows its events in the timetable until it is unlinked. */
	@Test
	public void aLinkedDeviceCalendarShowsItsEventsInTheTimetable() throws Exception {
		// An account calendar on the device; the returned id is where the event goes.
		long work = device.addAccountCalendar("Work", "alex@example.com", "com.google");
		GregorianCalendar today = new GregorianCalendar();
		// Today at 15:00, for one hour.
		today.set(GregorianCalendar.HOUR_OF_DAY, 15);
		today.set(GregorianCalendar.MINUTE, 0);
		device.addEvent(work, "Dentist", today.getTimeInMillis(), today.getTimeInMillis() + 3600000L);

		openTimetableDrawer();
		// the "Add" of the drawer's last title, "Linked calendars": the device's calendars to choose from
		host.tap("Add");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Work", 3000));
		// Linking the calendar shows its event in the timetable within 5 s.
		host.tap("Work");
		assertTrue(host.visibleTexts().toString(), host.waitForText("Dentist", 5000));

		// tapping the linked calendar's row offers to unlink it
		host.tap("Work").tap("YES");
		host.waitMs(1000);
		assertTrue(host.visibleTexts().toString(), !host.visibleTexts().contains("Dentist") && !host.visibleTexts().contains("Work"));
		// Unlinking also empties the stored source ids.
		assertTrue(host.activity().getController().getSettingsManager().getSourceSystemCalendarIds().isEmpty());
	}

	/** Without the calendar permission the link page asks for it; refused, the page closes and nothing reaches the device. */
	@Test
	public void refusingTheCalendarPermissionClosesTheLinkPage() throws Exception {
		String[] calendar = {"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR"};
		// With both permissions denied, opening the link page must ask for them.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(calendar);
		openTimetableDrawer();
		host.tap("Link app calendars to system");
		ShadowActivity.PermissionsRequest asked = shadowOf(host.activity()).getLastRequestedPermission();
		assertEquals(Arrays.asList(calendar), Arrays.asList(asked.requestedPermissions));

		// The refusal is delivered by calling the result callback with the request's own code.
		host.activity().onRequestPermissionsResult(asked.requestCode, calendar, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		host.idle();
		android.view.View linkSwitch = host.activity().findViewById(R.id.subpage_tree_root_settings_onoffsettingsview);
		// The switch is gone or hidden and the drawer's "Due dates" shows again.
		assertTrue(host.visibleTexts().toString(), (linkSwitch == null || !linkSwitch.isShown()) && host.visibleTexts().contains("Due dates"));
		// a selection left from before is not written without the permission
		host.activity().getController().getSettingsManager().addDestinationSystemCalendarId("MY_EVENTS");
		schedule().startFullSync();
		host.waitMs(1500);
		// After 1.5 s the device still has no calendars.
		assertTrue(device.calendarNames().toString(), device.calendarNames().isEmpty());
	}
}
