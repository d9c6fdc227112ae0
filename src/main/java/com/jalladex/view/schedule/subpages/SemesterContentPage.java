/*
 * Lists the courses that belong to one user calendar under an upper-cased courses header, and
 * opens a course's material page when its row is tapped. On refresh, the schedule manager's course
 * calendars are fetched, filtered to this calendar's id and pushed into the adapter on the UI
 * thread. The settings button opens SemesterEditPage for the same calendar.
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
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.schoolcourse.SchoolCourseListPage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;

import java.util.ArrayList;
import java.util.List;

public class SemesterContentPage extends SubPage {
	
	/**
	 * Supplies the page title and the id that course entries are matched against.
	 */
	private final UserCalendar calendar;
	/**
	 * Holds a mix of header strings and SchoolCourse rows; its contents are replaced on every
	 * refresh.
	 */
	private ItemListAdapter<Object> contentAdapter;
	
	public SemesterContentPage(@NonNull MainViewController mainViewController, @NonNull UserCalendar calendar) {
		super(mainViewController);
		this.calendar = calendar;
	}
	
	@Override
	protected int getLayoutID() { return R.layout.subpage_semester_content; }
	@Override
	protected String getTitleString() { return calendar.name; }
	
	@Override
	protected void initComponents(View baseLayout) {
		final ListView listView = baseLayout.findViewById(R.id.subpage_semester_content_listview);
		contentAdapter = new ItemListAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View getItemView(int position, View view, ViewGroup parent) { 
				// Anything that is not a course, which here is the header string, is drawn as a
				// title row from its toString.
				Object element = getItem(position);
				if (element instanceof SchoolCourse) {
					ListElementData row = new ListElementData();
					SchoolCourseListPage.fillCourseRow(row, (SchoolCourse) element);
					return ListElementViews.bindListElement(controller.getMainActivity(), view, parent, row);
				} else { 
					ListElementViews.TitleViewHolder.TitleBuilder settings = new ListElementViews.TitleViewHolder.TitleBuilder(controller.getMainActivity());
					settings.setTitle(element.toString());
					return ListElementViews.bindTitleDisplay(settings, view, parent);
				}
			}
			
			// Headers are type 0 and disabled, courses are type 1 and enabled; for the list
			// [COURSES, c1, c2] the types are 0, 1, 1. getViewTypeCount must stay 2 to cover these
			// two values.
			@Override protected boolean isItemEnabled(int position) { return getItemViewType(position) == 1; }
			@Override public int getViewTypeCount() { return 2; }
			@Override public int getItemViewType(int position) { return getItem(position) instanceof SchoolCourse ? 1 : 0; }
		};
		listView.setAdapter(contentAdapter);
		listView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> listView, View view, int position, long id, ClickCallback callback) {
				// Taps on anything other than a course row do nothing.
				Object element = listView.getItemAtPosition(position);
				if (element instanceof SchoolCourse) {
					openPage(new CourseMaterialDetailPage(mainView, ((SchoolCourse) element).id));
					callback.complete();
				}
			}
		});
		
		// contentAdapter is assigned above, so it exists before this first refresh fills it.
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable callback) {
		controller.getScheduleManager().requestCourseCalendars(new ResultCallback2<CourseCalendarResult>() {
			@Override
			public void result(@NonNull CourseCalendarResult result) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						populateCourses(CourseCalendarEntry.fromResult(result));
					}
				});
				// Runs right after the list update is posted, so it can finish before
				// populateCourses has run on the UI thread.
				callback.run();
			}
		});
	}
	
	private void populateCourses(@Nullable List<CourseCalendarEntry> updatedCourses) {
		// Clearing first means a null or unmatched result leaves an empty list rather than stale
		// rows.
		contentAdapter.clear();
		
		List<SchoolCourse> filteredCourses = new ArrayList<SchoolCourse>();
		if (updatedCourses != null) {
			for (final CourseCalendarEntry entry : updatedCourses) {
				// Entries with no course or no calendar are dropped, as are entries belonging to
				// other calendars.
				if (entry.course != null && entry.calendar != null && entry.calendar.id == calendar.id) {
					filteredCourses.add(entry.course);
				}
			}
		}
		
		// The header is added only when at least one course matched.
		if (!filteredCourses.isEmpty()) {
			contentAdapter.add(GeneralUtils.toUpperCase(controller.getMainActivity().getString(R.string.courses)));
			for (SchoolCourse course : filteredCourses) {
				contentAdapter.add(course);
			}
		}
		
		// Notifies once after the whole batch of clear and add calls.
		contentAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback callback) {
		openPage(new SemesterEditPage(mainView, calendar));
		callback.complete();
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SEMESTER_CONTENT;
	}
}
