/*
 * Shows the replies under one discussion comment. A SocialGroupSubCommentsUIHandler, built from
 * the comment and the shared post params, does all loading and display. The page forwards
 * initComponents and refreshUI to the handler. Unlike the comments page, viewAdded does not call
 * refreshUI. It forwards viewAdded to the handler and then opens the soft keyboard on the text
 * input, so the user can start replying at once.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.discussions;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler.AbstractSocialPostUIHandler;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler.SocialGroupSubCommentsUIHandler;

public class SchoolCourseDSubCommentsSubPage extends SubPage {

	@NonNull private final SocialGroupSubCommentsUIHandler sggtcPostsUIHandler;
	
	public SchoolCourseDSubCommentsSubPage(@NonNull MainViewController mainView, @NonNull SocialGroupComment tcomment, @NonNull AbstractSocialPostUIHandler.SocialPostGlobalParams socialGlobalParams) {
		super(mainView);
		// The handler gets this page as well as the controller, so it can work with the page
		// hosting it.
		sggtcPostsUIHandler = new SocialGroupSubCommentsUIHandler(controller, this, tcomment, socialGlobalParams);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_COURSE_DISCUSSION_THEAD_COMMENTS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_social_group_posts;
	}
	
	@Override
	public String getPageUniqueID() {
		// The suffix keeps this id distinct from the threads and comments pages, which use the
		// same layout.
		return super.getPageUniqueID() + "_subcomments";
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.comments;
	}
	
	@Override
	protected void initComponents(View contentView) {
		sggtcPostsUIHandler.initComponents(contentView);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		sggtcPostsUIHandler.viewAdded();
		// Runs after the handler's viewAdded, so its views are set up before the keyboard is
		// requested.
		sggtcPostsUIHandler.showSoftKeyboardOnTextInput();
	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		sggtcPostsUIHandler.refreshUI();
	}

}
