/*
 * Builds and refreshes the rows of the course details list from a shared CourseData holder. The
 * constructor creates a three-type adapter and attaches it to the list view inside the given root
 * view. refreshListAdapterCoursesRun then fills the adapter with a header row, a calendar name row
 * before each calendar's sections, and one row per section. While doing so it writes the shown
 * course time ids and the integration flag back into CourseData. Tapping a section row opens the
 * class time editor for that calendar and section. updateCourseTimeView is a separate static
 * binder that fills a calendar event view holder from one section's times.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.info;

import android.support.annotation.NonNull;
import com.jalladex.view.course.info.time.CourseInfoPage;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.drawables.RERFBGDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import app.chat.AppController;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.schedule.CalendarEventDisplay;
import com.jalladex.view.uicomponents.uiblock.UIBCourseInfoHeaderListItem;
import com.jalladex.view.uicomponents.uiblock.UIBCourseTimeListItem;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;
import com.jalladex.view.edit.CourseTimeGroups;

import java.util.ArrayList;
import java.util.List;

class CourseTimesListDisplay {
	
	@NonNull private final MainViewController mainView;
	@NonNull private final AppController controller;
	@Nullable private final CourseInfoPage parentPage;
	
	@NonNull private final CourseData courseData;
	
	/**
	 * Holds mixed rows: header params, calendar name strings and CourseListElement instances;
	 * getItemViewType maps these to 1, 2 and 0.
	 */
	@NonNull private final ItemListAdapter<Object> coursesListAdapter;
	
 	/**
 	 * The adapter starts empty, so the list shows nothing until refreshListAdapterCoursesRun fills
 	 * it.
 	 */
 	CourseTimesListDisplay(@NonNull MainViewController _mainView, @Nullable CourseInfoPage _parentPage, @NonNull View _rootView, @NonNull CourseData _courseData) {
 		mainView = _mainView;
		controller = _mainView.getController();
		courseData = _courseData;
		parentPage = _parentPage;
		
		// Create the course events display
		coursesListAdapter = createCoursesListAdapter();
		
		ListView summaryCourseTimesListView = (ListView) _rootView.findViewById(R.id.subpage_school_course_info_main_listview);
		summaryCourseTimesListView.setAdapter(coursesListAdapter);
	}
	
	private ItemListAdapter<Object> createCoursesListAdapter() {
		return new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			// Returned values must stay within 0..2 to agree with getViewTypeCount, so a recycled
			// convertView always comes from a row of the same kind.
			@Override
			public int getItemViewType(int position) {
				Object element = getItem(position);
				if (element instanceof CourseListElement) {
					return 0;
				} else if (element instanceof UIBCourseInfoHeaderListItem.Params) {
					return 1;
				} else {
					return 2;
				}
			}
			@Override
			public int getViewTypeCount() {
				return 3;
			}
			// Any element that is neither a course row nor a header params object, which in
			// practice means a calendar name string, is drawn as a section title via toString.
			@Override
			@NonNull
			public View getItemView(int position, View convertView, ViewGroup parent) {
				Object element = getItem(position);
				if (element instanceof CourseListElement) {
					MainActivity mainActivity = controller.getMainActivity();
					
					final CourseListElement cle = (CourseListElement) element;
					// A null or empty section name gives no title; otherwise the localized section
					// word is prefixed, e.g. name "02" becomes that word followed by " 02".
					String sectionTitle = GeneralUtils.isEmpty(cle.sectionName) ? null : mainActivity.getString(R.string.section) + " " + cle.sectionName;
					
					UIBCourseTimeListItem.Params block = new UIBCourseTimeListItem.Params(mainActivity);
					block.setCourseData(courseData)
							.setTermColorString(cle.calendarColorString)
							.setSectionName(sectionTitle)
							.setSectionType(cle.sectionType)
							.setCourseTimes(cle.times)
							.setCourseReferenceNumber(cle.courseReferenceNumber)
							.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
								@Override
								public void onClickImpl(View _v, ClickCallback _callback) {
									// Passes this row's calendar id, calendar name and time group
									// so the editor works on that one section; the completion
									// extra carries the course id for the ROW_SELECTION event.
									CourseInfoPage.actionEditClassTimeButton(mainView, parentPage, courseData, cle.calendarId, cle.calendarName, cle.times);
									_callback.completeWithExtra(courseData.schoolCourseId);
								}
							});
					UIBlocksContainer blockContainer = UIBlocksContainer.getAsViewHolder(mainActivity, block, convertView);
					return blockContainer.getInflatedView();
					
				} else if (element instanceof UIBCourseInfoHeaderListItem.Params) {
					UIBCourseInfoHeaderListItem.Params params = (UIBCourseInfoHeaderListItem.Params) element;
					UIBlocksContainer blockContainer = UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), params, convertView);
					return blockContainer.getInflatedView();
					
				} else {
					UIBListSectionTitle.Params params = new UIBListSectionTitle.Params(controller.getMainActivity()).setTitleText(element.toString());
					UIBlocksContainer blockContainer = UIBlocksContainer.getAsViewHolder(controller.getMainActivity(), params, convertView);
					return blockContainer.getInflatedView();
				}
			}
			
			// Together with isItemEnabled below, these return the same answer for every position;
			// taps on course rows are handled by the ClickListener set on each block.
			@Override
			protected boolean ollHasCustomClickListeners(int position) {
				return true;
			}
			
			@Override
			protected boolean isItemEnabled(int position) {
				return false;
			}
		};
	}
	
	/**
	 * The title is the default class string when _courseCode is null, the code alone when
	 * _calendarName is empty, and "name - code" otherwise, e.g. "Fall" and "MATH 101" give "Fall -
	 * MATH 101". Location, coordinates and instructor are read only from the first time in the
	 * list.
	 */
	static void updateCourseTimeView(@NonNull AppController _controller, @NonNull CourseData _courseData, @NonNull CalendarEventDisplay.CalendarEventViewHolder _courseViewHolder, @Nullable String _courseCode, @Nullable String _calendarName, @NonNull List<SchoolCourseTime> _courseTimeList, ClickListener _onClick) {
		if (_courseCode == null) {
			_courseViewHolder.titleTextView.setText(R.string.class_title);
		} else {
			String text = null;
			if (GeneralUtils.isEmpty(_calendarName)) {
				text = _courseCode;
			} else {
				text = _calendarName + " - " + _courseCode;
			}
			_courseViewHolder.titleTextView.setText(text);
		}
		
		_courseViewHolder.rootView.setVisibility(View.VISIBLE);
		
		// One converted day code is collected per course time, duplicates included; the list
		// limits the formatted times to those days.
		List<Integer> restrictDaysCodeList = new ArrayList<>();
		boolean hasOnGoingCourseTime = false;
		for (SchoolCourseTime courseTime : _courseTimeList) {
			restrictDaysCodeList.add(UserEvent.getGregorianCodeFromDayCode(courseTime.day_of_week));
			// A day_of_week of -1 marks an ongoing time; a single such entry replaces the whole
			// time text with the ongoing string and hides location and directions.
			if (courseTime.day_of_week == -1) {
				hasOnGoingCourseTime = true;
			}
		}
		String infoText = CourseTimeGroups.getActiveDatesString(_controller.getMainActivity(), _courseTimeList);
		
		if (GeneralUtils.isEmpty(infoText)) {
			_courseViewHolder.infoTextContainer.setVisibility(View.GONE);
			_courseViewHolder.infoTextTextView.setText("");
		} else {
			_courseViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
			_courseViewHolder.infoTextTextView.setText(infoText);
		}
		
		_courseViewHolder.timeTextView.setText(CourseTimeGroups.formatTimesWithDays(_controller.getMainActivity(), _courseTimeList, restrictDaysCodeList));
		
		if (_courseTimeList.isEmpty()) {
			_courseViewHolder.directionsButton.setVisibility(View.GONE);
			_courseViewHolder.locationContainer.setVisibility(View.GONE);
			_courseViewHolder.instructorContainer.setVisibility(View.GONE);
		} else {
			SchoolCourseTime firstCourseTime = _courseTimeList.get(0);
			if (hasOnGoingCourseTime) {
				_courseViewHolder.timeTextView.setText(R.string.ongoing);
				_courseViewHolder.locationContainer.setVisibility(View.GONE);
				_courseViewHolder.directionsButton.setVisibility(View.GONE);
			} else {
				final double latitude = firstCourseTime.latitude;
				final double longitude = firstCourseTime.longitude;
				
				// Only an exact empty string hides the location, so a null location still shows
				// the container.
				if ("".equals(firstCourseTime.location)) {
					_courseViewHolder.locationContainer.setVisibility(View.GONE);
				} else {
					_courseViewHolder.locationContainer.setVisibility(View.VISIBLE);
					_courseViewHolder.locationTextView.setText(firstCourseTime.location);
				}
				
				// Directions appear unless both coordinates are exactly 0.0, so a point with only
				// one zero coordinate still gets the button; the values are held in finals for the
				// listener.
				if (latitude != 0.0 || longitude != 0.0) {
					_courseViewHolder.directionsButton.setVisibility(View.VISIBLE);
					_courseViewHolder.directionsButton.setOnClickListener(new ClickListener(AnalyticsEvent2.CLASS_TIMES_CLASSTIME_DIRECTIONS) {
						@Override
						public void onClickImpl(View _v, ClickCallback _callback) {
							_controller.startDirectionsIntent(latitude, longitude);
							_callback.complete();
						}
					});
				} else {
					_courseViewHolder.directionsButton.setVisibility(View.GONE);
				}
			}
			if (!GeneralUtils.isEmpty(firstCourseTime.instructor_name)) {
				_courseViewHolder.instructorContainer.setVisibility(View.VISIBLE);
				_courseViewHolder.instructorTextView.setText(firstCourseTime.instructor_name);
			} else {
				_courseViewHolder.instructorContainer.setVisibility(View.GONE);
			}
		}
		
		// With integration times, the background is cleared and no click listener is set here;
		// otherwise the square light background is applied and _onClick is attached.
		if (_courseData.hasIntegrationSemesterCourseTimes) {
			_courseViewHolder.rootView.setBackgroundDrawable(null);
		} else {
			//setup the background 
			RERFBGDrawable.createSquareLightBgNoBorder(_courseViewHolder.rootView);
			_courseViewHolder.rootView.setOnClickListener(_onClick);
		}
	}
	
	/**
	 * Rebuilds every row from courseData. It also clears and refills currentSchoolCourseTimeIdSet
	 * and recomputes hasIntegrationSemesterCourseTimes, so code that reads them sees the state of
	 * the last refresh. Example: semestersList [Fall (a non-10 type), Summer (type 10)] gives the
	 * header, "Summer", Summer's sections, "Fall", then Fall's sections.
	 */
	void refreshListAdapterCoursesRun() {
		coursesListAdapter.clear();
		
		courseData.currentSchoolCourseTimeIdSet.clear();
		
		// Add the header
		coursesListAdapter.add(new UIBCourseInfoHeaderListItem.Params(controller.getMainActivity()).setCourseCode(courseData.courseCode).setCourseName(courseData.courseName).setCourseDescription(courseData.courseDescription));
		
		CourseTimeGroups uiCourseTimeChangesInfo = new CourseTimeGroups();
		// Section rows come from the times of the course held in schoolCourseInfo, not from
		// courseData.sectionsList.
		if (courseData.schoolCourseInfo != null && courseData.schoolCourseInfo.course != null) {
			uiCourseTimeChangesInfo.addCourseTimes(courseData.schoolCourseInfo.course.time_info);
		}
		
		// Calendar type 10 marks an integration semester; those are listed first
		List<UserCalendar> otherCalendars = new ArrayList<>();
		List<UserCalendar> integrationSemesterList = new ArrayList<>();
		for (UserCalendar semester : courseData.semestersList) {
			if (semester.type == 10) {
				integrationSemesterList.add(semester);
			} else {
				otherCalendars.add(semester);
			}
		}
		
		courseData.hasIntegrationSemesterCourseTimes = false;
		List<UserCalendar> allCalendars = new ArrayList<>();
		allCalendars.addAll(integrationSemesterList);
		allCalendars.addAll(otherCalendars);
		// Integration calendars come first, and each group keeps the name order of semestersList.
		for (UserCalendar calendar : allCalendars) {
			List<List<SchoolCourseTime>> listOfSectionsListOfCourseTimes = uiCourseTimeChangesInfo.getSortedGroups(controller.getMainActivity(), calendar.local_id);
			
			boolean isIntegrationCalendar = calendar.type == 10;
			if (isIntegrationCalendar && !listOfSectionsListOfCourseTimes.isEmpty()) {
				courseData.hasIntegrationSemesterCourseTimes = true;
			}
			
			// Reset for each calendar, so its name row is added once, just before its first group;
			// a calendar with no groups gets no name row.
			String latestSemesterName = null;
			for (List<SchoolCourseTime> courseTimes : listOfSectionsListOfCourseTimes) {
				if (!GeneralUtils.equalsNullSafe(latestSemesterName, calendar.name)) {
					latestSemesterName = calendar.name;
					coursesListAdapter.add(calendar.name);
				}
				
				// A null or empty group still gets a row, with a null section name, type and
				// reference number.
				SchoolCourseTime course = null;
				if (courseTimes != null && !courseTimes.isEmpty()) {
					course = courseTimes.get(0);
				}
				
				String sectionName = course == null ? null : course.section_name;
				String sectionType = course == null ? null : CourseTimeGroups.getSectionTypeName(controller.getMainActivity(), course.section_type);
				String courseReferenceNumber = course == null ? null : course.external_course_id;
				
				CourseListElement courseElement = new CourseListElement(calendar.local_id, calendar.name, calendar.color, sectionName, sectionType, courseReferenceNumber, courseTimes);
				coursesListAdapter.add(courseElement);
				
				// Records the local id of every time placed in a row, so the set matches the rows
				// built in this pass.
				if (courseTimes != null) {
					for (SchoolCourseTime times : courseTimes) {
						courseData.currentSchoolCourseTimeIdSet.add(times.local_id);
					}
				}
			}
		}
		
		// Signals the list once, after all rows are in place.
		coursesListAdapter.notifyDataSetChanged();
	}
	
	
	
	
	
	/**
	 * Immutable row model for one section of one calendar; calendarId holds the calendar's
	 * local_id, and times may be null.
	 */
	private static final class CourseListElement {
		final Integer calendarId;
		final String calendarName;
		final String calendarColorString;
		
		final String sectionName;
		final String sectionType;
		final String courseReferenceNumber;
		final List<SchoolCourseTime> times;
		
		CourseListElement(Integer calendarId, String calendarName, String calendarColorString, String sectionName, String sectionType, String courseReferenceNumber, List<SchoolCourseTime> times) {
			this.calendarId = calendarId;
			this.calendarName = calendarName;
			this.calendarColorString = calendarColorString;
			
			this.sectionName = sectionName;
			this.sectionType = sectionType;
			this.courseReferenceNumber = courseReferenceNumber;
			this.times = times;
		}
	}
}
