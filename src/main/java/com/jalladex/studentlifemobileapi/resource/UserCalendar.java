package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A calendar of the user (terms, school calendars, subscriptions); dates are epoch seconds, -1 when open.
 */
public class UserCalendar extends AbstractResource {

	public int id;
	public int local_id;
	@Nullable
	public String name;
	@Nullable
	public String description;
	@Nullable
	public String color;
	public int type;
	public long active_from; // -1 when absent
	public long active_until; // -1 when absent
	public long last_content_edit_time;
	public boolean is_subscribed;
	public boolean has_user_event_attendance_log;

	public UserCalendar(JSONObject obj) throws JSONException {
		super(obj);
		// id must be read before local_id, which falls back to this id.
		id = optInt(obj, "id", 0);
		// the app keeps no copy under ids of its own: the local id is the server id unless one is given
		local_id = optInt(obj, "local_id", id);
		name = optString(obj, "name");
		description = optString(obj, "description");
		color = optString(obj, "color");
		type = optInt(obj, "type", 0);
		// Absent bounds become -1, the open marker the millis getters test; a value of 0 is a real
		// epoch time.
		active_from = optLong(obj, "active_from", -1L);
		active_until = optLong(obj, "active_until", -1L);
		last_content_edit_time = optLong(obj, "last_content_edit_time", 0);
		is_subscribed = optBool(obj, "is_subscribed", false);
		has_user_event_attendance_log = optBool(obj, "has_user_event_attendance_log", false);
	}

	/** Earlier start first; no start (-1) sorts first. */
	public static final Comparator<UserCalendar> ASCENDING_START_COMPARATOR = new Comparator<UserCalendar>() {
		@Override
		public int compare(UserCalendar a, UserCalendar b) {
			// -1 maps to Long.MIN_VALUE, so open starts sort before every dated one, and two open
			// starts compare equal.
			return Long.compare(a.getActiveFromValueMillis(), b.getActiveFromValueMillis());
		}
	};

	/** Name order, ignoring case. */
	public static final Comparator<UserCalendar> NAME_COMPARATOR = new Comparator<UserCalendar>() {
		@Override
		public int compare(UserCalendar a, UserCalendar b) {
			// A null name compares as "", so unnamed calendars sort first.
			String na = a.name == null ? "" : a.name;
			String nb = b.name == null ? "" : b.name;
			return na.compareToIgnoreCase(nb);
		}
	};

	/** Term calendars: 1 made by the user, 10 given by the school. */
	public static boolean isCoursesCalendar(int type) {
		return type == 1 || type == 10;
	}

	/** A school term (type 10) can't be renamed, re-dated or removed. */
	public static boolean isReadOnlyCalendar(@NonNull UserCalendar calendar) {
		// Type 10 is also content-read-only and an integration calendar.
		return calendar.type == 10;
	}

	/** Events of school calendars (5 academic, 6 orientation, 10 school term) can't be edited. */
	public static boolean isReadOnlyCalendarContent(@NonNull UserCalendar calendar) {
		return calendar.type == 5 || calendar.type == 6 || calendar.type == 10;
	}

	/** active_from in milliseconds; no start (-1) gives Long.MIN_VALUE. */
	public long getActiveFromValueMillis() {
		// Example: 1000 seconds gives 1000000 ms.
		return active_from == -1 ? Long.MIN_VALUE : active_from * 1000L;
	}

	/** active_until in milliseconds; no end (-1) gives Long.MAX_VALUE. */
	public long getActiveUntilValueMillis() {
		return active_until == -1 ? Long.MAX_VALUE : active_until * 1000L;
	}

	/** True when now falls in [active_from, active_until); a missing bound is open. */
	public boolean isOnGoing() {
		long now = System.currentTimeMillis();
		// Half-open: with active_until 200 (200000 ms), a now of exactly 200000 is no longer
		// ongoing. With both bounds -1 it is always true.
		return now >= getActiveFromValueMillis() && now < getActiveUntilValueMillis();
	}

	/** Type 10 terms come from the school's integration (synced courses). */
	public static boolean isIntegrationCalendar(int type) {
		return type == 10;
	}

	/** A calendar made in the app (term editor); dates in epoch seconds. */
	public UserCalendar(int id, int type, long activeFrom, long activeUntil, @Nullable String name, @Nullable String description, @Nullable String color) {
		// Only the given fields are set; local_id, last_content_edit_time and the flags keep Java
		// defaults (0, false).
		super();
		this.id = id;
		this.type = type;
		this.active_from = activeFrom;
		this.active_until = activeUntil;
		this.name = name;
		this.description = description;
		this.color = color;
	}

}
