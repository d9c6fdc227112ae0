/*
 * Exam listing that first loads course labels through CourseNamesStore and only then fetches all
 * exam times. An exam is shown only when its extra_id resolves to a loaded label. That label also
 * becomes the exam's category text.
 */
package com.jalladex.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.jalladex.R;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewController;

import java.util.List;
import java.util.Set;

public abstract class AbstractMyExamsSubPage extends AbstractMyEventsListingSubPage<UserEvent> {

	private final CourseNamesStore courseNamesStore;
	
	AbstractMyExamsSubPage(MainViewController mainView, @NonNull Set<Integer> courseIds) {
		super(mainView);

		courseNamesStore = new CourseNamesStore(mainView, courseIds);
	}

	@Override
	protected void fetchItemsList(final ResultCallback2<List<UserEvent>> _callback) {
		// The exam fetch runs inside the store's completion callback, so labels are in place
		// before exams reach the filter.
		courseNamesStore.fetch(new ResultCallback<Void>() {
			@Override
			public void result(@Nullable Void _value) {
				controller.getScheduleManager().getAllExamTimes(_callback);
			}
		});
	}
	
	@Override
	protected String getCategoryText(@NonNull UserEvent entry) {
		int extraId = entry.extra_id;
		String courseName = courseNamesStore.getCourseName(extraId);
		// An unknown course yields an empty label instead of null.
		return courseName == null ? "" : courseName;
	}

	@Override
	protected int getEmptyStateDrawableResId() {
		return R.drawable.empty_exams_quiz;
	}

	@Override
	protected int getEmptyStateTextResId() {
		return R.string.exams_empty_placeholder_text;
	}
	
	@Override
	@NonNull
	protected UserEvent getItemAsUserEvent(@NonNull UserEvent item) {
		return item;
	}

	@Override
	protected long getItemLastEditEpochSeconds(@NonNull UserEvent item) {
		return item.last_edit_time;
	}

	@Override
	protected long getItemStartTimeMillis(@NonNull UserEvent item) {
		// start holds seconds; for example, 1,700 becomes 1,700,000 milliseconds.
		return  item.start * 1000L;
	}

	@Override
	protected boolean isItemAllDay(@NonNull UserEvent item) {
		return item.is_all_day;
	}

	@Override
	protected int getNewUserEventType() {
		return 12;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.exams_and_quizzes;
	}

	@Override
	protected boolean isDisplayableEntry(@NonNull UserEvent item) {
		final int extraId = item.extra_id;
		final String courseName = courseNamesStore.getCourseName(extraId);
		// Hides exams whose extra_id was not recorded by the store, including those for courses
		// outside the constructor's set.
		return courseName != null;
	}

}
