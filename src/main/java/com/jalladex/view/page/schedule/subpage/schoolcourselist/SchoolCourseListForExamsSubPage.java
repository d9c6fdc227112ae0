/*
 * Exam variant of the course list. Before the base filtering runs, it asks the web service for the
 * exam times of the local courses, groups them by course id and records which ids have exams;
 * passesFilter keeps only those ids. A text search also queries exam times, groups them into a
 * separate map and returns one placeholder SchoolCourse per course found. A click looks for the
 * course's exam list in the local map first and then in the search map, and opens the exam times
 * page with it.
 */
package com.jalladex.view.page.schedule.subpage.schoolcourselist;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.schedule.subpage.courses.details.SchoolCourseExamTimesSubPage;
import com.jalladex.view.page.schedule.subpage.listandsearchpage.AbstractListAndSearchSubPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class SchoolCourseListForExamsSubPage extends AbstractSchoolCourseListSubPage {

	private final Map<Integer, List<SchoolCourseExamTime>> localCourseIdToExamTimeListMap = new HashMap<>(); //stores the result of the WS call for the local list of school courses per courseId -> list of exams
	/**
	 * Ids of courses with at least one exam time, added as the local exam query returns;
	 * passesFilter checks course ids against it.
	 */
	private final Set<Integer> courseWithExamIdSet = new TreeSet<>();
	/**
	 * Exam times from the latest text search, grouped by course id; each search clears and refills
	 * it.
	 */
	private final Map<Integer, List<SchoolCourseExamTime>> searchResultCourseIdToExamTimeListMap = new HashMap<>();
	
	public SchoolCourseListForExamsSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	@Nullable
	protected SearchHandler<SchoolCourse> createSearchHandler() {
		return new AbstractListAndSearchSubPage.SearchHandler<SchoolCourse>() {
			@Override
			public void performSearch(String queryText, final Callback<List<SchoolCourse>> _callback) {
				controller.getWebserviceAPISubController().getSchoolCourseExamTimes(queryText, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
					@Override protected void requestResult(ResourcesListResource<SchoolCourseExamTime> examTimeResourceListRequest) {
						List<SchoolCourse> searchResultList = new ArrayList<>();
						// No id set is passed, so search results never change what passesFilter
						// accepts; the list gets one placeholder course per distinct course id.
						setMapWithWSQueryResult(searchResultCourseIdToExamTimeListMap, examTimeResourceListRequest, null, searchResultList);
						_callback.result(searchResultList);
					}
				});
			}
			@Override public int getNoSearchResultTextResId() { return R.string.no_exam_times_found; }
		};
	}
	
	/**
	 * Clears the map, then groups the exam times by school_course_id. Only the first exam of each
	 * course adds its id to the set and a course to the list. Example: exams for courses 5, 7, 5
	 * give {5: [e1, e3], 7: [e2]}, ids 5 and 7, and courses for 5 then 7. A null response leaves
	 * the map empty.
	 */
	private void setMapWithWSQueryResult(Map<Integer, List<SchoolCourseExamTime>> map, ResourcesListResource<SchoolCourseExamTime> examTimeResourceListRequest, @Nullable Set<Integer> courseIdSetToFill, @Nullable List<SchoolCourse> courseSetToFill) {
		map.clear();
		
		if (examTimeResourceListRequest != null) {
			for(SchoolCourseExamTime examTime : examTimeResourceListRequest.resourcesList) {
				List<SchoolCourseExamTime> courseExamTimeList = map.get(examTime.school_course_id);
				if (courseExamTimeList == null) {
					courseExamTimeList = new ArrayList<>();
					map.put(examTime.school_course_id, courseExamTimeList);
					if (courseIdSetToFill != null) courseIdSetToFill.add(examTime.school_course_id);
					// The course is built only from the exam time's course id, name and code, with
					// an empty string as the last argument.
					if (courseSetToFill != null) courseSetToFill.add(new SchoolCourse(examTime.school_course_id, examTime.course_name, examTime.course_code, ""));
				}
				courseExamTimeList.add(examTime);
			}
		}
	}
	
	@Override
	protected int getTitleStringResId() { return R.string.exams; }
	
	@Override
	protected int getEmptyStateTextViewTextResId() { return R.string.school_course_exams_empty_state_text; }
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() { return AppContext.EXAM_SEARCH; }

	@Override
	protected void getFilteredItemList(final List<Object> _rawLocalItemList, final Callback<List<Object>> _callback) {
		// TreeSet removes duplicate course ids before they are sent in the request.
		Set<Integer> courseIdSet = new TreeSet<>();
		@SuppressWarnings("unchecked")
		@NonNull List<SchoolCourseInfo> courses = (List<SchoolCourseInfo>) (List) _rawLocalItemList;
		for(final SchoolCourseInfo courseInfo : courses) {
			// Null infos and infos without a course add no id.
			if (courseInfo != null && courseInfo.course != null) {
				courseIdSet.add(courseInfo.course.id);
			}
		}

		// Base filtering waits for the response, so passesFilter sees ids from this request. The
		// chain is web service, then the inherited grouping filter, then _callback.
		controller.getWebserviceAPISubController().getSchoolCourseExamTimes(courseIdSet, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
			@Override protected void requestResult(ResourcesListResource<SchoolCourseExamTime> examTimeResourceListRequest) {
				setMapWithWSQueryResult(localCourseIdToExamTimeListMap, examTimeResourceListRequest, courseWithExamIdSet, null);
				// The qualified super call runs AbstractSchoolCourseListSubPage's grouping filter
				// instead of this override, which would send the request again.
				SchoolCourseListForExamsSubPage.super.getFilteredItemList(_rawLocalItemList, _callback);
			}
		});
	}
	
	@Override
	protected boolean passesFilter(@NonNull Object filterObject) {
		// Only SchoolCourse objects with a recorded exam id pass; any other object is rejected.
		return (filterObject instanceof SchoolCourse
				&& courseWithExamIdSet.contains(((SchoolCourse)filterObject).id));
	}
	
	@Override
	protected void actionClickSchoolCourse(SchoolCourse course, REAUIActionListenerCallback callback) {
		if (course == null) return; //should never happen
		
		//try to retrieve a list from the local exams array or the list from the latest WS search results
		List<SchoolCourseExamTime> examTimeList = localCourseIdToExamTimeListMap.get(course.id);
		if (examTimeList == null) {
			examTimeList = searchResultCourseIdToExamTimeListMap.get(course.id);
			if (examTimeList == null) return; //should never happen
		}
		
		// The exam page gets the list held in the map, and the callback is invoked only once the
		// page has been opened.
		openPage(new SchoolCourseExamTimesSubPage(mainView, examTimeList));
		callback.onUIActionCompleted();
	}
}
