package app.calendar;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One row of the system calendars table (CalendarContract.Calendars). Calendars this app creates
 * are local ones: account type TYPE_MARKER, account name the app label, name "package.calendarId".
 */
public class CalendarEntry {

    /** Account type of the calendars the app creates itself (no sync account behind them). */
    public static final String TYPE_MARKER = CalendarContract.ACCOUNT_TYPE_LOCAL;
    /** Access level written on insert: the app owns its local calendars. */
    public static final int KIND_VALUE = CalendarContract.Calendars.CAL_ACCESS_OWNER;

    /** Read by fromCursor by position; keep the index constants below in the same order. */
    private static final String[] projection = {
            BaseColumns._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.ACCOUNT_TYPE,
            CalendarContract.Calendars.NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.CALENDAR_COLOR
    };
    private static final int idColumnIndex          = 0;
    private static final int accountNameColumnIndex = 1;
    private static final int accountTypeColumnIndex = 2;
    private static final int nameColumnIndex        = 3;
    private static final int displayNameColumnIndex = 4;
    private static final int colorColumnIndex       = 5;

    /**
     * The row's _ID, which event rows refer to as their calendar.
     */
    public final long   id;
    /** Account name; for the app's calendars, the app label. */
    public final String label;
    /** Account type; TYPE_MARKER for local calendars. */
    public final String type;
    /** Calendar name; for the app's calendars, "package.calendarId". */
    public final String key;
    public final String displayName;
    public final int    color;

    private CalendarEntry(long id, String label, String type, String key, String displayName, int color) {
        this.id = id;
        this.label = label;
        this.type = type;
        this.key = key;
        this.displayName = displayName;
        this.color = color;
    }

    /** Reads the row under the cursor, which must come from queryAll or queryByUri. */
    @NonNull
    public static CalendarEntry fromCursor(@NonNull Cursor cursor) {
        // The cursor must already sit on a row. Each column is read by its position in projection,
        // not by its name.
        return new CalendarEntry(cursor.getLong(idColumnIndex), cursor.getString(accountNameColumnIndex),
                cursor.getString(accountTypeColumnIndex), cursor.getString(nameColumnIndex),
                cursor.getString(displayNameColumnIndex), cursor.getInt(colorColumnIndex));
    }

    @NonNull
    public static Uri contentUri() {
        return CalendarContract.Calendars.CONTENT_URI;
    }

    /** Every calendar on the device; null when the provider is missing. */
    @Nullable
    public static Cursor queryAll(@NonNull Context context) {
        // There is no selection, so the calendars of every account come back, not only the app's
        // own. Match type and key to find those. The caller owns and closes the cursor.
        return context.getContentResolver().query(contentUri(), projection, null, null, null);
    }

    /** The calendar row(s) under the given URI, e.g. the one an insert returned. */
    @Nullable
    public static Cursor queryByUri(@NonNull Context context, @NonNull Uri uri) {
        // This uses the same projection as queryAll, so fromCursor reads either cursor.
        return context.getContentResolver().query(uri, projection, null, null, null);
    }

    /** Column (and insert URI parameter) holding the account name. */
    @NonNull
    public static String packageColumnName() {
        return CalendarContract.Calendars.ACCOUNT_NAME;
    }

    /** Column (and insert URI parameter) holding the account type. */
    @NonNull
    public static String typeColumnName() {
        return CalendarContract.Calendars.ACCOUNT_TYPE;
    }

    @NonNull
    public static String keyColumnName() {
        // The column holding the calendar name, which is the "package.calendarId" key of the app's
        // calendars.
        return CalendarContract.Calendars.NAME;
    }

    @NonNull
    public static String dataColumnName() {
        return CalendarContract.Calendars.CALENDAR_DISPLAY_NAME;
    }

    @NonNull
    public static String stateColumnName() {
        // The column of the calendar colour, which is read into color.
        return CalendarContract.Calendars.CALENDAR_COLOR;
    }

    @NonNull
    public static String kindColumnName() {
        // The column that takes KIND_VALUE on insert.
        return CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL;
    }

    @NonNull
    public static String syncColumnName() {
        return CalendarContract.Calendars.SYNC_EVENTS;
    }

    @NonNull
    public static String visibleColumnName() {
        return CalendarContract.Calendars.VISIBLE;
    }

    /** URI parameter that makes the provider accept the write as coming from a sync adapter. */
    @NonNull
    public static String callerParamName() {
        return CalendarContract.CALLER_IS_SYNCADAPTER;
    }
}
