/*
 * Lists school courses grouped under the names of the calendars they belong to. getLocalItemList
 * loads SchoolCourseInfo objects from the schedule manager. getFilteredItemList lets the base
 * class filter them, then turns the result into one flat list in which each calendar name (a
 * String) is followed by its SchoolCourse items. The adapter draws Strings as disabled title rows
 * and courses as rows filled by setParamsWithSchoolCourse. A schedule listener refreshes the page
 * when courses change, and subclasses decide what clicking a course does.
 */
package com.jalladex.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.controller.service.schedule.listener.REScheduleAdapter;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.utils.tuple.Tuple2NN;
import com.jalladex.view.MainView;
import com.jalladex.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;
import com.jalladex.view.uicomponents.REListElementDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractSchoolCourseListSubPage extends AbstractListAndSearchSubPage<Object, SchoolCourse> {

	/**
	 * Values returned by getItemViewType; Android requires them to lie between 0 and
	 * getViewTypeCount() - 1, which is 1 here.
	 */
	private final static int VIEW_TYPE_TITLE = 0;
	private final static int VIEW_TYPE_COURSE = 1;
	
	/**
	 * Package-private, so only subclasses in this package can extend the page.
	 */
	AbstractSchoolCourseListSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	protected void getLocalItemList(final Callback<List<Object>> _callback) {
		// The result arrives through a callback, and a null list is turned into an empty one so
		// _callback always receives a non-null list.
		controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override public void result(@Nullable List<SchoolCourseInfo> resultList) {
				List<Object> list = new ArrayList<>();
				if (resultList != null) list.addAll(resultList);
				_callback.result(list);
			}
		});
	}
	
	@Override
	protected void actionClickItem(@NonNull Object item, REAUIActionListenerCallback callback) {
		// Title strings, and any other object that is not a course, return without invoking the
		// callback.
		if (!(item instanceof SchoolCourse)) return; //titles are not clickable
		actionClickSchoolCourse((SchoolCourse) item, callback);
	}
	
	/**
	 * Called only with items that are SchoolCourse instances.
	 */
	protected abstract void actionClickSchoolCourse(SchoolCourse course, REAUIActionListenerCallback callback);

	
	
	
	//*********************
	//** STATICS
	//*********************
	
	public static void setParamsWithSchoolCourse(@NonNull SimpleListElementDisplay.SLEDParams.Builder builder, @NonNull SchoolCourse course) {
		// The course code is always the title; name and description are set only when non-empty,
		// so a course with an empty name gets no short description.
		builder.setLayout(SimpleListElementDisplay.RowLayout.VERY_BIG_ROW_ROUND);
		
		builder.setIcon(new AndroidImageLoaderUtils.RELoadableImage(R.drawable.flat_course_icon_0));
		builder.setIconBackgroundOutline(false);
		
		builder.setTitle(course.course_code);
		
		if (!Utils.isStringNullOrEmpty(course.course_name)) {
			builder.setShortDescription(course.course_name);
		}
		
		if (!Utils.isStringNullOrEmpty(course.course_description)) {
			builder.setLongDescription(course.course_description);
		}
	}
	
	
	
	//*********************
	//** COMPONENTS
	//*********************
	
	@Override
	protected void initComponents(View _contentView) {
		super.initComponents(_contentView);
		
		// Every schoolCoursesChanged notification rebuilds the list through refreshUI.
		addScheduleListener(new REScheduleAdapter() {
			@Override public void schoolCoursesChanged() {
				refreshUI();
			}
		});
	}
	
	@Override
	@NonNull
	protected REArrayAdapter<Object> createItemsListAdapter() {
		return new REArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			public int getViewTypeCount() {
				// One type for calendar title rows and one for course rows, so Android only hands
				// back a recycled convertView of the same kind.
				return 2;
			}
			
			@Override
			public int getItemViewType(int position) {
				Object item = getItem(position);
				// Only the calendar names inserted by getFilteredItemList are Strings; every other
				// item is treated as a course.
				if (item instanceof String) {
					return VIEW_TYPE_TITLE;
				} else {
					return VIEW_TYPE_COURSE;
				}
			}
			
			@Override
			protected boolean ollIsEnabled(int position) {
				// Title rows are disabled, so they cannot be selected or clicked.
				return getItemViewType(position) == VIEW_TYPE_COURSE;
			}
			
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = getItem(position);
				if (item instanceof String) {
					@NonNull final String title = (String) item;
					
					return SlidingTitleListViewAdapter.getDefaultTitleView(controller.getMainActivity(), convertView, parent, title);
				}

				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
				// The cast relies on every non-String item in the list being a SchoolCourse.
				setParamsWithSchoolCourse(builder, (SchoolCourse) item);

				return REListElementDisplay.getViewForListAdapter(controller, convertView, parent, builder);
			}
		};
	}
	
	
	
	@Override
	protected void getFilteredItemList(List<Object> _rawLocalItemList, final Callback<List<Object>> _callback) {
		super.getFilteredItemList(_rawLocalItemList, new Callback<List<Object>>() {
	
			@Override public void result(@Nullable List<Object> filteredList) {
				// Keyed by calendar local_id; each value pairs the calendar name with the courses
				// found in that calendar.
				Map<Integer, Tuple2NN<String, List<SchoolCourse>>> map = new HashMap<>();
				
				if (filteredList != null) {
					@SuppressWarnings("unchecked")
					@NonNull List<SchoolCourseInfo> courses = (List<SchoolCourseInfo>) (List) filteredList;
					for(SchoolCourseInfo courseInfo : courses) {
						UserCalendar calendar = courseInfo.calendar;
						SchoolCourse course = courseInfo.course;
						
						// Entries with no calendar or no course are dropped from the grouped list.
						if (calendar != null && course != null) {
							Tuple2NN<String, List<SchoolCourse>> coursesWithCalendarTuple = map.get(calendar.local_id);
							if (coursesWithCalendarTuple == null) {
								coursesWithCalendarTuple = new Tuple2NN<>(calendar.name, new ArrayList<SchoolCourse>());
								map.put(calendar.local_id, coursesWithCalendarTuple);
							}
							
							coursesWithCalendarTuple.get2().add(course);
						}
					}
				}
				
				for(int calendarId : map.keySet()) {
					if (map.get(calendarId).get2().isEmpty()) {
						map.remove(calendarId);
					}
				}

				// Example: A and C in calendar 1 "Fall" and B in calendar 2 "Winter" give ["Fall",
				// A, C, "Winter", B]; calendars follow HashMap key order, and courses keep their
				// filtered order.
				@NonNull List<Object> finalList = new ArrayList<>();
				for(int calendarId : map.keySet()) {
					Tuple2NN<String, List<SchoolCourse>> coursesWithCalendarTuple = map.get(calendarId);
					finalList.add(coursesWithCalendarTuple.get1()); //add the calendar title
					finalList.addAll(coursesWithCalendarTuple.get2()); //add the courses for this calendar
				}
				
				_callback.result(finalList);
			}
		});
	}
}
