package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dub.app.ou.R;

/**
 * Header row of an attendance summary: the total time spent over all its entries.
 */
public class UIBAttendanceTotalTimeSpent extends UIBAttendanceTimeSpent {

	public UIBAttendanceTotalTimeSpent(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_total_time_spent;
	}

	/**
	 * Only the layout and this title differ. Both show paths pick this title up when they pass 0.
	 */
	@Override
	protected int getDefaultTitleResId() {
		return R.string.uib_attendance_total_time_spent;
	}
}
