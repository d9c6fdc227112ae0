/*
 * Shows one grade's course code, title, value and optional description on a sub-page. When the
 * view is added it calls refreshUI. The refresh work runs on the controller's task executor: it
 * requests the grade's course and user event, waits for each result, then hands both to the UI
 * thread to fill the text views and hide the wait view. If either lookup returns no resource, the
 * page closes with that request's HTTP code instead.
 */
package com.jalladex.view.grades;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.SLMAPIWebServiceCaller.SLMAPIRequestResult;
import com.jalladex.studentlifemobileapi.resource.Grade;
import com.jalladex.studentlifemobileapi.resource.SchoolCourse;
import com.jalladex.studentlifemobileapi.resource.UserEvent;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

class GradeDetailPage extends SubPage {
	
	/**
	 * The grade being shown. Its course_id and user_event_id choose what refreshUIImpl fetches,
	 * and its grade string is shown as the value.
	 */
	private final Grade grade;
	
	/**
	 * Assigned in initComponents. updateViews writes to them, so it depends on that setup having
	 * happened first.
	 */
	private TextView    courseCodeText;
	private TextView    gradeTitleText;
	private TextView    gradeValueText;
	private TextView    gradeDescriptionText;
	
	GradeDetailPage(@NonNull final MainViewController mainViewController, @NonNull final Grade grade) {
		super(mainViewController);
		
		this.grade = grade;
	}
	
	/**
	 * Called from the executor thread, so it passes the view updates to the main activity's UI
	 * thread, where Android requires view changes to be made.
	 */
	private void postDetails(@NonNull final SchoolCourse course, @NonNull final UserEvent event) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				updateViews(course, event);
			}
			
		});
	}
	
	@UiThread
	private void updateViews(@NonNull final SchoolCourse course, @NonNull final UserEvent event) {
		courseCodeText.setText(course.course_code);
		gradeTitleText.setText(event.title);
		gradeValueText.setText(grade.grade);
		
		// Visibility is set in both branches because an earlier refresh may already have hidden
		// the description.
		if (GeneralUtils.isEmpty(event.description)) {
			gradeDescriptionText.setVisibility(View.GONE);
		} else {
			gradeDescriptionText.setVisibility(View.VISIBLE);
			gradeDescriptionText.setText(event.description);
		}
		
		//init finished
		setWaitViewVisible(false);
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.GRADE_DETAILS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_grade_details;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.grade_details;
	}
	
	@Override
	protected void initComponents(final View view) {
		courseCodeText = view.findViewById(R.id.subpage_grade_details_course_code_text);
		gradeTitleText = view.findViewById(R.id.subpage_grade_details_grade_title_text);
		gradeValueText = view.findViewById(R.id.subpage_grade_details_grade_value_text);
		gradeDescriptionText = view.findViewById(R.id.subpage_grade_details_grade_description_text);
	}
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onComplete) {
		controller.runOnTaskExecutor(new Runnable() {
			
			@Override
			public void run() {
				// Both requests are started before either result is awaited, so the course and
				// event lookups can be in flight at the same time.
				final GetRequestCallBack<SchoolCourse> getCourseCallBack = new GetRequestCallBack<>();
				controller.getWebserviceAPISubController().getSchoolCourseById(grade.course_id, getCourseCallBack);
				
				final GetRequestCallBack<UserEvent> getEventCallBack = new GetRequestCallBack<>();
				controller.getWebserviceAPISubController().getUserEvent(grade.user_event_id, getEventCallBack);
				
				final SLMAPIRequestResult<SchoolCourse> courseResult = getCourseCallBack.waitAndGetResult();
				final SchoolCourse course = SLMAPIRequestResult.getResource(courseResult);
				// A missing course closes the page with its HTTP code and returns before the event
				// result is awaited, so neither postDetails nor onComplete runs.
				if (course == null) {
					closeSubPageWithHttpErrorCode(SLMAPIRequestResult.getHttpResponseCode(courseResult));
					return;
				}
				
				final SLMAPIRequestResult<UserEvent> eventResult = getEventCallBack.waitAndGetResult();
				final UserEvent event = SLMAPIRequestResult.getResource(eventResult);
				if (event == null) {
					closeSubPageWithHttpErrorCode(SLMAPIRequestResult.getHttpResponseCode(eventResult));
					return;
				}
				
				// onComplete is reached only when both resources were found. postDetails only
				// queues the view update, so that update may land after onComplete has run.
				postDetails(course, event);
				onComplete.run();
			}
			
		});
	}
	
	@Override
	public void viewAdded() {
		// The base class's work runs first, then a fresh load starts on every call.
		super.viewAdded();
		
		refreshUI();
	}
	
}
