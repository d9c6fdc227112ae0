/*
 * Edits the weekly class times of one course. The page loads a list of existing times, which may
 * be empty, into a day selector, start and end time pickers and a location picker. On validation
 * it builds one SchoolCourseTime per selected day and hands the new list, the old list and an
 * optional semester to the abstract saveClassTimes. When no section id is given, a semester editor
 * is shown and turned into a UserCalendar; otherwise it is hidden. initComponents must run before
 * actionValidateButton, which reads the views it creates.
 */
package com.jalladex.view.course.info.time;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.edit.LocationPicker;
import com.jalladex.view.edit.SemesterEditComponent;
import com.jalladex.view.edit.datetime.DateRangeController;
import com.jalladex.view.edit.datetime.DateTimePicker;
import com.jalladex.view.edit.datetime.EndDateTimePicker;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.DaysOfWeekSelectionView;
import com.jalladex.view.uicomponents.DaysOfWeekSelectionView.DayCodeConverter;

import app.imaging.ViewUtils;
import app.branding.BrandingStore;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectClassTimeSubPage extends SubPage {
	
	/**
	 * Stateless, so one shared instance serves every page; it maps a Gregorian day constant to the
	 * day code that UserEvent uses.
	 */
	private final static DayCodeConverter dayCodeConverter = new DayCodeConverter() {
		@Override
		public int convert(int dayOfWeek) {
			return UserEvent.getDayCodeFromGregorianCode(dayOfWeek);
		}
	};
	
	/**
	 * Non-null only when sectionId is null; actionValidateButton uses that nullness to decide
	 * whether a UserCalendar is built at all.
	 */
	private SemesterEditComponent semesterInfoView;
	private LocationPicker locationView;
	
	private DaysOfWeekSelectionView daysSelectionView;
	private DateTimePicker startTimePicker;
	private EndDateTimePicker endTimePicker;
	
	private final int courseId;
	@Nullable private final Integer sectionId;
	/**
	 * The times being edited. Every one of them is shown with the hours and location of element 0,
	 * and each contributes its own day_of_week.
	 */
	private final List<SchoolCourseTime> classTimes;
	
	SelectClassTimeSubPage(MainViewController mainView, @Nullable final Integer sectionId, final int courseId, final List<SchoolCourseTime> classTimes) {
		super(mainView);
		
		this.sectionId = sectionId;
		this.courseId = courseId;
		this.classTimes = classTimes;
	}
	
	/**
	 * Confirming deletion saves with no semester, nothing to add and every original time to
	 * remove, then closes the page; cancelling leaves everything unchanged.
	 */
	private void showDeleteConfirmation() {
		ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());

		builder.setMessageRes(R.string.delete_question);
		builder.setCancelText(R.string.cancel);
		builder.setYesText(R.string.yes);
		builder.setYesRunnable(new Runnable() {
			@Override
			public void run() {
				saveClassTimes(null, new ArrayList<SchoolCourseTime>(), classTimes);
				closeSubPage();
			}
		});
		ViewUtils.showDialogAsync(builder);
	}
	
	/**
	 * Yields e.g. the localized "section" word plus " B" when the first time's section_name is
	 * "B"; returns null for a null or empty list or name, and the default title is then kept.
	 */
	private String buildSectionTitle() {
		if (classTimes != null && !classTimes.isEmpty()) {
			String section_name = classTimes.get(0).section_name;
			if (section_name != null && !"".equals(section_name))
				return controller.getMainActivity().getString(R.string.section) + " " + section_name;
		}
		return null;
	}
	
	/**
	 * Only element 0 is checked: an empty or null list is editable, and an added_user_id of 0 on
	 * the first time makes the whole page read-only.
	 */
	private boolean canEdit() {
		return classTimes == null || classTimes.isEmpty() || classTimes.get(0).added_user_id != 0;
	}
	
	/**
	 * semester is null when a section id was given and on delete; the remove list is always the
	 * original classTimes.
	 */
	protected abstract void saveClassTimes(UserCalendar semester, List<SchoolCourseTime> courseTimesToAddOrUpdate, List<SchoolCourseTime> courseTimesToRemove);
	
	@Override
	protected void actionValidateButton(@NonNull final ClickCallback clickCallback) {
		// Read-only pages stop here; initComponents also hides the validate button for them.
		if (!canEdit()) return;
		
		UserCalendar semester = null;

		if (semesterInfoView != null) {
			// An empty term name shows a message and returns before anything is saved, so the page
			// stays open.
			if (GeneralUtils.isEmpty(semesterInfoView.getName())) {
				ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
				builder.setMessageRes(R.string.term_name_cannot_be_empty);
				ViewUtils.showDialogAsync(builder);
				return;
			}

			Integer color = semesterInfoView.getSelectedColor();
			// With no color picked, the branding color is used, so toHexColor always gets a value.
			if (color == null) color = BrandingStore.getBrandingColor(controller.getMainActivity());

			// The editor gives milliseconds and the calendar takes seconds; integer division
			// truncates, e.g. 90500 ms becomes 90.
			semester = new UserCalendar(0, 1, semesterInfoView.getStartMillis() / 1000, semesterInfoView.getEndMillis() / 1000,
					semesterInfoView.getName(), "", ViewUtils.toHexColor(color));
		}
		
		List<SchoolCourseTime> classTimesToAddOrUpdate = new ArrayList<SchoolCourseTime>();
		
		// Seconds since midnight, e.g. 9:30 gives 9*3600 + 30*60 = 34200; initComponents reverses
		// this.
		final int startTime = startTimePicker.getHourOfDay() * 3600 + startTimePicker.getMinute() * 60;
		final int endTime = endTimePicker.getHourOfDay() * 3600  + endTimePicker.getMinute() * 60;
		final String schoolClassTimeLoc = locationView.getLocationName();
		final Double schoolClassTimeLat = locationView.getLatitude();
		final Double schoolClassTimeLon = locationView.getLongitude();
		// One time per selected day, all sharing the same hours and location; a null sectionId is
		// stored as 0, and a null latitude or longitude as 0.0.
		for (int dayOfWeek : daysSelectionView.getSelectedDaysCodeList()) 
			classTimesToAddOrUpdate.add(new SchoolCourseTime(0, sectionId == null ? 0 : sectionId, courseId, 1, -1L, -1L, startTime, endTime, dayOfWeek, schoolClassTimeLoc, schoolClassTimeLat == null ? 0.0 : schoolClassTimeLat, schoolClassTimeLon == null ? 0.0 : schoolClassTimeLon));

		// No day selected means nothing is built, so a message is shown and nothing is saved.
		if (classTimesToAddOrUpdate.isEmpty()) {
			ViewUtils.DialogBuilder builder = new ViewUtils.DialogBuilder(controller.getMainActivity());
			builder.setMessageRes(R.string.you_must_select_at_least_one_day);
			ViewUtils.showDialogAsync(builder);
			return;
		}

		// Every original time goes in the remove list and every selected day in the add list, so
		// the saved set is the picker state rather than a merge with the old times.
		saveClassTimes(semester, classTimesToAddOrUpdate, classTimes);

		closeSubPage();
		clickCallback.complete();
	}

	@Override
	@NonNull public AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.ADD_CLASS_TIME; }

	@Override
	public int getLayoutID() { return R.layout.subpage_select_class_time; }

	@Override
	protected int getTitleStringResId() { return R.string.class_time; }
	
	@Override
	public void initComponents(final View view) {
		// A page opened without a section edits a semester too; with a section, the semester block
		// is hidden and semesterInfoView stays null.
		if (sectionId == null)
			semesterInfoView = new SemesterEditComponent(controller, null, view.findViewById(R.id.component_semester_info_edition_container));
		else
			view.findViewById(R.id.subpage_select_class_time_selection_ui_semester_view).setVisibility(View.GONE);
		
		View rootContainer = view.findViewById(R.id.subpage_select_class_time_root_container);
		View dateTimeContainer = view.findViewById(R.id.subpage_select_class_time_date_time_container);
		
		
		String sectionTitle = buildSectionTitle();
		if (sectionTitle != null) setTitleComponentText(sectionTitle);
		
		daysSelectionView = dateTimeContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view);
		daysSelectionView.setDayCodeConverter(dayCodeConverter);
		
		SchoolCourseTime representativeClassTime = null;
		
		int startHour;
		int startMinute;
		int endHour;
		int endMinute;
		boolean allDaySelected;
		// A new class time defaults to 9:00 to 10:00 with no day selected.
		if (classTimes.isEmpty()) {
			startHour = 9;
			startMinute = 0;
			endHour = 10;
			endMinute = 0;
			allDaySelected = false;
		} else {
			// The first time stands for all of them; if other days had different hours, saving
			// overwrites them with these.
			representativeClassTime = classTimes.get(0);
			
			List<Integer> dayCodes = new ArrayList<Integer>();
			for (SchoolCourseTime classTime : classTimes) {
				dayCodes.add(classTime.day_of_week);
			}
			daysSelectionView.setSelectedDaysCodeList(dayCodes);
			
			// Reverses the seconds encoding: 34200 / 3600 = 9 hours and (34200 / 60) % 60 = 570 %
			// 60 = 30 minutes.
			startHour = representativeClassTime.start_time / 3600;
			startMinute = (representativeClassTime.start_time / 60) % 60;
			endHour = representativeClassTime.end_time / 3600;
			endMinute = (representativeClassTime.end_time / 60) % 60;
			// a day code of -1 stands for an all-day class time
			allDaySelected = dayCodes.contains(-1);
		}
		
		startTimePicker = new DateTimePicker(controller.getMainActivity(), startHour, startMinute, dateTimeContainer);
		endTimePicker = new EndDateTimePicker(controller.getMainActivity(), endHour, endMinute, dateTimeContainer);
		
		new DateRangeController(startTimePicker, endTimePicker);
		
		// An all-day entry hides the time pickers.
		if (allDaySelected) dateTimeContainer.setVisibility(View.GONE);
		else                dateTimeContainer.setVisibility(View.VISIBLE);
	
		// Location
		if (!killed) {
			// Without an existing time, the location picker starts empty.
			String classTimeLoc = null;
			Double classTimeLat = null;
			Double classTimeLon = null;
			if (representativeClassTime != null) {
				classTimeLoc = representativeClassTime.location;
				classTimeLat = representativeClassTime.latitude;
				classTimeLon = representativeClassTime.longitude;
			}
			
			locationView = new LocationPicker(mainView, this, rootContainer, R.id.subpage_select_class_time_select_location_view, classTimeLoc, classTimeLat, classTimeLon);
		}
		
		
		// Delete button
		
		if (classTimes.isEmpty()) 
			rootContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button_container).setVisibility(View.GONE);
		else {
			// Only existing times can be deleted; the click callback completes as soon as the
			// dialog is requested, before the user answers.
			rootContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button).setOnClickListener(new ClickListener(AnalyticsEvent2.CLASS_TIME_DETAILS_DELETE) {
				@Override
				public void onClickImpl(View v, @NonNull final ClickCallback clickCallback) {
					showDeleteConfirmation();
					clickCallback.complete();
				}
			});
		}
		
		// Prevent a user from updating a class time he did not add
		if (!canEdit()) {
			// For read-only times, the days and both time buttons are disabled and the location
			// buttons hidden; the second select button is removed from its parent rather than only
			// hidden.
			setValidateButtonVisible(false);
			
			daysSelectionView.setEditable(false);
			dateTimeContainer.findViewById(R.id.component_date_selector_start_time_button).setEnabled(false);
			dateTimeContainer.findViewById(R.id.component_date_selector_end_time_button).setEnabled(false);
			
			rootContainer.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
			View button2 = rootContainer.findViewById(R.id.component_selected_map_location_select_button2);
			((ViewGroup) button2.getParent()).removeView(button2);
			rootContainer.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
		}
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		// Clears the picker's location when the page is killed, provided the picker was created.
		if (locationView != null) locationView.clearLocation();
	}
}
