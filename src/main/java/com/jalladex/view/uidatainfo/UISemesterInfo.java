/*
 * Fills and reads the form for creating or editing a semester calendar: name, start and end date
 * pickers, and a color choice. With no calendar the form offers a one-year range beginning today
 * and the first color; with a calendar it loads its stored values. Ongoing calendars, and
 * calendars of type 10, have their name and dates locked.
 */
package com.jalladex.view.uidatainfo;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.controller.REController;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.uicomponents.radiobuton.ColorSelectionView;
import com.jalladex.view.uidatainfo.time.UIDateEndTimeInfo;
import com.jalladex.view.uidatainfo.time.UIDateIntervalInfo;
import com.jalladex.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class UISemesterInfo {

	public final EditText semesterNameEditText;
	private final UIDateStartTimeInfo startDateInfo;
	private final UIDateEndTimeInfo endDateInfo;
	private final ColorSelectionView colorSelectionRadio;

	public UISemesterInfo(REController controller, @Nullable UserCalendar currentCalendar, View rootView) {
		semesterNameEditText = (EditText) rootView.findViewById(R.id.component_semester_info_edition_name_edittext);

		GregorianCalendar startDate;
		GregorianCalendar endDate;

		// A new or ongoing calendar starts today and ends on the same day and month one year
		// later; other calendars use their stored active range in milliseconds.
		if (currentCalendar == null || currentCalendar.isOnGoing()) {
			startDate = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
			endDate = new GregorianCalendar(startDate.get(Calendar.YEAR) + 1, startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH));

		}else {
			startDate = new GregorianCalendar();
			startDate.setTimeInMillis(currentCalendar.getActiveFromValueMillis());
			endDate = new GregorianCalendar();
			endDate.setTimeInMillis(currentCalendar.getActiveUntilValueMillis());
		}

		if (currentCalendar != null) {
			AndroidUtils.setEditTextAndPlaceCursorToTheEnd(semesterNameEditText, currentCalendar.name);
		}
		// The ongoing flag selects the state value passed to both date infos (3 when ongoing, 1
		// otherwise) and also decides the locking below.
		boolean isOnGoing = (currentCalendar != null && currentCalendar.isOnGoing());

		int uiDateTineInfoState = isOnGoing ? 3 : 1;
		startDateInfo = new UIDateStartTimeInfo(controller.getMainActivity(), startDate, rootView, uiDateTineInfoState) {
			@Override
			protected int getTextViewTextResId() {
				return R.string.start_date;
			}
		};
		endDateInfo = new UIDateEndTimeInfo(controller.getMainActivity(), endDate, rootView, uiDateTineInfoState) {
			@Override
			protected int getTextViewTextResId() {
				return R.string.end_date;
			}
		};

		// The span is 31,536,000,000 ms; the 1000L literal keeps the product in long, since in int
		// it would overflow. The instance is not stored, so it exists only for the links it makes
		// between the two date infos.
		new UIDateIntervalInfo(startDateInfo, endDateInfo, 1000L*60*60*24*365);

		if (isOnGoing || (currentCalendar != null && currentCalendar.type == 10)) {
			semesterNameEditText.setEnabled(false);
			startDateInfo.setButtonsEnabled(false);
			endDateInfo.setButtonsEnabled(false);
		}

		View colorContainer = rootView.findViewById(R.id.subpage_edit_semester_semester_color_selection_container);
		colorSelectionRadio = (ColorSelectionView) rootView.findViewById(R.id.subpage_edit_semester_semester_color_selection_radio);

		// New calendars preselect the first color; type 10 calendars get no color row; others show
		// their stored color, parsed with the branding UI-control color passed alongside it.
		if (currentCalendar == null) {
			colorContainer.setVisibility(View.VISIBLE);
			colorSelectionRadio.selectIndex(0);
		}else {
			if (currentCalendar.type == 10) {
				colorContainer.setVisibility(View.GONE);
			}else {
				colorContainer.setVisibility(View.VISIBLE);
				colorSelectionRadio.selectColor(
						AndroidUtils.parseColor(currentCalendar.color, AppBranding.getBrandingColorForUIControl(controller.getMainActivity())));

			}
		}
	}

	/**
	 * Null when the color view has no selection.
	 */
	@Nullable
	public Integer getColor(){
		return colorSelectionRadio.getSelectedColor();
	}

	public long getEndDateMillis(){
		return endDateInfo.getTimeInMillis();
	}

	public String getName() {
		return semesterNameEditText.getText().toString();
	}

	public long getStartDateMillis(){
		return startDateInfo.getTimeInMillis();
	}
}
