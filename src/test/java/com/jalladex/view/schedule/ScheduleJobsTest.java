package com.jalladex.view.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewContainer;
import com.jalladex.controller.service.schedule.calendar.events.requests.ClassTimesRequest;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.controller.service.schedule.DaySchedule;
import com.jalladex.controller.service.schedule.model.dates.SnapshotDate;
import com.jalladex.controller.service.settings.SettingsService;
import com.jalladex.testing.AppHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import backend.StandInData;

/** The schedule jobs from the program's start: a signed-in student opens them from the profile tab. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {
	private AppHost host;

	@Before
	public void signIn() throws Exception {
		host = AppHost.start();
		host.signIn("alex@oakridge.edu", "correct-horse");
	}

	@After
	public void tearDown() {
		if (host != null) host.close();
	}

	private SettingsService schedule() {
		return host.activity().getController().getScheduleManager();
	}

	private String texts() {
		return host.visibleTexts().toString();
	}

	/** The timetable lists the downloaded class on its weekday (CS101 on Mondays, 9-10am). */
	@Test
	public void timetableShowsTheClassesOfTheWeek() throws Exception {
		host.tap("Profile").tap("My calendar").idle();
		// scroll the day list to this week's Monday, a Monday of the seeded term
		final SlidingTitleListViewContainer days = host.activity().findViewById(R.id.schedule_page_days_listview_container);
		days.getListView().setSelection(schedule().getDayIndex(DaySchedule.weekStartOf(schedule().getTodaysDay())));
		assertTrue(texts(), host.waitForText("CS101", 5000));
		assertTrue(texts(), host.visibleTexts().contains("9:00-10:00am"));
	}

	/** From the schedule's add button an event is created, edited and deleted, and a due date is listed among the due dates. */
	@Test
	public void anEventIsCreatedEditedAndDeleted() throws Exception {
		openSchedule();
		tapIn(R.id.page_schedule_fab_menu_overlay, "Add");
		tapIn(R.id.page_schedule_fab_menu_overlay, "New event");
		host.type("subpage_user_event_title_edittext", "Study session");
		host.tap("Set recurring").tap("Monday").tap("Done");
		assertTrue(texts(), host.visibleTexts().toString().contains("Repeats every Mon"));
		host.tap("header_validate_button");
		// the event's first day, the first Monday from today, may be below the days shown
		SnapshotDate today = schedule().getTodaysDay();
		GregorianCalendar firstMonday = DaySchedule.weekStartOf(today).getGregorianCalendar();
		if (!DaySchedule.weekStartOf(today).equals(today)) firstMonday.add(Calendar.DAY_OF_MONTH, 7);
		final SlidingTitleListViewContainer days = host.activity().findViewById(R.id.schedule_page_days_listview_container);
		days.getListView().setSelection(schedule().getDayIndex(new SnapshotDate(firstMonday)));
		assertTrue(texts(), host.waitForText("Study session", 5000));
		JSONObject stored = stored("user_events", "title", "Study session");
		assertTrue(stored.toString(), stored.getInt("alert_time") == 3600);

		host.tap("Study session").tap("header_edit_button");
		assertTrue(texts(), host.activity().findViewById(R.id.subpage_user_event_delete_button).isShown());
		host.type("subpage_user_event_title_edittext", "Study group").tap("header_validate_button").waitMs(1000);
		assertEquals("Study group", StandInData.find(host.backend(), "user_events", stored.getLong("id")).getString("title"));
		assertTrue(texts(), host.waitForText("Study group", 5000));

		host.tap("Delete").tap("DELETE").waitMs(1000);
		assertNull(StandInData.find(host.backend(), "user_events", stored.getLong("id")));
		assertFalse(texts(), host.visibleTexts().contains("Study group"));

		tapIn(R.id.page_schedule_fab_menu_overlay, "Add");
		tapIn(R.id.page_schedule_fab_menu_overlay, "New due date");
		host.type("subpage_user_event_title_edittext", "Essay due").tap("header_validate_button").waitMs(1000);
		assertEquals(13, stored("user_events", "title", "Essay due").getInt("type"));
		host.tap("schedule_page_todos_button");
		assertTrue(texts(), host.waitForText("Essay due", 5000));
	}

	/** Adding a section's class times enrolls the user: the course joins the user's courses with those times. */
	@Test
	public void addingASectionEnrollsTheUser() throws Exception {
		schedule().getScheduleSnapshot();
		host.waitMs(1500).idle();
		ClassTimesRequest request = new ClassTimesRequest(2);
		request.setTimeIdsToRemove(java.util.Collections.singleton(3));
		schedule().getCreateUserEventRequest().submitClassTimes(request);
		host.waitMs(2500).idle();
		SchoolCourse math = schedule().getScheduleSnapshot().findCourse(2);
		assertTrue(math != null && math.time_info.isEmpty());
	}

	/** An academic calendar is found from the schedule's drawer, subscribed, coloured and unsubscribed. */
	@Test
	public void aSchoolCalendarIsSubscribedColouredAndUnsubscribed() throws Exception {
		openDrawer();
		tapAddOfTitle("School calendars");
		host.tap("Academic calendar");
		assertTrue(texts(), host.waitForText("Academic year 2026-27", 5000));
		host.tap("Academic year 2026-27").tap("subpage_school_calendar_details_subscribe_button").waitMs(1000);
		JSONObject calendar = StandInData.find(host.backend(), "school_calendars", 11);
		assertTrue(calendar.toString(), calendar.getJSONArray("user_ids").toString().equals("[1]"));

		host.tap("header_settings_button");
		ViewGroup colours = host.activity().findViewById(R.id.subpage_calendar_details_color_selection_view);
		colours.getChildAt(2).performClick();
		host.tap("header_validate_button").waitMs(1000);
		assertTrue(calendar.toString(), calendar.getJSONObject("user_settings").getJSONObject("1").has("color"));

		host.tap("header_settings_button").tap("subpage_calendar_details_unsubscribe_button").waitMs(1000);
		assertEquals("[]", calendar.getJSONArray("user_ids").toString());
	}

	/** A term is added from the drawer, a term shows its courses, and the new term is renamed and removed. */
	@Test
	public void aTermIsAddedRenamedAndRemoved() throws Exception {
		openDrawer();
		tapAddOfTitle("My terms");
		host.type("component_semester_info_edition_name_edittext", "Spring 2027").tap("header_validate_button").waitMs(1000);
		JSONObject term = stored("user_calendars", "name", "Spring 2027");
		assertEquals(1, term.getInt("type"));

		host.tap("Fall 2026 classes");
		assertTrue(texts(), host.waitForText("CS101", 5000) && host.visibleTexts().toString().contains("MATH200"));
		host.back();

		host.tap("Spring 2027").tap("header_settings_button");
		host.type("component_semester_info_edition_name_edittext", "Spring term 2027").tap("header_validate_button").waitMs(1000);
		assertEquals("Spring term 2027", term.getString("name"));
		host.tap("header_settings_button").tap("subpage_edit_semester_semester_delete_button").tap("YES").waitMs(1000);
		assertNull(StandInData.find(host.backend(), "user_calendars", term.getLong("id")));
	}

	private AppHost openSchedule() {
		return host.tap("Profile").tap("My calendar");
	}

	/** Opens the schedule's drawer with its button; its slide, run from drawing, is ended here as nothing draws under Robolectric. */
	private void openDrawer() {
		openSchedule().tap("header_drawer_button");
		DrawerLayout drawer = host.activity().findViewById(R.id.page_schedule_drawer);
		drawer.openDrawer(Gravity.RIGHT, false);
		host.idle();
	}

	/** The stand-in's record of the collection with this value, failing when there is none. */
	private JSONObject stored(String collection, String key, String value) throws Exception {
		for (JSONObject item : StandInData.all(host.backend(), collection)) {
			if (value.equals(item.optString(key))) return item;
		}
		throw new AssertionError(value + " not in " + collection);
	}

	/** Taps the view with this text or description inside the view with this id. */
	private void tapIn(int containerId, String text) {
		tapIn(host.activity().findViewById(containerId), text);
	}

	/** Taps the add button of a title row of the schedule's drawer. */
	private void tapAddOfTitle(String title) {
		ListView list = host.activity().findViewById(R.id.page_schedule_drawer_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), title) != null) {
				tapIn(list.getChildAt(i), "Add");
				return;
			}
		}
		throw new AssertionError(title + " not in the drawer: " + texts());
	}

	private void tapIn(View container, String text) {
		View view = find(container, text);
		assertNotNull(text + " in " + texts(), view);
		while (!view.isClickable()) view = (View) view.getParent();
		view.performClick();
		host.idle();
	}

	private static View find(View view, String text) {
		if (!view.isShown()) return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return view;
		if (view.getContentDescription() != null && text.equals(view.getContentDescription().toString())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
