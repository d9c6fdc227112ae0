/*
 * Maps rows of the Android calendar provider's events table to an immutable value object and back.
 * EventColumns resolves each column name, from CalendarContract on API 14 and up and from literal
 * strings below that, and projection lists the columns in one fixed order. The static index fields
 * number that same order from 0, so fromCursor can read by position. queryEvents runs the
 * projection with a caller-built selection, while insertEvent and updateEvent write through
 * toContentValues. Any change to projection must be mirrored in the index fields.
 */
package app.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;

import com.jalladex.utils.GeneralUtils;

public class CalendarEvent {

    public static class EventColumns {
        /**
         * These initializers call the outer class's private name methods once, when EventColumns
         * is first initialized, so the API check is not repeated per use.
         */
        public static final String calendarIdColumn     = calendarIdColumnName();
        public static final String titleColumn          = titleColumnName();
        public static final String descriptionColumn    = descriptionColumnName();
        public static final String locationColumn       = eventLocationColumnName();
        public static final String colorColumn          = eventColorColumnName();
        public static final String startColumn          = dtstartColumnName();
        public static final String endColumn            = dtendColumnName();
        public static final String timeZoneColumn       = timeZoneColumnName();
        public static final String allDayColumn         = allDayColumnName();
        public static final String rruleColumn          = rruleColumnName();
        public static final String durationColumn       = durationColumnName();
        public static final String lastDateColumn       = lastDateColumnName();
        public static final String customPackageColumn  = customPackageColumnName();
        public static final String customUriColumn      = customUriColumnName();

        /**
         * Position in this array is the contract with the index fields below: element 0 is _ID,
         * element 1 the calendar id, and so on through element 14 for the custom URI.
         */
        public static final String[] projection = {
                BaseColumns._ID,
                calendarIdColumn,
                titleColumn,
                descriptionColumn,
                locationColumn,
                colorColumn,
                startColumn,
                endColumn,
                timeZoneColumn,
                allDayColumn,
                rruleColumn,
                durationColumn,
                lastDateColumn,
                customPackageColumn,
                customUriColumn
        };
    }

    /**
     * Static fields initialize in textual order, so columnCounter is 0 first and each index field
     * takes the current value and increments it: idColumnIndex is 0, calendarIdColumnIndex 1, and
     * so on up to uriColumnIndex 14, leaving the counter at 15. Inserting or reordering a line
     * here shifts every later index.
     */
    private static int columnCounter               = 0;
    private static final int idColumnIndex          = columnCounter++;
    private static final int calendarIdColumnIndex  = columnCounter++;
    private static final int titleColumnIndex        = columnCounter++;
    private static final int descriptionColumnIndex  = columnCounter++;
    private static final int locationColumnIndex     = columnCounter++;
    private static final int colorColumnIndex        = columnCounter++;
    private static final int startColumnIndex        = columnCounter++;
    private static final int endColumnIndex          = columnCounter++;
    private static final int timeZoneColumnIndex    = columnCounter++;
    private static final int allDayColumnIndex       = columnCounter++;
    private static final int rruleColumnIndex        = columnCounter++;
    private static final int durationColumnIndex     = columnCounter++;
    private static final int lastDateColumnIndex     = columnCounter++;
    private static final int packageColumnIndex      = columnCounter++;
    private static final int uriColumnIndex          = columnCounter++;

    /**
     * Filled from the _ID column; toContentValues never writes it back.
     */
    public final long   eventId;
    public final long   calendarId;
    public final String title;
    public final String description;
    private final String location;
    /**
     * Kept as a long; toContentValues treats 0 as no colour.
     */
    private final long   color;
    public final long   startTime;
    public final long   endTime;
    private final String timeZone;
    public final long   allDay;
    public final String rrule;
    private final String duration;
    /**
     * Boxed so a caller can pass null, which toContentValues writes as a null last date;
     * fromCursor always supplies a value because it autoboxes cursor.getLong.
     */
    private final Long   lastDate;
    public final String customPackage;
    public final String customUri;

    public static Uri getEventsUri() {
        // CalendarContract exists from API 14; older systems are addressed with the literal
        // content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.CONTENT_URI;
        }

        return Uri.parse("content://com.android.calendar/events");
    }

    public static CalendarEvent fromCursor(Cursor cursor) {
        // Reads by position, so the cursor must have been produced with EventColumns.projection,
        // as queryEvents does; a cursor with other columns yields misassigned fields.
        long eventId = cursor.getLong(idColumnIndex);
        long calendarId = cursor.getLong(calendarIdColumnIndex);
        String title = cursor.getString(titleColumnIndex);
        String description = cursor.getString(descriptionColumnIndex);
        String location = cursor.getString(locationColumnIndex);
        long color = cursor.getLong(colorColumnIndex);
        long startTime = cursor.getLong(startColumnIndex);
        long endTime = cursor.getLong(endColumnIndex);
        String timeZone = cursor.getString(timeZoneColumnIndex);
        long allDay = cursor.getLong(allDayColumnIndex);
        String rrule = cursor.getString(rruleColumnIndex);
        String duration = cursor.getString(durationColumnIndex);
        Long lastDate = cursor.getLong(lastDateColumnIndex);
        String packageName = cursor.getString(packageColumnIndex);
        String uri = cursor.getString(uriColumnIndex);

        return new CalendarEvent(eventId, calendarId, title, description, location, color, startTime, endTime, timeZone, allDay, rrule, duration, lastDate, packageName, uri);
    }

    /**
     * Stores every argument as given; no argument is checked.
     */
    public CalendarEvent(long eventId, long calendarId, String title, String description, String location, long color, long startTime, long endTime, String timeZone, long allDay, String rrule, String duration, Long lastDate, String customPackage, String customUri) {
        this.eventId = eventId;
        this.calendarId = calendarId;
        this.title = title;
        this.description = description;
        this.location = location;
        this.color = color;
        this.startTime = startTime;
        this.endTime = endTime;
        this.timeZone = timeZone;
        this.allDay = allDay;
        this.rrule = rrule;
        this.duration = duration;
        this.lastDate = lastDate;
        this.customPackage = customPackage;
        this.customUri = customUri;
    }

    /**
     * The calendarId argument, not event.calendarId, is written, and eventId is never put, so the
     * provider assigns the new row's id. The URI returned by insert is not kept.
     */
    public static void insertEvent(Context context, @NonNull Long calendarId, CalendarEvent event) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = toContentValues(calendarId, event);
        contentResolver.insert(getEventsUri(), values);
    }

    public static Cursor queryEvents(Context context, String filter) {
        // The filter goes in as a raw selection with no arguments, so callers must escape any
        // values they embed; a null filter selects every row.
        return context.getContentResolver().query(getEventsUri(), EventColumns.projection, filter, null, null);
    }

    @NonNull
    private static ContentValues toContentValues(@NonNull Long calendarId, CalendarEvent event) {
        ContentValues values = new ContentValues();
        values.put(EventColumns.calendarIdColumn,    calendarId);
        values.put(EventColumns.titleColumn,         event.title);
        values.put(EventColumns.descriptionColumn,   event.description);
        values.put(EventColumns.locationColumn,      event.location);
        // A colour of 0 is written as null, so no event colour is stored; any other value is boxed
        // as a Long.
        values.put(EventColumns.colorColumn,         event.color == 0 ? null : event.color);
        values.put(EventColumns.startColumn,         event.startTime);
        // Only one of end time and duration carries a value. With an empty duration, the end time
        // is written and duration is nulled; with duration "PT1H", the end column is nulled and
        // "PT1H" is stored.
        if (GeneralUtils.isEmpty(event.duration)) {
            values.put(EventColumns.endColumn,       event.endTime);
        } else {
            // The String cast picks the put(String, String) overload; a bare null would match
            // several put overloads and not compile.
            values.put(EventColumns.endColumn,       (String)null);
        }
        values.put(EventColumns.timeZoneColumn,  event.timeZone);
        // allDay is passed through unchanged as a long.
        values.put(EventColumns.allDayColumn,     event.allDay);
        values.put(EventColumns.rruleColumn,     event.rrule);
        values.put(EventColumns.durationColumn, GeneralUtils.isEmpty(event.duration) ? null : event.duration);
        values.put(EventColumns.lastDateColumn, event.lastDate);
        values.put(EventColumns.customPackageColumn, event.customPackage);
        values.put(EventColumns.customUriColumn, event.customUri);
        return values;
    }

    public static void updateEvent(Context context, Long calendarId, Long eventId, CalendarEvent event) {
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = toContentValues(calendarId, event);
        // The selection is built by concatenation, so a null eventId yields "_id = null", which in
        // SQL matches no row. The calendarId argument is written too, so an update can move the
        // event to another calendar.
        contentResolver.update(getEventsUri(), values, "_id = " + eventId, null);
    }

    @NonNull
    private static String calendarIdColumnName() {
        // Each of these name methods follows the same pattern: the CalendarContract constant on
        // API 14 and up, otherwise the literal column name returned below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.CALENDAR_ID;
        }
        return "calendar_id";
    }

    @NonNull
    private static String titleColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.TITLE;
        }
        return "title";
    }

    @NonNull
    private static String descriptionColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.DESCRIPTION;
        }
        return "description";
    }

    @NonNull
    private static String rruleColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.RRULE;
        }
        return "rrule";
    }

    @NonNull
    private static String durationColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.DURATION;
        }
        return "duration";
    }

    @NonNull
    private static String lastDateColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.LAST_DATE;
        }
        return "lastDate";
    }

    @NonNull
    private static String eventLocationColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.EVENT_LOCATION;
        }
        return "eventLocation";
    }

    @NonNull
    private static String eventColorColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.EVENT_COLOR;
        }
        return "eventColor";
    }

    @NonNull
    private static String dtstartColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.DTSTART;
        }
        return "dtstart";
    }

    @NonNull
    private static String dtendColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.DTEND;
        }
        return "dtend";
    }

    @NonNull
    private static String timeZoneColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.EVENT_TIMEZONE;
        }
        return "eventTimezone";
    }

    @NonNull
    private static String allDayColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.ALL_DAY;
        }
        return "allDay";
    }

    @NonNull
    private static String customPackageColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.CUSTOM_APP_PACKAGE;
        }
        return "customAppPackage";
    }

    @NonNull
    private static String customUriColumnName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.CUSTOM_APP_URI;
        }
        return "customAppUri";
    }
}
