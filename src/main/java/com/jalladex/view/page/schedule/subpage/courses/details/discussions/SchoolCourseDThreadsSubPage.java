/*
 * Shows the discussion threads of a social group. A SocialGroupThreadsUIHandler does all loading
 * and display, and the page forwards initComponents, viewAdded and refreshUI to it. The other
 * discussion pages take a SocialPostGlobalParams as a constructor argument, while this page
 * creates one from the group's group_message_max_length. viewAdded here does not trigger
 * refreshUI; it only passes the event on to the handler.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.discussions;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler.AbstractSocialPostUIHandler;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler.SocialGroupThreadsUIHandler;

public class SchoolCourseDThreadsSubPage extends SubPage {

	@NonNull private final SocialGroupThreadsUIHandler socialGroupPostsUIHandler; 
	
	public SchoolCourseDThreadsSubPage(@NonNull MainViewController mainView, @NonNull SocialGroup socialGroup) {
		super(mainView);
		
		// The message length limit comes from the group itself and is wrapped in a new
		// SocialPostGlobalParams.
		socialGroupPostsUIHandler = new SocialGroupThreadsUIHandler(controller, this, socialGroup, new AbstractSocialPostUIHandler.SocialPostGlobalParams(socialGroup.group_message_max_length));		
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_COURSE_DISCUSSIONS_HOME;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_social_group_posts;
	}
	
	@Override
	public String getPageUniqueID() {
		// The suffix keeps this id distinct from the comments and sub-comments pages, which use
		// the same layout.
		return super.getPageUniqueID() + "_threads";
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.discussions;
	}
	
	@Override
	protected void initComponents(View view) {
		socialGroupPostsUIHandler.initComponents(view);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		socialGroupPostsUIHandler.viewAdded();
	}
	
	@Override
	public void refreshUI() {
		// Runs the base refresh before the handler reloads the thread list.
		super.refreshUI();
		socialGroupPostsUIHandler.refreshUI();
	}
}
