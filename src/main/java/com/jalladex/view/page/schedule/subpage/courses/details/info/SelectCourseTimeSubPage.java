/*
 * Base page for creating or editing one class time of a school course. A class time covers a set
 * of weekdays, a start and end time, a location and, when no calendar is given, a new term.
 * initComponents fills the editors from the first of the initial times, or from 9:00 to 10:00
 * defaults when the list is empty, and locks them when modifications are not allowed. Validation
 * turns the editor state into one SchoolCourseTime per selected day and, optionally, a
 * UserCalendar. Both validation and delete hand the new and initial lists to the subclass through
 * schoolCourseTimeChangeListChanged before closing the page.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.info;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uicomponents.DaysOfWeekSelectionView;
import com.jalladex.view.uidatainfo.UIMapLocationInfo;
import com.jalladex.view.uidatainfo.UISemesterInfo;
import com.jalladex.view.uidatainfo.time.UIDateEndTimeInfo;
import com.jalladex.view.uidatainfo.time.UIDateIntervalInfo;
import com.jalladex.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectCourseTimeSubPage extends AbstractSubPage {

	/**
	 * Shared by every instance; it only delegates the Gregorian day mapping to UserEvent, so the
	 * day selector works in UserEvent's day codes.
	 */
	private static final DaysOfWeekSelectionView.DayCodeConverter DAY_CODE_CONVERTER = new DaysOfWeekSelectionView.DayCodeConverter() {
		@Override
		public int gregorianToCustomDayCode(final int gregorianDayCode) {
			return UserEvent.getDayCodeFromGregorianCode(gregorianDayCode);
		}
	};

	/**
	 * Null means no calendar exists yet: the semester editor is shown and validation builds a new
	 * UserCalendar. Otherwise new times carry this id and the semester editor is hidden.
	 */
	@Nullable private final Integer calendarId;
	private final int schoolCourseId;
	/**
	 * The times being edited, kept by reference; an empty list means a new class time, which hides
	 * the delete button. Only the first element supplies the times, location and section name
	 * shown, while every element contributes its day.
	 */
	private final List<SchoolCourseTime> initialSchoolCourseTimeList;

	/**
	 * The editor fields below are set in initComponents and read by actionValidateButton, so
	 * validation relies on initComponents having run first.
	 */
	private DaysOfWeekSelectionView daysOfWeekSelectionView;
	private UIDateStartTimeInfo startTimeInfo;
	private UIDateEndTimeInfo endTimeInfo;
	private UIMapLocationInfo mapLocationInfo;
	/**
	 * Stays null when calendarId was given, which makes validation pass a null calendar.
	 */
	private UISemesterInfo semesterInfo; // can be null

	SelectCourseTimeSubPage(final MainView mainView, @Nullable final Integer calendarId,
			final int schoolCourseId, final List<SchoolCourseTime> schoolCourseTimeList) {
		super(mainView);
		this.calendarId = calendarId;
		this.schoolCourseId = schoolCourseId;
		initialSchoolCourseTimeList = schoolCourseTimeList;
	}

	private void actionButtonDeleteClassTime() {
		// Deletion is reported as a change from the initial times to an empty list, with no
		// calendar, before the page closes.
		schoolCourseTimeChangeListChanged(null, new ArrayList<SchoolCourseTime>(), initialSchoolCourseTimeList);
		closeSubPage();
	}

	/**
	 * Returns null for a missing list, an empty list, or a null or empty section_name, so the
	 * caller keeps the default title.
	 */
	private String getSectionName() {
		if (initialSchoolCourseTimeList != null && !initialSchoolCourseTimeList.isEmpty()) {
			final String sn = initialSchoolCourseTimeList.get(0).section_name;
			if (sn == null || "".equals(sn)) {
				return null;
			}
			return controller.getMainActivity().getString(R.string.section) + " " + sn;
		}
		return null;
	}

	/**
	 * Only the first initial time is checked: editing is allowed for a new class time or when that
	 * time's added_user_id is non-zero.
	 */
	private boolean isAllowModifications() {
		return initialSchoolCourseTimeList == null || initialSchoolCourseTimeList.isEmpty()
				|| initialSchoolCourseTimeList.get(0).added_user_id != 0;
	}

	@Override
	protected void actionValidateButton(final REAUIActionListenerCallback actionListenerCallback) {
		if (!isAllowModifications()) {
			return; // shouldn't happen;
		}

		// When the semester editor is in use its name must be non-empty; the dialog leaves the
		// page open and the callback is not signalled. A missing color falls back to the branding
		// color, and dates go from milliseconds to whole seconds, e.g. 1500 ms becomes 1.
		UserCalendar calendar;
		if (semesterInfo == null) {
			calendar = null;
		} else {
			if (Utils.isStringNullOrEmpty(semesterInfo.getName())) {
				AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.term_name_cannot_be_empty)); // prevents to go to next page
				return;
			}
			Integer colorInt = semesterInfo.getColor();
			if (colorInt == null) {
				colorInt = AppBranding.getBrandingColorForUIControl(controller.getMainActivity());
			}
			calendar = new UserCalendar(0, 0, 1, semesterInfo.getStartDateMillis() / 1000, semesterInfo.getEndDateMillis() / 1000, 
					semesterInfo.getName(), "", AndroidUtils.intColorToHexString(colorInt));
		}

		final List<SchoolCourseTime> schoolCourseTimeList = new ArrayList<>();
		// Times are stored as seconds since midnight: 9:30 gives 9 * 3600 + 30 * 60 = 34200.
		final int startTimeTotalSeconds = startTimeInfo.getHourOfDay() * 3600 + startTimeInfo.getMinute() * 60;
		final int endTimeTotalSeconds = endTimeInfo.getHourOfDay() * 3600 + endTimeInfo.getMinute() * 60;

		final String location = mapLocationInfo.getSelectedLocationDescription();
		final Double locationLatitude = mapLocationInfo.getSelectedLocationLatitude();
		final Double locationLongitude = mapLocationInfo.getSelectedLocationLongitude();

		// One SchoolCourseTime per selected day, all sharing the same times and location; a
		// missing calendar id or coordinate is stored as 0.
		for (final int selectedDayCode : daysOfWeekSelectionView.getSelectedDaysCodeList()) {
			schoolCourseTimeList.add(new SchoolCourseTime(0, calendarId == null ? 0 : calendarId, schoolCourseId, 
					1, -1, -1,
					startTimeTotalSeconds, endTimeTotalSeconds, selectedDayCode, location,
					locationLatitude == null ? 0 : locationLatitude,
							locationLongitude == null ? 0 : locationLongitude));
		}

		// With no day selected, the dialog keeps the page open and nothing is reported.
		if (schoolCourseTimeList.isEmpty()) {
			AndroidUtils.showREDialog(new AndroidUtils.REDialogParams(controller.getMainActivity()).setMessage(R.string.you_must_select_at_least_one_day)); // prevents to go to next page
			return;
		}
		
		// The subclass receives the new list before the page closes, and the action is marked
		// complete only after both steps.
		schoolCourseTimeChangeListChanged(calendar, schoolCourseTimeList, initialSchoolCourseTimeList);

		closeSubPage();
	
		actionListenerCallback.onUIActionCompleted();
	}

	protected abstract void schoolCourseTimeChangeListChanged(UserCalendar calendar, List<SchoolCourseTime> schoolCourseTimeList, List<SchoolCourseTime> initialSchoolCourseTimeList);

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.ADD_CLASS_TIME;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_time;
	}

	@Override
	public void initComponents(final View rootView) {

		// semesterInfo is only created here, so it stays null whenever calendarId is given.
		if (calendarId == null) {
			semesterInfo = new UISemesterInfo(controller, null, rootView.findViewById(R.id.component_semester_info_edition_container));
		} else {
			// calendar already given: the semester component is not displayed
			rootView.findViewById(R.id.subpage_select_class_time_selection_ui_semester_view).setVisibility(View.GONE);
		}

		final View rootContainer = rootView.findViewById(R.id.subpage_select_class_time_root_container);

		final View dateTimeContainer = rootView.findViewById(R.id.subpage_select_class_time_date_time_container);

		final String sectionName = getSectionName();
		if (sectionName != null) {
			setTitleComponentText(sectionName);
		}

		daysOfWeekSelectionView = (DaysOfWeekSelectionView) dateTimeContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view);
		daysOfWeekSelectionView.setDayCodeConverter(DAY_CODE_CONVERTER);

		// Must come after the day selector is found, since the existing days are pushed into it
		// below.
		final SchoolCourseTime time0 = initialSchoolCourseTimeList.isEmpty() ? null : initialSchoolCourseTimeList.get(0);
		final int startTimeHourOfDay;
		final int startTimeMinute;
		final int endTimeHourOfDay;
		final int endTimeMinute;
		final boolean showDaysOfWeekSelectionView;

		if (time0 == null) {
			startTimeHourOfDay = 9;
			startTimeMinute = 0;
			endTimeHourOfDay = 10;
			endTimeMinute = 0;
			showDaysOfWeekSelectionView = false;
		} else {
			final List<Integer> selectedDaysOfWeek = new ArrayList<>();
			for (final SchoolCourseTime sct : initialSchoolCourseTimeList) {
				selectedDaysOfWeek.add(sct.day_of_week);
			}
			daysOfWeekSelectionView.setSelectedDaysCodeList(selectedDaysOfWeek);

			// Splits the first time's seconds back into fields: 34200 gives hour 34200 / 3600 = 9
			// and minute 34200 / 60 % 60 = 570 % 60 = 30.
			startTimeHourOfDay = time0.start_time / 3600;
			startTimeMinute = time0.start_time / 60 % 60;
			endTimeHourOfDay = time0.end_time / 3600;
			endTimeMinute = time0.end_time / 60 % 60;
			// True when any initial time has day_of_week -1. In that case the date and time
			// container, which also holds the day selector, is hidden below.
			showDaysOfWeekSelectionView = selectedDaysOfWeek.contains(-1);
		}

		startTimeInfo = new UIDateStartTimeInfo(controller.getMainActivity(), startTimeHourOfDay, startTimeMinute, dateTimeContainer);
		endTimeInfo = new UIDateEndTimeInfo(controller.getMainActivity(), endTimeHourOfDay, endTimeMinute, dateTimeContainer);
		// Links the start and end editors; the instance is not kept.
		new UIDateIntervalInfo(startTimeInfo, endTimeInfo);

		if (showDaysOfWeekSelectionView) {
			dateTimeContainer.setVisibility(View.GONE);
		} else {
			dateTimeContainer.setVisibility(View.VISIBLE);
		}

		// The location editor is skipped once the page is killed, so mapLocationInfo can stay
		// null; kill() checks for that.
		if (!killed) {
			String location;
			Double locationLatitude;
			Double locationLongitude;
			if (time0 == null) {
				location = null;
				locationLatitude = null;
				locationLongitude = null;
			} else {
				location = time0.location;
				locationLatitude = time0.latitude;
				locationLongitude = time0.longitude;
			}
			mapLocationInfo = new UIMapLocationInfo(mainView, this, rootContainer, R.id.subpage_select_class_time_select_location_view, 
					location, locationLatitude, locationLongitude);
		}

		// There is nothing to delete for a new class time, so the whole delete button container is
		// hidden.
		if (initialSchoolCourseTimeList.isEmpty()) {
			rootContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button_container).setVisibility(View.GONE);
		} else {
			rootContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button).setOnClickListener(new REAOnClickListener(AppAction.CLASS_TIME_DETAILS_DELETE) {
				@Override
				public void onClickImpl(final View v, final REAUIActionListenerCallback actionListenerCallback) {
					actionButtonDeleteClassTime();
					actionListenerCallback.onUIActionCompleted();
				}
			});
		}

		// Read-only mode: the validate button is hidden and each editor is disabled. The second
		// location select button is detached from its parent rather than hidden.
		if (!isAllowModifications()) {
			setValidateButtonVisible(false);
			daysOfWeekSelectionView.setEditable(false);
			dateTimeContainer.findViewById(R.id.component_date_selector_start_time_button).setEnabled(false);
			dateTimeContainer.findViewById(R.id.component_date_selector_end_time_button).setEnabled(false);

			rootContainer.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
			View sb = rootContainer.findViewById(R.id.component_selected_map_location_select_button2);
			((ViewGroup) sb.getParent()).removeView(sb);
			rootContainer.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
		}
	}

	@Override
	public synchronized void kill() {
		super.kill();
		if (mapLocationInfo != null) {
			mapLocationInfo.kill();
		}
	}

}
