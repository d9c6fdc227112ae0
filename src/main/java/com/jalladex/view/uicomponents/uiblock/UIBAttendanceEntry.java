/*
 * Fills a three-line attendance row straight from an entry rather than from params.
 * setAttendanceData writes the title, the check-in time and the duration. The static helpers turn
 * an entry or an attendance_type value into a label, and the global-log row uses them too.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.AttendanceEntryInterface;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;
import com.jalladex.studentlifemobileapi.resource.UserEvent;

/**
 * Row of an attendance summary: what was attended, when the user checked in, and the time spent
 * when they also checked out.
 */
public class UIBAttendanceEntry extends AbstractUIB<UIBAttendanceEntry.Params> {

	private TextView titleTextView;
	private TextView checkInTextView;
	private TextView durationTextView;

	public UIBAttendanceEntry(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_entry;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_attendance_entry_title);
		checkInTextView = view.findViewById(R.id.component_ui_block_attendance_entry_checkin);
		durationTextView = view.findViewById(R.id.component_ui_block_attendance_entry_duration);
	}

	/** Shows the entry: a user event, or a log of an attended event or service. */
	public void setAttendanceData(@NonNull AttendanceEntryInterface entry) {
		// Called for its side effect before the text views found in initView are written; the
		// returned view is not used.
		getInflatedView();
		setTextViewText(titleTextView, null, entryTitle(context, entry));
		// A check-in of zero or less counts as missing and gives the line null text; otherwise the
		// seconds are multiplied by 1000 because DateUtils takes milliseconds.
		final long checkIn = AbstractUIBAttendance.getCheckInTimeEpoch(entry);
		setTextViewText(checkInTextView, null, checkIn > 0
				? context.getString(R.string.uib_attendance_checked_in_x, DateUtils.formatDateTime(context, checkIn * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME))
				: null);
		// The duration line gets text only when hasAttendanceDuration accepts the entry; otherwise
		// it gets null.
		setTextViewText(durationTextView, null, AbstractUIBAttendance.hasAttendanceDuration(entry)
				? AbstractUIBAttendance.durationToString(context, AbstractUIBAttendance.calculateEntryAttendedTime(entry))
				: null);
	}

	/** The user event's title, else the kind of the attendance log. */
	@Nullable
	static String entryTitle(@NonNull Context context, @NonNull Object entry) {
		// Takes any object so callers need not cast; an entry of another type gives null, which
		// leaves the title with null text.
		if (entry instanceof UserEvent) return ((UserEvent) entry).title;
		if (entry instanceof UnifiedAttendanceLog) return attendanceTypeToString(context, ((UnifiedAttendanceLog) entry).attendance_type);
		return null;
	}

	/** Label of an attendance_type value (event, user event, service provider). */
	@NonNull
	static String attendanceTypeToString(@NonNull Context context, @Nullable String attendanceType) {
		// The constant comes first in each equals, so a null attendanceType fails every test and
		// falls through to the "other" label instead of throwing.
		if (UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_CAMPUS_EVENT.resourcePath.equals(attendanceType))
			return context.getString(R.string.uib_attendance_type_event);
		if (UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_USER_EVENT.resourcePath.equals(attendanceType))
			return context.getString(R.string.uib_attendance_type_user_event);
		if (UnifiedAttendanceLog.UnifiedAttendanceLogType.ATTENDANCE_ACTIVITY_TYPE_SERVICE_PROVIDER.resourcePath.equals(attendanceType))
			return context.getString(R.string.uib_attendance_type_service);
		return context.getString(R.string.uib_attendance_type_other);
	}

	/**
	 * Has no fields of its own: the entry reaches the block through setAttendanceData, not through
	 * params.
	 */
	public static class Params extends AbstractUIBParams<UIBAttendanceEntry> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
