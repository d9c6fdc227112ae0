/*
 * Lists quizzes fetched from the webservice's user events rather than the schedule manager.
 * loadItems first fills the course-name cache, then requests all user events and keeps type 39
 * ones. matchesFilter drops events whose extra_id has no cached name, and that name is shown as
 * the category. A failed request closes the page with its HTTP code. Start times arrive in seconds
 * and are scaled to milliseconds, and no add button is shown.
 */
package com.jalladex.view.myevents;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.studentlifemobileapi.resource.ResourcesListResource;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class QuizListPage extends EventListPage<UserEvent> {
	
	private final CourseNameCache courseNames;

	QuizListPage(final MainViewController mainViewController, @NonNull final Set<Integer> courseIds) {
		super(mainViewController);
		this.courseNames = new CourseNameCache(mainViewController, courseIds);
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.quizzes;
	}
	
	@Override
	protected int getEmptyIconResId() {
		return R.drawable.empty_quizzes;
	}
	
	@Nullable
	@Override
	@StringRes
	protected Integer getEmptyTitleResId() {
		return R.string.quizzes_empty_placeholder_text_title;
	}

	@Override
	protected int getEmptyTextResId() {
		return R.string.quizzes_empty_placeholder_text_body;
	}


	@NonNull
	@Override
	protected UserEvent getEvent(@NonNull final UserEvent item) {
		return item;
	}


	@Override
	protected long getStartTimeMillis(@NonNull final UserEvent item) {
		// start is in seconds; for example, 60 becomes 60000 milliseconds, the unit the base list
		// compares against System.currentTimeMillis.
		return item.start * 1000L;
	}


	@Override
	protected long getSortTimeMillis(@NonNull final UserEvent item) {
		// Sort time equals start time, so any ongoing section is also ordered by start time,
		// newest first.
		return getStartTimeMillis(item);
	}


	@Override
	protected String getCategory(@NonNull final UserEvent item) {
		final int courseId = item.extra_id;
		final String courseName = courseNames.getCourseName(courseId);
		// An empty string stands in when no name is cached, though matchesFilter removes such
		// items before display.
		return courseName == null ? "" : courseName;
	}


	protected boolean hasCourseName(@NonNull UserEvent item) {
		final int courseId = item.extra_id;
		return courseNames.getCourseName(courseId) != null;
	}
	
	@Override
	protected boolean matchesFilter(@NonNull UserEvent item) {
		return hasCourseName(item);
	}


	@Override
	protected void loadItems(ResultCallback2<List<UserEvent>> callback) {

		courseNames.loadCourseNames(new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void result) {

				controller.getWebserviceAPISubController().getUserEvents(new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<UserEvent> result, int httpUrlResultCode, String errorMessage) {
						
						// A null result means the request failed: the page closes and the item
						// callback is not called.
						if (result == null) {
							closeSubPageWithHttpErrorCode(httpUrlResultCode);
							return;
						}
						
						final List<UserEvent> userEvents = new ArrayList<>();
						for (final UserEvent userEvent : result.resourcesList) {
							// Only type 39 events are kept, the same type the due-dates pages
							// label as quiz.
							if (userEvent.type == 39) {
								userEvents.add(userEvent);
							}
						}

						callback.result(userEvents);
					}
				});
			}
		});
	}
	
	@Override
	protected boolean isAllDay(@NonNull UserEvent item) {
		return false;
	}


	@Override
	protected boolean usesDateTime() {
		// Rows use the course assignment date format instead of the date-time format.
		return false;
	}


	@Override
	protected Integer getAddItemType() {
		// Null makes initComponents hide the add button.
		return null;
	}
}
