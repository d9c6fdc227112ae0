/*
 * Fills one row of the activity history from a unified attendance log. The caller supplies the day
 * header, the label comes from the same attendance_type mapping as the summary rows, and only the
 * time of day is shown.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.UnifiedAttendanceLog;

/**
 * Row of the user's activity history: an optional day header, then the kind of activity and the
 * check-in time.
 */
public class UIBAttendanceGlobalLog extends AbstractUIB<UIBAttendanceGlobalLog.Params> {

	private TextView headerTextView;
	private TextView titleTextView;
	private TextView timeTextView;

	public UIBAttendanceGlobalLog(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_global_log;
	}

	@Override
	protected void initView(@NonNull View view) {
		headerTextView = view.findViewById(R.id.component_ui_block_attendance_global_log_header);
		titleTextView = view.findViewById(R.id.component_ui_block_attendance_global_log_title);
		timeTextView = view.findViewById(R.id.component_ui_block_attendance_global_log_time);
	}

	/** Shows the log; the header (a day) is hidden when null. */
	public void setAttendanceData(@Nullable String headerText, @NonNull UnifiedAttendanceLog log) {
		// Called before the views found in initView are written; its result is unused.
		getInflatedView();
		setTextViewText(headerTextView, null, headerText);
		// Sharing UIBAttendanceEntry's mapping keeps the labels the same in both lists; an unknown
		// or null type shows the "other" label.
		setTextViewText(titleTextView, null, UIBAttendanceEntry.attendanceTypeToString(context, log.attendance_type));
		// Only FORMAT_SHOW_TIME is used because the header gives the day. A check-in of zero or
		// less gives null text, and the seconds become milliseconds for DateUtils.
		setTextViewText(timeTextView, null, log.checkin_epoch > 0
				? DateUtils.formatDateTime(context, log.checkin_epoch * 1000L, DateUtils.FORMAT_SHOW_TIME)
				: null);
	}

	public static class Params extends AbstractUIBParams<UIBAttendanceGlobalLog> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
