/*
 * Shows one course announcement, fetched by id from the web service, as a single block in a UI
 * block container. openSubPage marks the announcement read and then pushes the page, so callers
 * that check the read flag right after it returns already see it read. When the view is added,
 * refreshUI runs. refreshUIImpl shows the wait view and requests the announcement. On success it
 * swaps the container content on the UI thread; a null result closes the page instead.
 */
package com.jalladex.view.page.schedule.subpage.courses.details.announcements;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.SchoolCourseAnnouncement;
import com.jalladex.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBCourseAnnouncement;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

public class SchoolCourseAnnouncementDetailsSubPage extends SubPage{

	private final int schoolCourseAnnouncementId;
	@Nullable private final String courseName;
	private UIBlocksContainer uiBlockContainer;
	
	/**
	 * Private, so the page is built only through openSubPage, which marks the announcement read
	 * before showing it.
	 */
	private SchoolCourseAnnouncementDetailsSubPage(@NonNull MainViewController mainView, @Nullable String courseName, int schoolCourseAnnouncementId) {
		super(mainView);
		this.courseName = courseName;
		this.schoolCourseAnnouncementId = schoolCourseAnnouncementId;
	}
	
	public static void openSubPage(@NonNull MainViewController mainView, @Nullable String courseName, int schoolCourseAnnouncementId) {
		// Marking happens before showPage, so a caller that re-reads the read flag right after
		// this call gets the updated value.
		mainView.getController().getModel().getUserContent().markCourseAnnouncementAsRead(schoolCourseAnnouncementId);
		mainView.showPage(new SchoolCourseAnnouncementDetailsSubPage(mainView, courseName, schoolCourseAnnouncementId));
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SCHOOL_COURSE_ANNOUNCEMENT_DETAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_course_announcement_details;
	}

	@Override
	protected String getTitleString() {
		// Falls back to the generic details title when GeneralUtils.isEmpty reports courseName
		// empty, such as when no course name was passed.
		if (GeneralUtils.isEmpty(courseName))
			return controller.getMainActivity().getString(R.string.announcement_details);
		
		return courseName;
	}
	
	@Override
	protected void initComponents(View view) {
		// This is the only place the container is assigned, so refreshUIRun depends on
		// initComponents having run first.
		uiBlockContainer = (UIBlocksContainer)view.findViewById(R.id.subpage_school_course_announcement_details_uiblock);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		refreshUI();
	}

	private void refreshUIRun(@NonNull SchoolCourseAnnouncement scannouncement) {
		// Clearing first means repeated refreshes show one announcement block instead of stacking
		// copies.
		uiBlockContainer.clearContent();
		uiBlockContainer.addUIBlockItem(controller.getMainActivity(), AbstractUIBCourseAnnouncement.createUIBPFromSchoolCourseAnnouncement(controller.getMainActivity(), scannouncement));
	}
	
	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		setWaitViewVisible(true);
	
		controller.getWebserviceAPISubController().getSchoolCourseAnnouncement(schoolCourseAnnouncementId, new GetRequestCallBack<SchoolCourseAnnouncement>() {
			@Override
			protected void requestResult(@Nullable final SchoolCourseAnnouncement _resource) {
				// A null resource closes the page, and none of the UI-thread work below runs.
				if (_resource == null) {
					closeSubPage();
					return;
				}
				
				// View changes are posted to the main thread through runOnUiThread, because the
				// container is only touched there.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun(_resource);
						
						setWaitViewVisible(false);
						// Signals the end of the refresh only after the new block is in place and
						// the wait view is hidden.
						_refreshEndRunnable.run();
					}
				});
			};
		});
	}
}
