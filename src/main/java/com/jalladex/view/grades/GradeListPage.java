/*
 * Adapts grades to the course-item listing page. It fetches grades for a set of course ids and
 * fills each row's title from the grade's user event and its secondary text from the grade value.
 * Its item binder opens a grade detail page for the grade attached to a row's params. The class is
 * abstract, so a subclass has to be created to use it.
 */
package com.jalladex.view.grades;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapters.ItemBinder;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.Grade;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewController;
import com.jalladex.view.subpages.course.listing.CourseItemsListingSubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBParams;

import java.util.Set;

public abstract class GradeListPage extends CourseItemsListingSubPage<Grade> {
	
	protected GradeListPage(final MainViewController mainViewController, @NonNull final Set<Integer> course_ids) {
		super(mainViewController, course_ids);
	}
	
	@Override
	protected int getCourseId(@NonNull final Grade grade) {
		return grade.course_id;
	}
	
	@Override
	protected String getTitleText(@NonNull final ListingData<Grade> listingData, @NonNull final Grade grade) {
		// getEvent looks up the grade's user event in the listing data. When none is found, the
		// title falls back to an empty string instead of null.
		final UserEvent event = getEvent(listingData, grade);
		return event == null ? "" : event.title;
	}
	
	@Override
	protected void fetchResources(@NonNull final Set<Integer> course_ids, final GetRequestCallBack<ResourcesListResource<Grade>> callBack) {
		// The whole id set goes into one getGrades call, and its result reaches the base class
		// through the same callback.
		controller.getWebserviceAPISubController().getGrades(course_ids, callBack);
	}
	
	@Override
	@Nullable
	protected ItemBinder<AbstractUIBParams> getItemBinder() {
		return new ItemBinder<AbstractUIBParams>() {
			
			@Override
			public void bind(@Nullable final AbstractUIBParams uiBuilderData, @NonNull final ClickCallback clickCallback) {
				// Params with no associated object end the bind early, with no page opened and the
				// click callback never completed. The cast assumes any associated object is a
				// Grade.
				final Grade grade = (Grade) AbstractUIBParams.getAssociatedObject(uiBuilderData);
				if (grade == null) {
					return;
				}
				
				// The detail page is opened before the click callback is completed, so the click
				// is only reported as done once the page has been requested.
				openPage(new GradeDetailPage(mainView, grade));
				clickCallback.complete();
			}
			
		};
	}
	
	@Override
	protected String getDateText(@NonNull final Grade grade) {
		// The row's date slot shows the grade value string instead of a date.
		return grade.grade;
	}
	
	@Override
	protected int getEmptyStateBodyResId() {
		return R.string.grades_empty_placeholder_text;
	}
	
	@Override
	protected int getResourceType(@NonNull final Grade grade) {
		// The grade's user_event_id is what gets returned here as the resource type.
		return grade.user_event_id;
	}
	
	@Override
	protected int getEmptyStateIconResId() {
		return R.drawable.ic_grades_empty;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.MY_COURSES_GRADES;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.grades;
	}
	
}
