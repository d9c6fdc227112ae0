package com.jalladex.studentlifemobileapi.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.RecurringTimeInformation;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event of the user's calendars (class, exam, to-do ...); times are epoch seconds.
 */
public class UserEvent extends AbstractEvent {

	public int local_id;
	public int type;
	public int calendar_id;
	public int user_id;
	public int extra_id;
	public int ref_id;
	public long alert_time; // -1 when absent
	public long last_edit_time;
	public boolean is_recurring;
	@NonNull
	public List<RecurringTimeInformation> recurring_time_info;
	public long check_in_time_epoch; // -1 when absent

	public UserEvent(JSONObject obj) throws JSONException {
		// super(obj) must run first: it fills id, which local_id falls back to.
		super(obj);
		// the app keeps no copy under ids of its own: the local id is the server id unless one is given
		local_id = optInt(obj, "local_id", id);
		type = optInt(obj, "type", 0);
		calendar_id = optInt(obj, "calendar_id", 0);
		user_id = optInt(obj, "user_id", 0);
		extra_id = optInt(obj, "extra_id", 0);
		ref_id = optInt(obj, "ref_id", 0);
		// -1 marks no alert and, below, no check-in; 0 would be a real epoch time.
		alert_time = optLong(obj, "alert_time", -1L);
		last_edit_time = optLong(obj, "last_edit_time", 0);
		is_recurring = optBool(obj, "is_recurring", false);
		recurring_time_info = optResourceList(RecurringTimeInformation.class, obj, "recurring_time_info");
		check_in_time_epoch = optLong(obj, "check_in_time_epoch", -1L);
	}

	/** Type codes: 8 assignment, 13 due date, 39 quiz (to-dos); 12 and 36 exams and quizzes. */
	public static final class UserEventType {
		/**
		 * Immutable lists; isTodo calls contains, which boxes the int argument.
		 */
		public static final List<Integer> TODO_EVENT_TYPES = Collections.unmodifiableList(Arrays.asList(8, 13, 39));
		public static final List<Integer> EXAM_EVENT_TYPES = Collections.unmodifiableList(Arrays.asList(12, 36));

		private UserEventType() {
		}

		public static boolean isTodo(int type) {
			return TODO_EVENT_TYPES.contains(type);
		}
	}

	/** Start time, then title, then id. */
	public static final Comparator<UserEvent> DEFAULT_COMPARATOR = new Comparator<UserEvent>() {
		@Override
		public int compare(UserEvent a, UserEvent b) {
			int c = Long.compare(a.start, b.start);
			// NAME_THEN_ID_COMPARATOR is read at compare time, so its later declaration is fine
			// once the class is initialised.
			return c != 0 ? c : NAME_THEN_ID_COMPARATOR.compare(a, b);
		}
	};

	/** Title (case-insensitive, null first), then id. */
	public static final Comparator<UserEvent> NAME_THEN_ID_COMPARATOR = new Comparator<UserEvent>() {
		@Override
		public int compare(UserEvent a, UserEvent b) {
			String ta = a.title == null ? "" : a.title;
			String tb = b.title == null ? "" : b.title;
			int c = ta.compareToIgnoreCase(tb);
			// The id tie-break gives events with equal titles a fixed order.
			return c != 0 ? c : Integer.compare(a.id, b.id);
		}
	};

	/**
	 * Day code of a Calendar.DAY_OF_WEEK value: Monday 1 ... Sunday 7 (null gives -1).
	 */
	public static int getDayCodeFromGregorianCode(@Nullable Integer gregorianDayOfWeek) {
		if (gregorianDayOfWeek == null) return -1;
		// Example: Calendar.MONDAY (2) gives 1, Calendar.SATURDAY (7) gives 6, Calendar.SUNDAY (1)
		// gives 7.
		return gregorianDayOfWeek == Calendar.SUNDAY ? 7 : gregorianDayOfWeek - 1;
	}

	/**
	 * Overload for primitive callers; same mapping, without the null case.
	 */
	public static int getDayCodeFromGregorianCode(int gregorianDayOfWeek) {
		return gregorianDayOfWeek == Calendar.SUNDAY ? 7 : gregorianDayOfWeek - 1;
	}

	/** Calendar.DAY_OF_WEEK value of a day code (Monday 1 ... Sunday 7). */
	public static int getGregorianCodeFromDayCode(int dayCode) {
		// Inverse of getDayCodeFromGregorianCode; only 1 to 7 map to days, and the range is not
		// checked.
		return dayCode == 7 ? Calendar.SUNDAY : dayCode + 1;
	}

	@Nullable
	public static String getLocationString(@Nullable UserEvent userEvent) {
		// Blank locations give null; any other location is returned untrimmed.
		return userEvent == null || userEvent.location == null || userEvent.location.trim().isEmpty() ? null : userEvent.location;
	}

	/** {@link #start} (epoch seconds) in milliseconds. */
	public long getStartTimeEpochMillis() {
		// Example: 90 seconds gives 90000 ms.
		return start * 1000L;
	}

	@Override
	public String getThumbImageUrl() {
		return image_url;
	}

	private static final String[] TWO_LETTER_DAY_CODES = {"MO", "TU", "WE", "TH", "FR", "SA", "SU"};

	/** iCalendar BYDAY code of a day code (1 Monday ... 7 Sunday); null when out of range. */
	@Nullable
	public static String get2LettersDayCodeFromDayCode(int dayCode) {
		// Example: 1 gives "MO", 7 gives "SU", and 0 or 8 give null instead of an array index
		// exception.
		return dayCode >= 1 && dayCode <= 7 ? TWO_LETTER_DAY_CODES[dayCode - 1] : null;
	}

}
