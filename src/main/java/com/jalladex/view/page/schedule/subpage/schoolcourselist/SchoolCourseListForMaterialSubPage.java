/*
 * Course-material variant of the course list, with no search handler. Before the base filtering
 * runs, it asks the web service for material for the codes of the local courses and stores every
 * code that has material. passesFilter keeps only courses whose code is in that set. Clicking a
 * course opens its course home page by id.
 */
package com.jalladex.view.page.schedule.subpage.schoolcourselist;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.Callback;
import com.jalladex.view.MainView;
import com.jalladex.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SchoolCourseListForMaterialSubPage extends AbstractSchoolCourseListSubPage {

	/**
	 * Course codes with at least one material item in the latest response; passesFilter reads it.
	 */
	private final Set<String> courseCodeWithMaterialSet = new TreeSet<>();
	
	public SchoolCourseListForMaterialSubPage(@NonNull MainView _mainView) {
		super(_mainView);
	}
	
	@Override
	@Nullable
	protected SearchHandler<SchoolCourse> createSearchHandler() { return null; }
	
	@Override
	protected int getEmptyStateTextViewTextResId() { return R.string.school_course_material_empty_state_text; }
	
	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() { return AppContext.COURSE_MATERIAL_LIST; }

	@Override
	protected void getFilteredItemList(final List<Object> _rawLocalItemList, final Callback<List<Object>> _callback) {
		// Cleared before the request, so codes from an earlier run cannot pass the filter.
		courseCodeWithMaterialSet.clear();
		
		@NonNull Set<String> courseCodeSet = new TreeSet<>();
		// A null raw list gives an empty code set, but the request is still sent and base
		// filtering still runs.
		if (_rawLocalItemList != null) {
			@SuppressWarnings("unchecked")
			@NonNull List<SchoolCourseInfo> courses = (List<SchoolCourseInfo>) (List) _rawLocalItemList;
			for(final SchoolCourseInfo courseInfo : courses) {
				if (courseInfo.course != null) {
					courseCodeSet.add(courseInfo.course.course_code);
				}
			}
		}

		// Codes are collected in a TreeSet, so each code is requested once however many local
		// courses share it.
		controller.getWebserviceAPISubController().getCourseMaterialList(courseCodeSet, new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {
			@Override protected void requestResult(ResourcesListResource<SchoolCourseMaterial> materialResourceListRequest) {
				
				if (materialResourceListRequest != null) {
					for(SchoolCourseMaterial material : materialResourceListRequest.resourcesList) {
						courseCodeWithMaterialSet.add(material.course_code);
					}
				}
				// Base filtering runs only after the set is filled from this response; a null
				// response leaves the set empty.
				SchoolCourseListForMaterialSubPage.super.getFilteredItemList(_rawLocalItemList, _callback);
			}
		});
	}
	
	@Override
	protected boolean passesFilter(@NonNull Object filterObject) {
		// Courses are matched by course code, not by id.
		return (filterObject instanceof SchoolCourse
				&& courseCodeWithMaterialSet.contains(((SchoolCourse)filterObject).course_code));
	}
	
	@Override
	protected void actionClickSchoolCourse(SchoolCourse course, REAUIActionListenerCallback callback) {
		// The course home page is opened by the course's id, then the UI action is reported as
		// completed.
		openPage(new SchoolCourseHomeSubPage(mainView, course.id));
		callback.onUIActionCompleted();
	}
}
