/*
 * Builds the course rows for the courses pages: it keeps course entries whose term (calendar)
 * matches the requested filtering and groups them by term id. It then adds a section title for
 * each term, followed by one row per course that opens the course's detail page. The comparators
 * fix the order: courses by trimmed name then code, and terms by start time, with ongoing terms
 * first.
 */
package com.jalladex.view.page.schedule.subpage.courses.browse;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import app.imaging.ViewUtils;
import app.branding.BrandingStore;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;
import com.jalladex.view.uicomponents.UIBlocksAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithFlatIcon;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class CoursesListingDisplay {

	public static enum TermsFiltering {
		CURRENT_ONLY,
		PREVIOUS_ONLY,
		;
	}

	/**
	 * Puts null entries and entries without a course first, then orders by trimmed course name,
	 * then trimmed code; two entries sharing one course object compare equal.
	 */
	public final static Comparator<CourseCalendarEntry> SCI_COMPARATOR = new Comparator<CourseCalendarEntry>() {
		@Override
		public int compare(CourseCalendarEntry o1, CourseCalendarEntry o2) {
			if (o1==o2) return 0;
			if (o1==null) return -1;
			if (o2==null) return 1;
			
			if (o1.course==o2.course) return 0;
			if (o1.course==null) return -1;
			if (o2.course==null) return 1;
			
			int cmpResult;

			cmpResult = GeneralUtils.compareStrings(o1.course.course_name.trim(), o2.course.course_name.trim());
			if (cmpResult!=0) return cmpResult;
			
			cmpResult = GeneralUtils.compareStrings(o1.course.course_code.trim(), o2.course.course_code.trim());
			if (cmpResult!=0) return cmpResult;
			
			return 0;
		}
	};
	
	static Set<Integer> addCourseInfoToAdapter(
		@NonNull final MainViewController mainView,
		@NonNull UIBlocksAdapter mainListAdapter,
		@NonNull List<CourseCalendarEntry> schoolCourseInfoList,
		@NonNull TermsFiltering filtering) {
		
		Set<Integer> currentCourseIds = new TreeSet<Integer>();
		
		// Sorts a copy, so the caller's list keeps its order; sorting first leaves each term's
		// courses in name order as they are grouped.
		List<CourseCalendarEntry> sortedSchoolCourseInfoList = new ArrayList<CourseCalendarEntry>(schoolCourseInfoList);
		Collections.sort(sortedSchoolCourseInfoList, SCI_COMPARATOR);
		
		AppController controller = mainView.getController();
		
		Map<Integer/*termId*/, List<CourseCalendarEntry>> filteredSchoolCourseInfoListByTermId = new HashMap<Integer, List<CourseCalendarEntry>>();
		
		List<UserCalendar> siblingCalendars = new ArrayList<UserCalendar>();
		long now = System.currentTimeMillis();
		for (CourseCalendarEntry schoolCourseInfo : sortedSchoolCourseInfoList) {
			if (schoolCourseInfo.course == null)
				continue;
			
			UserCalendar calendar = schoolCourseInfo.calendar;
			if (calendar == null) {
				continue;
			} else if ((filtering == TermsFiltering.CURRENT_ONLY && now >= calendar.getActiveUntilValueMillis()) ||
					   (filtering == TermsFiltering.PREVIOUS_ONLY && now < calendar.getActiveUntilValueMillis())) {
				continue;
			}
			
			List<CourseCalendarEntry> termSchoolCourseInfoList = filteredSchoolCourseInfoListByTermId.get(calendar.id);
			// The first entry seen for a term id supplies the calendar object used for that term's
			// section title and ordering.
			if (termSchoolCourseInfoList == null) {
				termSchoolCourseInfoList = new ArrayList<CourseCalendarEntry>();
				
				filteredSchoolCourseInfoListByTermId.put(calendar.id, termSchoolCourseInfoList);
				
				siblingCalendars.add(calendar);
			}
			
			termSchoolCourseInfoList.add(schoolCourseInfo);
		}
		
		// Previous terms are listed newest start first, current terms oldest start first.
		Comparator<UserCalendar> comparator = (filtering == TermsFiltering.PREVIOUS_ONLY ? USER_CALENDAR_DESCENDING_START_COMPARATOR : USER_CALENDAR_ASCENDING_START_COMPARATOR);
		Collections.sort(siblingCalendars, comparator);
		
		for (UserCalendar calendar : siblingCalendars) {
			mainListAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity()).setTitleText(calendar.name));
			
			for (CourseCalendarEntry schoolCourseInfo : filteredSchoolCourseInfoListByTermId.get(calendar.id)) {
				final SchoolCourse course = schoolCourseInfo.course;
				if (course == null)
					continue;
				
				currentCourseIds.add(course.id);
				
				UserCalendar schoolCourseCalendar = schoolCourseInfo.calendar;
				// Each course row is tinted with its term calendar's color; the branding color is
				// the fallback passed to parseColor.
				Integer rgb = ViewUtils.parseColor((schoolCourseCalendar == null ? null : schoolCourseCalendar.color), BrandingStore.getBrandingColor(controller.getMainActivity()));
				
				mainListAdapter.add(new UIBListItemWithFlatIcon.Params(controller.getMainActivity())
					.setIconImageResId  (R.drawable.ic_profile_courses)
					.setIconColor       (rgb)
					.setTitleText       (course.course_name)
					.setDescriptionText (course.course_code)
					.setOnClickAction(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
						@Override
						public void onClickImpl(View v, ClickCallback callback) {
							mainView.showPage(new CourseMaterialDetailPage(mainView, course.id));
							
							callback.complete();
						}
					})
				);
			}
		}
		
		// Holds only the courses actually added as rows; entries without a calendar or outside the
		// filter are left out.
		return currentCourseIds;
	}
	
	public static final Comparator<UserCalendar> USER_CALENDAR_ASCENDING_START_COMPARATOR = new Comparator<UserCalendar>() {
		@Override
		public int compare(UserCalendar o1, UserCalendar o2) {
			return compareTermUserCalendars(o1, o2, true);
		}
	};
	private static final Comparator<UserCalendar> USER_CALENDAR_DESCENDING_START_COMPARATOR = new Comparator<UserCalendar>() {
		@Override
		public int compare(UserCalendar o1, UserCalendar o2) {
			return compareTermUserCalendars(o1, o2, false);
		}
	};
	/**
	 * Orders by active_from, reversed when ascending is false; equal starts fall back to name
	 * order. When starts differ, an ongoing term still sorts before one that is not. Ascending, a
	 * term starting at 200 and ongoing comes before one starting at 100 that has ended.
	 */
	private static int compareTermUserCalendars(UserCalendar o1, UserCalendar o2, boolean ascending) {
		if (o1==o2) return 0;
		if (o1==null) return -1;
		if (o2==null) return 1;
		
		int startSortSign = (ascending ? 1 : -1);
		int cmpResult = startSortSign * Long.valueOf(o1.active_from).compareTo(o2.active_from);
		if (cmpResult==0)
			return GeneralUtils.compareStrings(o1.name, o2.name);
		
		boolean o1isNow = o1.isOnGoing();
		boolean o2isNow = o2.isOnGoing();
		if (o1isNow && !o2isNow)
			return -1;
		if (o2isNow && !o1isNow)
			return 1;
		return cmpResult;
	}
}
