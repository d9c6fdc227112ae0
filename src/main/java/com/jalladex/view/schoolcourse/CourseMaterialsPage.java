/*
 * Lists the user's calendar courses that have course materials and opens a material detail page
 * for the chosen course. filterItems gathers the course codes of the loaded entries, asks the
 * webservice which of them have materials, and stores the answer in courseCodesWithMaterials. Only
 * then does it hand the entries to the parent filterItems, because matchesQuery reads that set. No
 * text search is offered.
 */
package com.jalladex.view.schoolcourse;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.schedule.courses.entries.CourseCalendarEntry;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.listsearch.SearchableListPage;
import com.jalladex.view.schoolcourse.examtimes.CourseMaterialDetailPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class CourseMaterialsPage extends SchoolCourseListPage {
	/**
	 * Holds the codes returned by the last materials request; it is rebuilt on every filterItems
	 * call and read by matchesQuery.
	 */
	private final Set<String> courseCodesWithMaterials = new TreeSet<>();
	
	public CourseMaterialsPage(MainViewController controller) {
		super(controller);
	}
	
	@Override
	protected void openCourse(SchoolCourse course, ClickCallback callback) {
		openPage(new CourseMaterialDetailPage(mainView, course.id));
		callback.complete();
	}
	
	@Override
	protected int getEmptyStateResId() {
		return R.string.school_course_material_empty_state_text;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.COURSE_MATERIAL_LIST;
	}
	
	@Override
	protected void filterItems(final List<Object> loadedItems, final ResultCallback<List<Object>> callback) {
		// Cleared up front so that codes from an earlier load never carry over into this one.
		courseCodesWithMaterials.clear();
		
		// A sorted set, so a course listed in several calendars is requested only once.
		Set<String> courseCodes = new TreeSet<>();
		
		// A null loadedItems sends an empty code set.
		if (loadedItems != null) {
			for (Object elt : loadedItems) {
				SchoolCourse c = ((CourseCalendarEntry) elt).course;
				
				if (c != null)
					courseCodes.add(c.course_code);
			}
		}
		
		controller.getWebserviceAPISubController().getCourseMaterialsByCodes(courseCodes, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {
			@Override
			protected void requestResult(ResourcesListResource<SchoolCourseMaterial> value) {
				// A null result leaves the set empty, so no entry passes matchesQuery.
				if (value != null) {
					for (SchoolCourseMaterial material : value.resourcesList)
						courseCodesWithMaterials.add(material.course_code);
				}
				
				// Runs only after the set is filled. The call goes to
				// SchoolCourseListPage.filterItems, which groups the surviving entries under
				// calendar titles.
				CourseMaterialsPage.super.filterItems(loadedItems, callback);
			}
		});
	}
	
	@Override
	protected boolean matchesQuery(@NonNull Object item) {
		// True only for calendar entries whose course code came back in the materials response;
		// any other object never matches.
		return (item instanceof CourseCalendarEntry) && ((CourseCalendarEntry) item).course != null && courseCodesWithMaterials.contains(((CourseCalendarEntry) item).course.course_code);
	}
	
	@Nullable
	@Override
	protected SearchableListPage.SearchProvider<SchoolCourse> createSearchFilter() {
		// Null means this page has no text search provider.
		return null;
	}
	
}
