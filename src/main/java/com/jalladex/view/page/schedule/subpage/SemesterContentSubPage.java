/*
 * Lists the courses that belong to one semester under a single upper-case "courses" header.
 * Tapping a course opens its home sub page, and the settings button opens the semester editor.
 * initComponents sets up an adapter with two row kinds, header strings and SchoolCourse rows, then
 * starts refreshUI. refreshUIImpl fetches every course entry from the schedule manager
 * asynchronously, and refreshUIRun rebuilds the adapter on the UI thread with only the courses
 * whose calendar has this semester's local_id.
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
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;
import com.jalladex.view.page.schedule.subpage.schoolcourselist.AbstractSchoolCourseListSubPage;

import java.util.ArrayList;
import java.util.List;

public class SemesterContentSubPage extends AbstractSubPage {
	
	/**
	 * Holds mixed items: plain header strings and SchoolCourse objects, told apart by instanceof
	 * checks everywhere they are read.
	 */
	private REArrayAdapter<Object> contentListArrayAdapter;
	
	private final UserCalendar semester;
	
	public SemesterContentSubPage(@NonNull MainView _mainView, @NonNull UserCalendar _semester) {
		super(_mainView);

		this.semester = _semester;
	}

	@Override
	protected int getLayoutID() { return R.layout.subpage_semester_content; }
	
	@Override
	protected String getTitleString() {
		return semester.name;
	}
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.SEMESTER_CONTENT;
	}
	
	@Override
	protected void initComponents(View _contentView) {
		final ListView contentListView = (ListView) _contentView.findViewById(R.id.subpage_semester_content_listview); 
		
		contentListArrayAdapter = new REArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			
			@Override
			public int getItemViewType(int _position) {
				// Courses are type 1 and anything else is type 0; values must stay below
				// getViewTypeCount, because ListView uses them to index its pools of recycled
				// rows.
				Object obj = getItem(_position);
				
				if (obj instanceof SchoolCourse) {
					return 1;
				}
				
				return 0;
			}
			
			@Override
			public int getViewTypeCount() {
				return 2;
			}
			
			@Override
			@NonNull
			public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
				Object obj = getItem(_position);
				
				if (obj instanceof SchoolCourse) {
					SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
					
					AbstractSchoolCourseListSubPage.setParamsWithSchoolCourse(builder, (SchoolCourse) obj);
					
					return SimpleListElementDisplay.getViewForListAdapter(controller.getMainActivity(), _convertView, _parent, builder);
				}
				
				// Every item that is not a course is drawn as a title header from its toString
				// text.
				return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView(new SimpleListElementDisplay.TitleHeaderViewHolder.Params(controller.getMainActivity()).
						setTitleText(obj.toString()), _convertView, _parent);
			}
			
			@Override
			protected boolean ollIsEnabled(int _position) {
				return getItemViewType(_position) == 1;
			}
			
		};
		
		contentListView.setAdapter(contentListArrayAdapter);
		
		contentListView.setOnItemClickListener(new REAOnItemClickListener(AppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _clickedView, int _position, long _id, REAUIActionListenerCallback _uiActionListenerCallback) {
				// Checks the type again, so a tap on any non-course position does nothing and the
				// callback is not completed.
				Object obj = contentListView.getItemAtPosition(_position);
				
				if (obj instanceof SchoolCourse) {
					SchoolCourse schoolCourse = (SchoolCourse) obj;
					
					openPage(new SchoolCourseHomeSubPage(mainView, schoolCourse.local_id));
					
					_uiActionListenerCallback.onUIActionCompleted();
				}
			} 
		});
		
		refreshUI();
	}
	
	@Override
	protected void actionSettingsButton(REAUIActionListenerCallback _callback) {
		openPage(new NewOrEditSemesterSubPage(mainView, semester));
		
		_callback.onUIActionCompleted();
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		controller.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable final List<SchoolCourseInfo> _result) {
				// The adapter is changed on the UI thread; _refreshEndRunnable is called right
				// after posting and does not wait for refreshUIRun to run.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(_result);
					}
				});

				_refreshEndRunnable.run();
			}
		});
	}
	
	private void refreshUIRun(@Nullable List<SchoolCourseInfo> schoolCourseInfos) {
		// Rebuilds from scratch on each refresh, so removed courses disappear and repeated
		// refreshes never add duplicates.
		contentListArrayAdapter.clear();

		List<SchoolCourse> coursesList = new ArrayList<>();

		if (schoolCourseInfos != null) {
			for (SchoolCourseInfo schoolCourseInfo : schoolCourseInfos) {
				// Entries missing a course or a calendar are skipped, and the rest are kept only
				// when their calendar's local_id equals this semester's.
				if (schoolCourseInfo.course == null) continue;
				if (schoolCourseInfo.calendar == null) continue;
				
				if (schoolCourseInfo.calendar.local_id != semester.local_id) continue;
				
				coursesList.add(schoolCourseInfo.course);
			}
		}

		// The header is added only when at least one course matched, so a semester with no courses
		// shows an empty list.
		if (!coursesList.isEmpty()) {
            contentListArrayAdapter.add(Utils.toUpperCase(controller.getMainActivity().getString(R.string.courses)));
    		for (SchoolCourse course : coursesList) {
    			contentListArrayAdapter.add(course);
    		}
        }

		// Tells the ListView to redraw after the clear and the adds have all been applied.
		contentListArrayAdapter.notifyDataSetChanged();
	}	
}
