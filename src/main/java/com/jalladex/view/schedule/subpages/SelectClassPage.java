/*
 * Shows the user's courses, one row per course plus a final none row, and reports the tapped
 * course to a subclass through onCourseSelected. initComponents asks the schedule manager for
 * course calendars, filters the answer, then switches to the UI thread to build the list. The same
 * list backs both the adapter and the click handler, so a row's position maps directly to its
 * entry.
 */
package com.jalladex.view.schedule.subpages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementData;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.data.courses.model.CourseCalendarResult;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectClassPage extends SubPage {
	
	/**
	 * Set in initComponents and filled later by showCourses once the course calendars arrive.
	 */
	private ListView courseListView;
	
	public SelectClassPage(MainViewController mainViewController) {
		super(mainViewController);
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.select_class;
	}
	
	@Override
	public void initComponents(View baseLayout) {
		courseListView = baseLayout.findViewById(R.id.subpage_select_class_listview);
		
		controller.getScheduleManager().requestCourseCalendars(new ResultCallback2<CourseCalendarResult>() {
			@Override
			public void result(@NonNull CourseCalendarResult result) {
				List<Integer> alreadyUsedIDs = new ArrayList<Integer>(); 
				List<CourseCalendarEntry> entries = new ArrayList<CourseCalendarEntry>(); 
				// A course can appear under several calendar entries; only the first entry for
				// each course id is kept, and entries with no course are skipped. For entries with
				// ids 7, 7, 9 the list becomes 7, 9, then the null row.
				for (CourseCalendarEntry entry : CourseCalendarEntry.fromResult(result)) {
					if (entry.course != null && !alreadyUsedIDs.contains(entry.course.id)) {
						alreadyUsedIDs.add(entry.course.id);
						entries.add(entry);
					}
				}
				// trailing null entry is shown as the "none" row
				entries.add(null); 
				
				// The result may arrive off the UI thread; runOnUiThread runs the update at once
				// when already on it, and otherwise posts it.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCourses(entries);
					}
				});
			}
		});
	}
	
	private void showCourses(final List<CourseCalendarEntry> courses) {
		ItemListAdapter<CourseCalendarEntry> courseListAdapter = new ItemListAdapter<CourseCalendarEntry>(controller.getMainActivity(), android.R.layout.simple_list_item_1, courses) {
			@NonNull
			@Override
			public View getItemView(final int position, View view, ViewGroup parent) { 
				// Positions past the end and the trailing null entry both fall into the else
				// branch and draw the none row.
				final CourseCalendarEntry entry = position >= getCount() ? null : getItem(position);
				ListElementData displayElement = new ListElementData();
				if (entry != null && entry.course != null) {
					displayElement.setTitle(entry.course.course_code);
					// Name and description are optional; an empty one leaves that part of the row
					// unset.
					if (!GeneralUtils.isEmpty(entry.course.course_name)) {
						displayElement.setSubtitle(entry.course.course_name);
					}
					if (!GeneralUtils.isEmpty(entry.course.course_description)) {
						displayElement.setLongDescription(entry.course.course_description);
					}
				} else {
					displayElement.setTitle(controller.getMainActivity().getString(R.string.none));
				}
				
				return ListElementViews.bindListElement(controller.getMainActivity(), view, parent, displayElement);
			}
		};
		courseListView.setAdapter(courseListAdapter);
		// The wait view is hidden only once the adapter is in place.
		setWaitViewVisible(false);
		
		courseListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				// courses is the list given to the adapter, so the last position yields the null
				// entry and reports no course.
				CourseCalendarEntry entry = courses.get(position);
				onCourseSelected(entry == null ? null : entry.course);
				closeSubPage();
				// The analytics extra is the course id, or null for the none row.
				callback.completeWithExtra(entry == null ? null : entry.course == null ? null : entry.course.id);
			}
		});
	}
	
	/**
	 * Called with null when the none row is tapped.
	 */
	protected abstract void onCourseSelected(@Nullable SchoolCourse course);
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SELECT_FROM_CURRENT_CLASSES;
	}
}
