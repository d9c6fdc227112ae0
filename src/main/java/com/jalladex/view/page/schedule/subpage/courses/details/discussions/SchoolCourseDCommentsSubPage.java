/*
 * Shows the comments of one discussion thread. All loading and display is handled by a
 * SocialGroupCommentsUIHandler, built in the constructor from the thread and the shared post
 * params. The page only forwards lifecycle calls: the inflated view goes to the handler's
 * initComponents, and refreshUI runs super and then the handler's refresh. viewAdded calls
 * refreshUI, so comments load as soon as the page is shown.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.discussions;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SocialGroupThread;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler.AbstractSocialPostUIHandler;
import com.jalladex.view.page.schedule.subpage.courses.details.discussions.handler.SocialGroupCommentsUIHandler;

public class SchoolCourseDCommentsSubPage extends SubPage {
	
	@NonNull private final SocialGroupCommentsUIHandler socialGroupUIHandler;
	
	public SchoolCourseDCommentsSubPage(@NonNull MainViewController mainView, @NonNull SocialGroupThread socialGroupThread, @NonNull AbstractSocialPostUIHandler.SocialPostGlobalParams socialGlobalParams) {
		super(mainView);
		// The handler gets this page as well as the controller, so it can work with the page
		// hosting it.
		socialGroupUIHandler = new SocialGroupCommentsUIHandler(controller, this, socialGroupThread, socialGlobalParams);
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_COURSE_DISCUSSIONS_THREAD;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_social_group_posts;
	}

	@Override
	public String getPageUniqueID() {
		// The threads, comments and sub-comments pages share one layout, so the suffix keeps this
		// page's id distinct from theirs.
		return super.getPageUniqueID() + "_comments";
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.threads;
	}
	
	@Override
	protected void initComponents(View contentView) {
		socialGroupUIHandler.initComponents(contentView);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		refreshUI();
	}
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		socialGroupUIHandler.refreshUI();
	}
}
