/*
 * Lists a user's grades limited to a set of course ids, labelling each row with its course code
 * and, when found, the title and description of the matching user event. A refresh sends the
 * grade, course and user-event requests at once. A background task then blocks on all of them
 * inside GradesData, which filters grades and courses to the id set and indexes courses and events
 * by id. The result is posted to the UI thread, where refreshUIRun rebuilds the adapter and footer
 * that initComponents created, so initComponents must run before any refresh. Each time the view
 * is added, a refresh starts.
 */
package com.jalladex.view.page.schedule.subpage.grades;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.studentlifemobileapi.resource.Grade;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.jalladex.utils.CallbackNN;
import com.jalladex.utils.tuple.Tuple3;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uicomponents.REUIBlockArrayAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBMyEventsListItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMyGradesListingSubPage extends AbstractSubPage {
	
	/**
	 * Acts as the filter: grades and courses whose ids are not in this set are dropped. A set of
	 * exactly one id also narrows the requests to that course.
	 */
	@NonNull
	private final Set<Integer> courseIds;
	
	/**
	 * Empty-state footer; it starts hidden and is shown only when a refresh yields no grades.
	 */
	private UIBEmptyStateListFooter emptyStateUIBlock;
	
	private REUIBlockArrayAdapter mainListAdapter;
	
	AbstractMyGradesListingSubPage(MainView controller, @NonNull Set<Integer> courseIds) {
		super(controller);
		this.courseIds = courseIds;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_my_grades_listing;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.grades;
	}

	@Override
	protected void initComponents(View v) {
		
		ListView mainListView = (ListView) v.findViewById(R.id.subpage_my_grades_listing_main_listview);
		mainListView.setFooterDividersEnabled(false);
		
		emptyStateUIBlock = UIBlocksContainer.createUIBlock(controller.getMainActivity(), new UIBEmptyStateListFooter.Params(controller.getMainActivity())
				.setParentListView(mainListView).setHintText(R.string.grades_empty_placeholder_text)
				.setIconImageResId(R.drawable.ic_grades_empty));
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		mainListView.addFooterView(emptyStateUIBlock.getInflatedView());
		emptyStateUIBlock.setVisible(false);
		
		// ollIsEnabled is overridden to return false for every position, and no item click
		// listener is set on this list.
		mainListAdapter = new REUIBlockArrayAdapter(controller.getMainActivity(), UIBMyEventsListItem.Params.class) {
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
		};
		mainListView.setAdapter(mainListAdapter);
	}

	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		// The wait view stays up until the fetch callback hides it.
		setWaitViewVisible(true);
		
		fetchItemsList(new CallbackNN<GradesData>() {
			@Override
			public void result(@NonNull final GradesData _result) {
				
				// The callback arrives on a background task, so the adapter rebuild is posted to
				// the UI thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(_result);					
					}
				});
				
				// These run on the background thread right after posting, so the end runnable and
				// hiding the wait view may happen before refreshUIRun has run.
				_refreshEndRunnable.run();
				setWaitViewVisible(false);
			}
		});
	}
	
	@UiThread
	private void refreshUIRun(@NonNull GradesData _result) {
		// Full rebuild: the list is cleared and each filtered grade becomes one row.
		mainListAdapter.clear();
		for (Grade item : _result.gradesList) {
			UIBMyEventsListItem.Params uiBlockParams = new UIBMyEventsListItem.Params(controller.getMainActivity());
			uiBlockParams.setCategoryText(getCourseCode(_result, item));
			// The grade value is shown in the row's date slot.
			uiBlockParams.setDateText(item.grade);
			
			UserEvent userEvent = getItemAsUserEvent(_result, item);
			// If no event matches user_event_id, the title and description stay unset.
			if (userEvent != null) {
				uiBlockParams.setTitleText(userEvent.title);
				uiBlockParams.setDescriptionText(userEvent.description);
			}			
			mainListAdapter.add(uiBlockParams);
		}
		emptyStateUIBlock.setVisible(_result.gradesList.isEmpty());
		mainListAdapter.notifyDataSetChanged();
	}
	
	@NonNull
	private String getCourseCode(@NonNull GradesData _result, @NonNull Grade _item) {
		// coursesMap only holds courses whose ids are in courseIds, so an unknown or filtered-out
		// course gives an empty code.
		SchoolCourse course = _result.coursesMap.get(_item.course_id);
		return course == null ? "" : course.course_code;
	}
	
	@Nullable
	private UserEvent getItemAsUserEvent(@NonNull GradesData _result, @NonNull Grade _item) {
		// Null when no event with that id was returned, for example when the user-event request
		// gave no resource.
		return _result.eventsMap.get(_item.user_event_id);
	}
	
	/**
	 * All requests are sent before any wait, so they can run concurrently. Only the background
	 * task blocks, inside the GradesData constructor.
	 */
	private void fetchItemsList(final CallbackNN<GradesData> _callback) {
		GetRequestCallBackAsyncWrapper<ResourcesListResource<Grade>> callBackGradesList = new GetRequestCallBackAsyncWrapper<ResourcesListResource<Grade>>(new GetRequestCallBack<ResourcesListResource<Grade>>());
		// Example: courseIds {42} gives 42, so grades are requested for course 42 and that course
		// is fetched by id. Sets like {3, 7}, or an empty set, give null, so all grades and the
		// user's current courses are fetched and then filtered locally.
		Integer optCourseId = courseIds.size() == 1 ? courseIds.iterator().next() : null;
		controller.getWebserviceAPISubController().getAllGrades(optCourseId, callBackGradesList);
		
		GetRequestCallBackAsyncWrapper<ResourcesListResource<SchoolCourse>> callBackSchoolCourses = null;
		GetRequestCallBackAsyncWrapper<SchoolCourse> callBackSchoolCourse = null;
		
		// Afterwards exactly one of the two course callbacks is non-null; GradesData skips the
		// null one.
		if (optCourseId == null) {
			callBackSchoolCourses = new GetRequestCallBackAsyncWrapper<ResourcesListResource<SchoolCourse>>(new GetRequestCallBack<ResourcesListResource<SchoolCourse>>());
			controller.getWebserviceAPISubController().getCurrentUserSchoolCourses(callBackSchoolCourses);
		} else {
			callBackSchoolCourse = new GetRequestCallBackAsyncWrapper<SchoolCourse>(new GetRequestCallBack<SchoolCourse>());
			controller.getWebserviceAPISubController().getSchoolCourseById(optCourseId, callBackSchoolCourse);
		}
		
		GetRequestCallBackAsyncWrapper<ResourcesListResource<UserEvent>> callBackUserEvents = new GetRequestCallBackAsyncWrapper<ResourcesListResource<UserEvent>>(new GetRequestCallBack<ResourcesListResource<UserEvent>>());
		controller.getWebserviceAPISubController().getAllUserEvents(callBackUserEvents);
		
		// Final copies so the anonymous Runnable can capture them.
		final GetRequestCallBackAsyncWrapper<ResourcesListResource<Grade>> gradesCB = callBackGradesList;
		final GetRequestCallBackAsyncWrapper<SchoolCourse> courseCB = callBackSchoolCourse;
		final GetRequestCallBackAsyncWrapper<ResourcesListResource<SchoolCourse>> coursesCB = callBackSchoolCourses;
		final GetRequestCallBackAsyncWrapper<ResourcesListResource<UserEvent>> userEventCB = callBackUserEvents;
		
		controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				// Must run off the UI thread, because the GradesData constructor waits on every
				// request.
				_callback.result(new GradesData(courseIds, gradesCB, courseCB, coursesCB, userEventCB));		
			}
		});
	}
	
	/**
	 * Built entirely in its constructor. The three collections are filled once and then only read
	 * by refreshUIRun.
	 */
	private static final class GradesData {
		final List<Grade> gradesList = new ArrayList<>();
		final Map<Integer, SchoolCourse> coursesMap = new HashMap<>();
		final Map<Integer, UserEvent> eventsMap = new HashMap<>();
		
		GradesData(
				@NonNull Set<Integer> courseIds, 
				@Nullable GetRequestCallBack<ResourcesListResource<Grade>> callBackGrades,
				@Nullable GetRequestCallBack<SchoolCourse> callBackSchoolCourse,
				@Nullable GetRequestCallBack<ResourcesListResource<SchoolCourse>> callBackSchoolCourses,
				@Nullable GetRequestCallBack<ResourcesListResource<UserEvent>> callBackUserEvents) {
			
			if (callBackGrades != null) {
				Tuple3<ResourcesListResource<Grade>, String, Integer> result = callBackGrades.waitAndGetResult();
				// A null first element means no resource came back, which leaves gradesList empty.
				if (result.get1() != null) {
					for (Grade grade : result.get1().resourcesList) {
						// Grades are filtered even when the request was already narrowed to one
						// course.
						if (!courseIds.contains(grade.course_id)) {
							continue;
						}
						gradesList.add(grade);
					}
				}
			}
				
			// Courses from the single-course and list requests are merged here, then filtered by
			// id.
			List<SchoolCourse> coursesList = new ArrayList<>();
			if (callBackSchoolCourse != null) {
				Tuple3<SchoolCourse, String, Integer> result = callBackSchoolCourse.waitAndGetResult();
				if (result.get1() != null) {
					coursesList.add(result.get1());
				}
			}
			if (callBackSchoolCourses != null) {
				Tuple3<ResourcesListResource<SchoolCourse>, String, Integer> result = callBackSchoolCourses.waitAndGetResult();
				if (result.get1() != null) {
					coursesList.addAll(result.get1().resourcesList);
				}
			}
			for (SchoolCourse course : coursesList) {
				if (!courseIds.contains(course.id)) {
					continue;
				}
				// A duplicate course id overwrites the earlier entry.
				coursesMap.put(course.id, course);
			}
			
			// Events are not filtered by course. They are keyed by id, and later duplicates
			// overwrite earlier ones.
			if (callBackUserEvents != null) {
				Tuple3<ResourcesListResource<UserEvent>, String, Integer> result = callBackUserEvents.waitAndGetResult();
				if (result.get1() != null) {
					for (UserEvent user_event : result.get1().resourcesList) {
						eventsMap.put(user_event.id, user_event);
					}
				}
			}
			
		}
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		// Re-adding the view always triggers a fresh fetch.
		refreshUI();
	}

}
