/*
 * Loads one school course and the user's course calendars through two chained web service
 * requests, and gathers the results into a mutable holder for the course details screen.
 * fetchCourseData first requests the course and groups its times into sections with
 * updateSections. It then requests all user calendars, keeps only the course calendars, and fills
 * the rest of the holder with updateCourseTimes before passing it to the callback. A null from
 * either request gives a null result. currentSchoolCourseTimeIdSet and the integration flag are
 * written later by the list display each time it rebuilds its rows.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.info;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.chat.AppController;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.edit.CourseTimeGroups.CourseTimeKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class CourseData {
	
	/**
	 * fetchCourseData sets this and schoolCourseId to the same id argument.
	 */
	int schoolCourseLocalId;
	public int schoolCourseId;
	@Nullable public String courseCode;
	@Nullable public String courseName;
	@Nullable String courseDescription;
	
	CourseCalendarEntry schoolCourseInfo;
	
	
	/**
	 * Holds course calendars only, sorted by name in updateCourseTimes; the list display keeps
	 * this order inside its integration and non-integration groups.
	 */
	final List<UserCalendar> semestersList = new ArrayList<>(); 
	
	/**
	 * Sorted course time codes with no duplicates, one per section key found by updateSections.
	 */
	final Set<String> courseTimeCodeSet = new TreeSet<>();
	/**
	 * Local ids of every course time currently listed; cleared and refilled on each list rebuild.
	 */
	final Set<Integer> currentSchoolCourseTimeIdSet = new TreeSet<>();
	
	/**
	 * True when at least one type 10 calendar had course time groups at the last list rebuild; the
	 * time view then removes its background and sets no row click.
	 */
	public boolean hasIntegrationSemesterCourseTimes = false;
	
	/**
	 * One inner list per section, in CourseTimeKey sort order; each inner list holds the times
	 * that share a key.
	 */
	final List<List<SchoolCourseTime>> sectionsList = new ArrayList<>();
	
	public static void fetchCourseData(@NonNull AppController _controller, final int schoolCourseLocalId, final @NonNull ResultCallback<CourseData> _callback) {
		final CourseData courseData = new CourseData();
		courseData.schoolCourseLocalId = schoolCourseLocalId;
		courseData.schoolCourseId = schoolCourseLocalId;
		
		_controller.getWebserviceAPISubController().getSchoolCourseById(schoolCourseLocalId, new GetRequestCallBack<SchoolCourse>() {
			// Sections are built before the calendars are fetched, so if the calendar request then
			// returns null, the callback gets null and the partly filled holder is dropped.
			@Override
			protected void requestResult(@Nullable final SchoolCourse _schoolCourse) {
				if (_schoolCourse == null) {
					_callback.result(null);
					return;
				}
				
				updateSections(courseData, _schoolCourse);
				
				_controller.getWebserviceAPISubController().getAllUserCalendars(new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
					// A null resource means the calendar request failed, so the whole fetch
					// reports null even though the course was found.
					@Override
					protected void requestResult(@Nullable ResourcesListResource<UserCalendar> resource) {
						CourseData result = null;
						
						if (resource == null) {
							result = null;
						} else {
							List<UserCalendar> semesters = new ArrayList<>();
							for (UserCalendar calendar : resource.resourcesList) {
								if (UserCalendar.isCoursesCalendar(calendar.type)) {
									semesters.add(calendar);
								}
							}
							updateCourseTimes(courseData, _schoolCourse, semesters);
							result = courseData;
						}
						_callback.result(result);
					}
				});
			}
		});
	}
	
	private static void updateCourseTimes(final @NonNull CourseData data, @NonNull SchoolCourse schoolCourse, @NonNull List<UserCalendar> semestersResult) {
		data.semestersList.clear();
		data.semestersList.addAll(semestersResult);
		// NAME_COMPARATOR fixes the calendar display order used later by the list rebuild.
		Collections.sort(data.semestersList, UserCalendar.NAME_COMPARATOR);
		
		data.courseCode = schoolCourse.course_code;
		data.courseName = schoolCourse.course_name;
		data.schoolCourseInfo = new CourseCalendarEntry(schoolCourse, null);
	}
	
	/**
	 * Rebuilds from scratch, so a repeated call does not duplicate groups; only times whose
	 * added_user_id is 0 are grouped. Example: t1 and t2 with equal keys, plus t3 whose key sorts
	 * first, give sectionsList [[t3], [t1, t2]] and two codes in courseTimeCodeSet.
	 */
	private static void updateSections(CourseData data, SchoolCourse schoolCourse) {
		data.sectionsList.clear();
		data.courseTimeCodeSet.clear();
		
		// Grouping relies on CourseTimeKey's equals and hashCode; times with equal keys share one
		// list and keep their original order.
		Map<CourseTimeKey, List<SchoolCourseTime>> map = new HashMap<>();
		if (schoolCourse != null && !schoolCourse.time_info.isEmpty()) {
			for (SchoolCourseTime time : schoolCourse.time_info) {
				if (time.added_user_id == 0) {
					CourseTimeKey key = new CourseTimeKey(time);
					List<SchoolCourseTime> list = map.get(key);
					if (list == null) {
						list = new ArrayList<>();
						map.put(key, list);
					}
					list.add(time);
				}
			}
			
			List<CourseTimeKey> keyList = new ArrayList<>(map.keySet());
			// HashMap iteration order is unspecified, so the keys are sorted to give a stable
			// section order; this also requires CourseTimeKey to be Comparable.
			Collections.sort(keyList);
			for (CourseTimeKey key : keyList) {
				List<SchoolCourseTime> groupTimes = map.get(key);
				data.sectionsList.add(groupTimes);
				data.courseTimeCodeSet.add(key.courseTimeCode);
			}
		}
	}

}
