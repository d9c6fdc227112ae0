/*
 * Lists the user's calendar courses that have exam times and opens a subpage with a course's
 * exams. filterItems collects the course ids of the loaded entries and fetches their exam times.
 * fillExamTimes groups those times by course id before the parent filter runs, and matchesQuery
 * keeps only courses with exams. The search provider runs a free-text exam search, groups its
 * results into a separate map and turns them into SchoolCourse rows, so openCourse looks in both
 * maps.
 */
package com.jalladex.view.schoolcourse;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.listsearch.SearchableListPage;
import com.jalladex.view.schoolcourse.examtimes.ExamTimesSubpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class ExamTimesPage extends SchoolCourseListPage {
	/**
	 * Exam times from the calendar-based load, keyed by school course id.
	 */
	private final Map<Integer, List<SchoolCourseExamTime>> examTimesByCourseId = new HashMap<>();
	/**
	 * Ids of courses that had at least one exam time; read by matchesQuery.
	 */
	private final Set<Integer>                             courseIdsWithExams  = new TreeSet<>();
	
	/**
	 * Exam times from the last text search, kept apart so that a search does not overwrite the
	 * calendar-based map.
	 */
	private final Map<Integer, List<SchoolCourseExamTime>> searchedExamTimesByCourseId = new HashMap<>();
	
	public ExamTimesPage(MainViewController controller) {
		super(controller);
	}
	
	/**
	 * Clears map and regroups loadedTimes by school_course_id in response order. The first exam
	 * seen for an id also records the id, and a SchoolCourse for it when a list is given. Example:
	 * exams a, b, c for courses 7, 7, 9 give {7: [a, b], 9: [c]} and the list [course 7, course
	 * 9]. A null loadedTimes leaves map empty.
	 */
	private void fillExamTimes(Map<Integer, List<SchoolCourseExamTime>> map, ResourcesListResource<SchoolCourseExamTime> loadedTimes, @Nullable Set<Integer> courseIdsWithExams, @Nullable List<SchoolCourse> popuratedCourseList) {
		map.clear();
		
		if (loadedTimes != null) {
			for (SchoolCourseExamTime examTime : loadedTimes.resourcesList) {
				List<SchoolCourseExamTime> courseExams = map.get(examTime.school_course_id);
				if (courseExams == null) {
					courseExams = new ArrayList<>();
					map.put(examTime.school_course_id, courseExams);
					
					if (courseIdsWithExams != null)
						courseIdsWithExams.add(examTime.school_course_id);
					// The course is rebuilt from the exam's own fields with an empty description.
					if (popuratedCourseList != null)
						popuratedCourseList.add(new SchoolCourse(examTime.school_course_id, examTime.course_name, examTime.course_code, ""));
				}
				
				courseExams.add(examTime);
			}
		}
	}
	
	@Override
	protected void openCourse(SchoolCourse course, ClickCallback callback) {
		// Returns without completing callback when the course is null or has no exam times in
		// either map.
		if (course == null)
			return;
		
		// Calendar courses are looked up first; courses that came only from a text search are
		// found in the searched map.
		List<SchoolCourseExamTime> examTimes = examTimesByCourseId.get(course.id);
		if (examTimes == null) {
			examTimes = searchedExamTimesByCourseId.get(course.id);
			if (examTimes == null)
				return;
		}
		
		openPage(new ExamTimesSubpage(mainView, examTimes));
		callback.complete();
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.exams;
	}
	
	@Override
	protected int getEmptyStateResId() {
		return R.string.school_course_exams_empty_state_text;
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EXAM_SEARCH;
	}
	
	@Override
	protected void filterItems(List<Object> loadedItems, final ResultCallback<List<Object>> callback) {
		// The TreeSet drops duplicate ids for courses listed in several calendars.
		final Set<Integer> courseIds = new TreeSet<>();
		
		for (Object entry : loadedItems) {
			CourseCalendarEntry calEntry = (CourseCalendarEntry) entry;
			
			if (calEntry != null && calEntry.course != null)
				courseIds.add(calEntry.course.id);
		}
		
		controller.getWebserviceAPISubController().getExamTimesByCourseIds(courseIds, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
			
			@Override
			protected void requestResult(ResourcesListResource<SchoolCourseExamTime> loadedTimes) {
				// The map and set are filled before the parent filter runs, because matchesQuery
				// depends on courseIdsWithExams.
				fillExamTimes(examTimesByCourseId, loadedTimes, courseIdsWithExams, null);
				ExamTimesPage.super.filterItems(loadedItems, callback);
			}
			
		});
	}
	
	@Override
	protected boolean matchesQuery(@NonNull Object item) {
		// True only for calendar entries whose course id had an exam time.
		return (item instanceof CourseCalendarEntry) && ((CourseCalendarEntry) item).course != null && courseIdsWithExams.contains(((CourseCalendarEntry) item).course.id);
	}
	
	@Nullable
	@Override
	protected SearchableListPage.SearchProvider<SchoolCourse> createSearchFilter() {
		return new SearchableListPage.SearchProvider<SchoolCourse>() {
			
			@Override
			public void search(String textToSearch, final ResultCallback<List<SchoolCourse>> callback) {
				controller.getWebserviceAPISubController().searchExamTimes(textToSearch, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
					
					@Override
					protected void requestResult(ResourcesListResource<SchoolCourseExamTime> loadedTimes) {
						List<SchoolCourse> searchedCourses = new ArrayList<>();
						
						// No id set is passed, so a search never changes which calendar courses
						// pass matchesQuery. The list gets one SchoolCourse per distinct course in
						// the results.
						fillExamTimes(searchedExamTimesByCourseId, loadedTimes, null, searchedCourses);
						
						callback.result(searchedCourses);
					}
					
				});
			}
			
			@Override
			public int getEmptyMessageResId() {
				return R.string.no_exam_times_found;
			}
			
		};
	}
}
