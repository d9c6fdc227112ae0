package com.jalladex.view.course.info.time;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.controller.service.schedule.calendar.queries.filters.BooleanFilter;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.edit.CourseTimeGroups;

import app.chat.AppController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/** What the course info screens show of one course: its sections and the user's terms and chosen times */
public class CourseInfoModel {
	/** Id of the course in the user's schedule */
	public int courseId;
	/** Id of the course on the backend (the same once the course is known) */
	public int apiCourseId;
	@Nullable
	public SchoolCourse course;
	@Nullable
	public String courseCode;
	@Nullable
	public String courseName;
	@Nullable
	public String courseDescription;
	/** The user's calendars, oldest start first */
	final List<UserCalendar> calendars = new ArrayList<>();
	/** The school's times grouped by section, index for index with courseTimeCodes */
	final List<List<SchoolCourseTime>> timeGroups = new ArrayList<>();
	final List<String> courseTimeCodes = new ArrayList<>();
	/** Ids of the times of this course the user already has in the schedule */
	final Set<Integer> addedTimeIds = new TreeSet<>();

	/** Fills addedTimeIds from the user's copy of the course (none when the user does not have it) */
	void setUserCourse(@Nullable SchoolCourse userCourse) {
		// Cleared first, so each call replaces the ids rather than adding to them.
		addedTimeIds.clear();
		if (userCourse != null) {
			for (SchoolCourseTime time : userCourse.time_info) {
				addedTimeIds.add(time.id);
			}
		}
	}

	/** Groups the school's own times of the course (not those users added) by section, in key order */
	private void setSections(@NonNull SchoolCourse course) {
		// A TreeMap orders sections by CourseTimeKey's own ordering, and times whose keys compare
		// equal share one section.
		final Map<CourseTimeGroups.CourseTimeKey, List<SchoolCourseTime>> sections = new TreeMap<>();
		for (SchoolCourseTime time : course.time_info) {
			if (time.added_user_id != 0) {
				continue;
			}
			final CourseTimeGroups.CourseTimeKey key = new CourseTimeGroups.CourseTimeKey(time);
			if (!sections.containsKey(key)) {
				sections.put(key, new ArrayList<SchoolCourseTime>());
			}
			sections.get(key).add(time);
		}
		// Both lists are appended in the same pass, so index i of each names the same section;
		// existing entries are kept.
		for (Map.Entry<CourseTimeGroups.CourseTimeKey, List<SchoolCourseTime>> section : sections.entrySet()) {
			timeGroups.add(section.getValue());
			courseTimeCodes.add(section.getKey().courseTimeCode);
		}
	}

	/**
	 * Loads the course with its sections and the user's subscribed calendars; calls back with null
	 * when the course cannot be loaded.
	 */
	public static void load(@NonNull final AppController controller, final int courseId, @NonNull final ResultCallback<CourseInfoModel> callback) {
		// Only calendars whose subscribed flag is true are asked for.
		final BooleanFilter subscribed = new BooleanFilter();
		subscribed.setValue(true);
		controller.getScheduleManager().getCalendarService().loadCalendars(subscribed, new ResultCallback<List<UserCalendar>>() {
			@Override
			public void result(@Nullable final List<UserCalendar> calendars) {
				// The course is fetched only after the calendars arrive, so the two loads run one
				// after the other.
				controller.getScheduleManager().getSchoolCourse(courseId, new ResultCallback<SchoolCourse>() {
					@Override
					public void result(@Nullable SchoolCourse course) {
						if (course == null) {
							// Calendars already loaded are dropped when the course is missing.
							callback.result(null);
							return;
						}
						CourseInfoModel model = new CourseInfoModel();
						model.courseId = course.id;
						model.apiCourseId = course.id;
						model.course = course;
						model.courseCode = course.course_code;
						model.courseName = course.course_name;
						model.courseDescription = course.course_description;
						// A null calendar result leaves the list empty, and the model is still
						// returned.
						if (calendars != null) {
							model.calendars.addAll(calendars);
							Collections.sort(model.calendars, UserCalendar.ASCENDING_START_COMPARATOR);
						}
						model.setSections(course);
						// Added times come from the schedule snapshot as it is when the course
						// arrives.
						model.setUserCourse(controller.getScheduleManager().getScheduleSnapshot().findCourse(course.id));
						callback.result(model);
					}
				});
			}
		});
	}
}
