/*
 * Lists the user's school courses so one can be picked, and passes the choice to
 * schoolCourseSelected, which each subclass implements. initComponents requests the course list
 * asynchronously, removes duplicates and appends a row for no selection. It then posts the list to
 * the UI thread, where setSchoolCoursesListRun installs the adapter and the click handler. A click
 * reports the course, or null for the trailing row, and closes the page.
 */
package com.jalladex.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectClassSubPage extends AbstractSubPage {

	private ListView coursesListView;

	public SelectClassSubPage(MainView mainPage){
		super(mainPage);
	}

	/**
	 * The adapter and the click handler share the same courses list, so a clicked position maps to
	 * the entry that was drawn there.
	 */
	private void setSchoolCoursesListRun(final List<SchoolCourseInfo> courses) {
		coursesListView.setAdapter(new REArrayAdapter<SchoolCourseInfo>(controller.getMainActivity(),
				android.R.layout.simple_list_item_1, courses) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				// Positions past the end and the null trailing row both render with the "none"
				// title.
				SchoolCourseInfo elt = position >= getCount() ? null : getItem(position);
				SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
				
				if (elt == null || elt.course == null) {
					builder.setTitle(controller.getMainActivity().getString(R.string.none));
				}
				else {
					builder.setTitle(elt.course.course_code);
					if (!Utils.isStringNullOrEmpty(elt.course.course_name)) {
						builder.setShortDescription(elt.course.course_name);
					}
					if (!Utils.isStringNullOrEmpty(elt.course.course_description)) {
						builder.setLongDescription(elt.course.course_description);
					}
				}
				
				return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), convertView, parent, builder);
			}
		});
		setWaitViewVisible(false);
		
		coursesListView.setOnItemClickListener(new REAOnItemClickListener(AppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, REAUIActionListenerCallback ollActionCompletedCallback) {
				SchoolCourseInfo schoolCourse = courses.get(position);
				
				// For the trailing null row, subclasses receive null, meaning no class was chosen.
				schoolCourseSelected(schoolCourse == null ? null : schoolCourse.course);
				
				closeSubPage();
				// The analytics callback receives the course id, or null for the no-class row.
				ollActionCompletedCallback.onUIActionCompleted(schoolCourse == null || schoolCourse.course == null ? null : schoolCourse.course.id);
			}
		});
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.SELECT_FROM_CURRENT_CLASSES;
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
	public void initComponents(View mainView) {
		coursesListView = (ListView) mainView.findViewById(R.id.subpage_select_class_listview);
		
		controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable final List<SchoolCourseInfo> courses) {
				// Keeps only the first entry for each course local_id and drops entries without a
				// course; a null list yields just the no-class row.
				List<Integer> seenCoursesIds = new ArrayList<>();
				final List<SchoolCourseInfo> coursesToUse = new ArrayList<>();
				if (courses != null) {
					for (SchoolCourseInfo course : courses) {
						if (course.course == null || seenCoursesIds.contains(course.course.local_id)) {
							continue;
						}
						seenCoursesIds.add(course.course.local_id);
						coursesToUse.add(course);
					}
				}
				
				// Trailing row to select no class
				coursesToUse.add(null);
				
				// The adapter is set through runOnUiThread because it changes the list view.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setSchoolCoursesListRun(coursesToUse);
					}
				});
			}
		});
	}
	
	/**
	 * Called from the list's click handler just before the page closes, with null when the
	 * no-class row is picked.
	 */
	protected abstract void schoolCourseSelected(@Nullable SchoolCourse schoolCourse);
}
