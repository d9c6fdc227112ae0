package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;

/**
 * Row showing the time the user spent at what they attended (check-in to check-out), or a sum of
 * such times. Hidden when there is no duration.
 */
public class UIBAttendanceTimeSpent extends AbstractUIBAttendance<UIBAttendanceTimeSpent.Params> {

	private TextView titleTextView;
	private TextView durationTextView;

	public UIBAttendanceTimeSpent(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_time_spent;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_attendance_time_spent_title);
		durationTextView = view.findViewById(R.id.component_ui_block_attendance_time_spent_duration);
	}

	/** Title shown when the caller passes none. */
	@StringRes
	protected int getDefaultTitleResId() {
		return R.string.uib_attendance_time_spent;
	}

	@Override
	protected void showAttendance(@NonNull Object entry) {
		// Without a duration the block hides rather than showing zero.
		if (!hasAttendanceDuration(entry)) {
			setVisible(false);
			return;
		}
		// 0 picks the default title of this class, or of the subclass that overrides it.
		locallySetAttendanceDataRun(0, calculateEntryAttendedTime(entry));
	}

	/** Shows a duration in seconds under the title (0 for the default title). */
	public void locallySetAttendanceDataRun(@StringRes int titleResId, long durationSeconds) {
		getInflatedView();
		titleTextView.setText(titleResId != 0 ? titleResId : getDefaultTitleResId());
		durationTextView.setText(durationToString(context, durationSeconds));
		setVisible(true);
	}

	public static class Params extends AbstractUIBParams<UIBAttendanceTimeSpent> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
