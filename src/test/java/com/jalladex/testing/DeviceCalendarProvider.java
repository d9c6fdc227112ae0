package com.jalladex.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the device: the calendar provider (authority com.android.calendar) that a phone's
 * calendar app serves and Robolectric does not have. Tests only. It keeps the Calendars and Events
 * tables in an in-memory SQLite database with the CalendarContract column names, answers
 * query/insert/update/delete on content://com.android.calendar/calendars and /events (with or
 * without a row id appended), and, as the device does, deletes a calendar's events with it.
 */
public final class DeviceCalendarProvider extends ContentProvider {

	private static final String CALENDARS = "calendars";
	private static final String EVENTS = "events";

	private SQLiteDatabase db;

	/** Registers a new, empty provider for com.android.calendar and returns it. */
	public static DeviceCalendarProvider install() {
		// Registered under CalendarContract.AUTHORITY so the app's resolver calls reach it; every
		// call builds a fresh provider with its own database.
		return Robolectric.buildContentProvider(DeviceCalendarProvider.class).create(CalendarContract.AUTHORITY).get();
	}

	@Override
	public boolean onCreate() {
		// A null path opens an in-memory database that lives as long as this provider, so nothing
		// carries over between tests.
		db = SQLiteDatabase.create(null);
		// Columns use the CalendarContract names so the app's projections and ContentValues keys
		// match; an unknown key makes insert fail and query throw.
		db.execSQL("CREATE TABLE " + CALENDARS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, name TEXT,"
				+ " calendar_displayName TEXT, calendar_color INTEGER, calendar_access_level INTEGER, sync_events INTEGER, visible INTEGER)");
		db.execSQL("CREATE TABLE " + EVENTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT,"
				+ " eventLocation TEXT, eventColor INTEGER, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER, rrule TEXT,"
				+ " duration TEXT, lastDate INTEGER, customAppPackage TEXT, customAppUri TEXT)");
		return true;
	}

	/** The table a URI names: its first path segment. */
	private static String table(Uri uri) {
		// "calendars/3" gives "calendars" and "events" gives "events"; a URI with no path throws
		// before the check.
		String table = uri.getPathSegments().get(0);
		if (!CALENDARS.equals(table) && !EVENTS.equals(table)) {
			throw new IllegalArgumentException("Unknown calendar URI " + uri);
		}
		return table;
	}

	/** The selection, narrowed to the row whose id the URI appends. */
	private static String where(Uri uri, String selection) {
		// For events/7 and "title = ?" this gives "(title = ?) AND _id = 7"; the parentheses keep
		// an OR in the selection from escaping the id filter.
		if (uri.getPathSegments().size() < 2) {
			return selection;
		}
		String byId = "_id = " + ContentUris.parseId(uri);
		return selection == null ? byId : "(" + selection + ") AND " + byId;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		// A failed insert returns -1, which maps to null as resolver callers expect; query
		// parameters are dropped so the result is the path plus the new id.
		return id < 0 ? null : ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, where(uri, selection), selectionArgs);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (CALENDARS.equals(table)) {
			// The calendar ids are read with the same narrowing as the delete below, and their
			// events go first, since that delete removes the rows holding the ids.
			try (Cursor deleted = db.query(CALENDARS, new String[] {"_id"}, where(uri, selection), selectionArgs, null, null, null)) {
				while (deleted.moveToNext()) {
					db.delete(EVENTS, "calendar_id = ?", new String[] {Long.toString(deleted.getLong(0))});
				}
			}
		}
		return db.delete(table, where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	// ---- what the user keeps in the device's calendar app ----

	/** A calendar of one of the device's accounts (not a local one the app made); returns its id. */
	public synchronized long addAccountCalendar(String displayName, String accountName, String accountType) {
		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("account_type", accountType);
		values.put("name", displayName);
		values.put("calendar_displayName", displayName);
		values.put("visible", 1);
		return db.insert(CALENDARS, null, values);
	}

	/** A single (not recurring) event in that calendar, times in epoch milliseconds. */
	public synchronized long addEvent(long calendarId, String title, long start, long end) {
		ContentValues values = new ContentValues();
		values.put("calendar_id", calendarId);
		values.put("title", title);
		values.put("dtstart", start);
		values.put("dtend", end);
		// allDay 0 with no rrule or duration makes a single timed event.
		values.put("allDay", 0);
		return db.insert(EVENTS, null, values);
	}

	// ---- what the device's calendar app would show ----

	/** Display names of the calendars on the device, in the order they were added. */
	public synchronized List<String> calendarNames() {
		List<String> names = new ArrayList<>();
		// AUTOINCREMENT ids grow with each insert, so ordering by _id gives the insertion order.
		try (Cursor c = db.query(CALENDARS, new String[] {"calendar_displayName"}, null, null, null, null, "_id")) {
			while (c.moveToNext()) names.add(c.getString(0));
		}
		return names;
	}

	/** Titles of the events in the calendar with that display name, sorted. */
	public synchronized List<String> eventTitles(String calendarName) {
		List<String> titles = new ArrayList<>();
		try (Cursor c = db.rawQuery("SELECT e.title FROM " + EVENTS + " e JOIN " + CALENDARS + " c ON e.calendar_id = c._id"
				+ " WHERE c.calendar_displayName = ? ORDER BY e.title", new String[] {calendarName})) {
			while (c.moveToNext()) titles.add(c.getString(0));
		}
		return titles;
	}

	/** One column of the event with that custom app URI in the calendar with that display name, null when there is none. */
	public synchronized String eventValue(String calendarName, String customUri, String column) {
		try (Cursor c = db.rawQuery("SELECT e." + column + " FROM " + EVENTS + " e JOIN " + CALENDARS + " c ON e.calendar_id = c._id"
				+ " WHERE c.calendar_displayName = ? AND e.customAppUri = ?", new String[] {calendarName, customUri})) {
			// Only the first match is returned; getString also turns numeric columns such as
			// dtstart into text.
			return c.moveToNext() ? c.getString(0) : null;
		}
	}
}
