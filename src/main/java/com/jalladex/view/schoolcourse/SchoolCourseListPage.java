/*
 * Base for pages that list the user's schedule courses grouped under their calendar names. loadAll
 * turns the schedule manager's course calendars into CourseCalendarEntry items. filterItems lets
 * the parent filter them, then rebuilds the list as calendar-name strings, each followed by that
 * calendar's SchoolCourse objects. The adapter renders strings as header rows and courses as
 * course rows, and onItemSelected forwards only SchoolCourse items to the subclass's openCourse. A
 * schedule listener refreshes the page whenever the schedule changes.
 */
package com.jalladex.view.schoolcourse;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.rows.StringRowView;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.data.courses.model.CourseCalendarResult;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.listsearch.SearchableListPage;
import com.jalladex.view.uicomponents.UserRowFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class SchoolCourseListPage extends SearchableListPage<Object, SchoolCourse> {
	
	/**
	 * Package-private, so only subclasses in this package can call it.
	 */
	SchoolCourseListPage(MainViewController controller) {
		super(controller);
	}
	
	/**
	 * Fills r as a large, rounded, non-clickable course row with a fixed course icon and the
	 * course code as title. The name and description are set only when non-empty, so blank fields
	 * are not shown as empty text.
	 */
	public static void fillCourseRow(@NonNull ListElementData r, @NonNull SchoolCourse c) {
		r.setElementSize(ListElementViews.ElementSize.VERY_BIG_ROW_ROUND);
		r.setImage(new ImageLoader.ImageSource(R.drawable.flat_course_icon_0));
		r.setClickable(false);
		r.setTitle(c.course_code);
		
		if (!GeneralUtils.isEmpty(c.course_name))
			r.setSubtitle(c.course_name);
		
		if (!GeneralUtils.isEmpty(c.course_description))
			r.setLongDescription(c.course_description);
	}
	
	@Override
	protected void loadAll(final ResultCallback<List<Object>> callback) {
		controller.getScheduleManager().requestCourseCalendars(new ResultCallback2<CourseCalendarResult>() {
			@Override
			public void result(@NonNull CourseCalendarResult value) {
				// Every entry is passed on; filterItems later decides which ones stay visible.
				List<CourseCalendarEntry> courseCalendarEntries = CourseCalendarEntry.fromResult(value);
				
				List<Object> res = new ArrayList<>();
				res.addAll(courseCalendarEntries);
				callback.result(res);
			}
		});
	}
	
	protected abstract void openCourse(SchoolCourse course, ClickCallback callback);
	
	@Override
	protected void onItemSelected(@NonNull Object item, ClickCallback callback) {
		// Calendar-name header strings are also list items; they are ignored here, and the adapter
		// disables them as well.
		if (! (item instanceof SchoolCourse))
			return;
		
		openCourse((SchoolCourse) item, callback);
	}
	
	@Override
	protected void filterItems(List<Object> loadedItems, final ResultCallback<List<Object>> callback) {
		// The parent's filter runs first. Its result, or an empty list when it returns null, is
		// then grouped by calendar id into (calendar name, courses) pairs.
		super.filterItems(loadedItems, new ResultCallback<List<Object>>() {
			@Override
			public void result(@Nullable List<Object> resultValue) {
				
				Map<Integer, Pair<String, List<SchoolCourse>>> courseCalendarsMap = new HashMap<>();
				
				for (Object elt : resultValue == null ? new ArrayList<>() : resultValue) {
					CourseCalendarEntry entry = ((CourseCalendarEntry) elt);
					UserCalendar calendar = entry.calendar;
					SchoolCourse schoolCourse = entry.course;
					
					// Entries missing a calendar or a course are dropped rather than shown without
					// a header.
					if (calendar != null && schoolCourse != null) {
						Pair<String, List<SchoolCourse>> listMap = courseCalendarsMap.get(calendar.id);
						if (listMap == null) {
							listMap = new Pair<>(calendar.name, new ArrayList<SchoolCourse>());
							courseCalendarsMap.put(calendar.id, listMap);
						}
						listMap.getSecond().add(schoolCourse);
					}
				}
				
				// remove the calendars that have no courses left after the filter
				for (Iterator<Integer> calIds = courseCalendarsMap.keySet().iterator(); calIds.hasNext(); ) {
					Pair<String, List<SchoolCourse>> listMap = courseCalendarsMap.get(calIds.next());
					if (listMap == null || !listMap.getSecond().isEmpty())
						continue;
					
					calIds.remove();
				}
				
				List<Object> newValue = new ArrayList<>();
				// Flattens the map into header, courses, header, courses. Example: (cal 1 "Fall",
				// A), (cal 2 "Spring", B), (cal 1, C) give "Fall", A, C and "Spring", B. Courses
				// keep the filter's order, but HashMap iteration sets the order of the calendar
				// groups.
				for (Integer calId : courseCalendarsMap.keySet()) {
					Pair<String, List<SchoolCourse>> calCourses = courseCalendarsMap.get(calId);
					if (calCourses == null)
						continue;
					newValue.add(calCourses.getFirst());//to add the title
					newValue.addAll(calCourses.getSecond());//to add the list of related courses
				}
				
				callback.result(newValue);
			}
		});
	}
	
	@NonNull
	@Override
	protected ItemListAdapter<Object> createListAdapter() {
		return new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public int getViewTypeCount() {
				// Type 0 is a calendar header string and type 1 is a course row.
				return 2;
			}
			
			@Override
			public int getItemViewType(int position) {
				Object item = getItem(position);
				
				if (item instanceof String)
					return 0;
				
				return 1;
			}
			
			@Override
			@NonNull
			public View getItemView(int location, View convertView, ViewGroup parent) {
				Object item = getItem(location);
				
				if (item instanceof String) {
					
					return StringRowView.createView(controller.getMainActivity(), convertView, parent, (String) item);
					
				} else {
					ListElementData r = new ListElementData();
					// Every non-string item is treated as a SchoolCourse, which holds for the
					// lists that filterItems builds.
					fillCourseRow(r, (SchoolCourse) item);
					
					return UserRowFactory.createRow(controller, convertView, parent, r);
				}
			}
			
			@Override
			protected boolean isItemEnabled(int position) {
				// Only course rows react to taps; header rows are disabled.
				return getItemViewType(position) == 1;
			}
		};
	}
	
	@Override
	protected void initComponents(View view) {
		super.initComponents(view);
		
		// Reloads the list on any schedule update so that added or removed courses show up.
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleUpdated() {
				refreshUI();
			}
		});
	}
	
}
