/*
 * Queries and changes rows of the calendar events table through CalendarEvent, and rows of
 * CalendarEntry. Event lookups build a SQL selection, run CalendarEvent.queryEvents and convert
 * every row, closing the cursor in a finally block. getEventsInRange adds an in-memory EventFilter
 * pass after its time selection. Entry lookups read every CalendarEntry row and keep those whose
 * type does or does not equal TYPE_MARKER. findOrInsertEntry searches the markers before inserting
 * a new one.
 */
package app.calendar;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CalendarEvents {
    public static List<CalendarEvent> getEventsByPackage(Context context, String packageName, long calendarId) {
        // String.valueOf turns a null package into the text "null" before sqlEscapeString quotes
        // it; calendarId is a number wrapped in quotes directly.
        final String filter = CalendarEvent.EventColumns.customPackageColumn + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(packageName)) + " AND "
                + CalendarEvent.EventColumns.calendarIdColumn + " = \'" + calendarId + '\'';
        return queryEvents(context, filter);
    }

    private static List<CalendarEvent> queryEvents(Context context, String filter) {
        List<CalendarEvent> result = new ArrayList<>();
        Cursor cursor = CalendarEvent.queryEvents(context,filter);
        // A null cursor from the provider gives an empty list.
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                CalendarEvent event = CalendarEvent.fromCursor(cursor);
                result.add(event);
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static List<CalendarEntry> getEntriesByFlag(Context context, boolean isMarker) {
        List<CalendarEntry> result = new ArrayList<>();
        Cursor cursor = CalendarEntry.queryAll(context);
        if (cursor == null) {
            return result;
        }
        try {
            while (cursor.moveToNext()) {
                CalendarEntry entry = CalendarEntry.fromCursor(cursor);
                boolean currentMarker = CalendarEntry.TYPE_MARKER.equals(entry.type);
                // Keeps entries whose marker state equals isMarker; a null type counts as not a
                // marker because equals is called on the constant.
                if ((isMarker && currentMarker) || (!isMarker && !currentMarker)) {
                    result.add(entry);
                }
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static void deleteEntry(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(CalendarEntry.contentUri(), id);
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
    }

    public static void updateEntryFlag(@NonNull Context context, long id, int flag) {
        Uri uri = ContentUris.withAppendedId(CalendarEntry.contentUri(), id);
        ContentValues values = new ContentValues();
        values.put(CalendarEntry.stateColumnName(), flag);
        context.getContentResolver().update(uri, values, null, null);
    }

    public static void deleteByPackageAndUri(Context context, String packageName, String uri) {
        final String filter = CalendarEvent.EventColumns.customPackageColumn + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(packageName)) + " and "
                + CalendarEvent.EventColumns.customUriColumn + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(uri));
        List<CalendarEvent> list = queryEvents(context, filter);
        // Only the first matching event is deleted; any further matches remain.
        if (list != null && list.size() > 0) {
            deleteEventById(context, list.get(0).eventId);
        }
    }

    public static void deleteEventById(Context context, long id) {
        Uri uri = ContentUris.withAppendedId(CalendarEvent.getEventsUri(), id);
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
    }

    @Nullable
    public static CalendarEntry findOrInsertEntry(@NonNull Context context, @NonNull String packageName, @NonNull String key, @NonNull String data, int state) {
        // Linear scan of every marker entry. A hit needs a label equal to packageName and the same
        // key, and the existing entry is returned with its data and state unchanged.
        List<CalendarEntry> entries = getEntriesByFlag(context, true);
        for (CalendarEntry result : entries) {
            if (packageName.equals(result.label) && key.equals(result.key)) {
                return result;
            }
        }
        return insertEntry(context, packageName, key, data, state);
    }

    @Nullable
    private static CalendarEntry insertEntry(@NonNull Context context, @NonNull String packageName, @NonNull String key, @NonNull String data, int state) {
        Uri uri = CalendarEntry.contentUri();
        ContentValues values = new ContentValues();
        values.put(CalendarEntry.packageColumnName(), packageName);
        values.put(CalendarEntry.typeColumnName(), CalendarEntry.TYPE_MARKER);
        values.put(CalendarEntry.keyColumnName(), key);
        values.put(CalendarEntry.dataColumnName(), data);
        values.put(CalendarEntry.stateColumnName(), state);
        values.put(CalendarEntry.kindColumnName(), CalendarEntry.KIND_VALUE);
        values.put(CalendarEntry.syncColumnName(), 1);
        values.put(CalendarEntry.visibleColumnName(), 1);
        // The package and type are also sent as query parameters, together with the caller
        // parameter set to "true".
        uri = uri.buildUpon()
                .appendQueryParameter(CalendarEntry.callerParamName(), "true")
                .appendQueryParameter(CalendarEntry.packageColumnName(), packageName)
                .appendQueryParameter(CalendarEntry.typeColumnName(), CalendarEntry.TYPE_MARKER)
                .build();
        uri = context.getContentResolver().insert(uri, values);
        // The row is read back through the URI returned by insert, so the result holds the fields
        // the provider filled in, such as its id.
        Cursor cursor = CalendarEntry.queryByUri(context, uri);
        cursor.moveToNext();
        CalendarEntry result = CalendarEntry.fromCursor(cursor);
        cursor.close();
        return result;
    }

    @NonNull
    public static ArrayList<CalendarEvent> getEventsInRange(@NonNull Context context, @NonNull EventFilter filter) {
        ArrayList<CalendarEvent> results = new ArrayList<>();
        // Three overlap cases with strict bounds, joined by OR, which SQL binds looser than AND.
        // For range 100..200, an event 50..250 matches t1, 150..300 matches t2 and 50..150 matches
        // t3. An event from exactly 100 to exactly 200 matches none. Column names here are literal
        // strings, not EventColumns.
        final String t1 = "dtstart < " + filter.rangeStart + " and dtend > " + filter.rangeEnd;
        final String t2 = "dtstart > " + filter.rangeStart + " and dtstart < " + filter.rangeEnd;
        final String t3 = "dtend > " + filter.rangeStart + " and dtend < " + filter.rangeEnd;

        final String where = t1 + " or " + t2 + " or " + t3;

        List<CalendarEvent> events = queryEvents(context, where);

        for (CalendarEvent e : events) {
            // Database matches are narrowed in memory by the filter.
            if (filter.matches(e)) {
                results.add(e);
            }
        }
        return results;
    }

    public static final class EventFilter {
        private final long rangeStart;
        private final long rangeEnd;
        @Nullable
        private       String          packageName  = null;
        /**
         * Starts empty, so matches rejects every event until withEventIds supplies ids.
         */
        @Nullable
        private       Set<Long>       eventIds     = new TreeSet<>();
        @Nullable
        private       Set<String>     excludedKeys = new TreeSet<>();
        @NonNull
        private       String          keyPrefix    = "";


        public EventFilter(long rangeStart, long rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        /**
         * Rejects null events, any event with a non-empty rrule, events whose calendarId is not in
         * eventIds, and events whose customPackage equals packageName. It also rejects events
         * whose keyPrefix plus calendarId is in excludedKeys: prefix "cal_" and calendarId 3 give
         * key "cal_3".
         */
        private boolean matches(@Nullable CalendarEvent event) {
            if (event == null) {
                return false;
            } else if (!GeneralUtils.isEmpty(event.rrule)) {
                return false;
            } else if (eventIds == null || !eventIds.contains(event.calendarId)) {
                return false;
            } else if (packageName != null && packageName.equals(event.customPackage)) {
                return false;
            } else if (excludedKeys != null && excludedKeys.contains(keyPrefix + event.calendarId)) {
                return false;
            }
            return true;
        }

        /**
         * Each with method changes this filter and returns it for chaining; sets are stored by
         * reference, so later changes to them affect matching.
         */
        public EventFilter withPackageName(@Nullable String packageName) {
            this.packageName = packageName;
            return this;
        }

        public EventFilter withExcludedKeys(@NonNull Set<String> excludedKeys) {
            this.excludedKeys = excludedKeys;
            return this;
        }

        public EventFilter withKeyPrefix(@NonNull String keyPrefix) {
            this.keyPrefix = keyPrefix;
            return this;
        }

        public EventFilter withEventIds(@NonNull Set<Long> eventIds) {
            this.eventIds = eventIds;
            return this;
        }
    }
}
