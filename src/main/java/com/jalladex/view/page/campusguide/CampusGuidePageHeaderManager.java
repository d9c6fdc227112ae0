/*
 * Drives the campus guide header buttons for a parent page. It handles the announcements button
 * with its badge count, shown only to guests, and sets whether the parent's QR and security
 * buttons are visible. The constructor finds the header views, registers session and model
 * listeners on the parent, and then applies the current state once. Session changes update the QR
 * and announcements state, school info changes update QR and security, and badge changes update
 * announcements.
 */
package com.jalladex.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import app.chat.AppController;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.session.listeners.ConnectionListener2;
import app.core.model.listener.ModelListener;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.inbox.CampusAnnouncementsSubPage;

class CampusGuidePageHeaderManager {
	@NonNull private final AppController controller;
	@NonNull private final MainViewController mainView;
	@NonNull private final BasePage parentPage;
	
	private final View announcementsButtonContainer;
	private final TextView announcementsCountTextView;
	
	CampusGuidePageHeaderManager(@NonNull MainViewController mainView, @NonNull BasePage parentPage) {
		controller = mainView.getController();
		this.mainView = mainView;
		this.parentPage = parentPage;

		// Views are looked up in the parent's view, so the parent's view must already exist when
		// this is constructed.
		announcementsButtonContainer = parentPage.getView().findViewById(R.id.header_campus_guide_announcements_button_container);
		announcementsCountTextView = (TextView) parentPage.getView().findViewById(R.id.header_campus_guide_announcements_counter_textview);
		
		parentPage.getView().findViewById(R.id.header_campus_guide_announcements_button).setOnClickListener(new ClickListener(AnalyticsEvent2.CAMPUS_ANNOUNCEMENT_BUTTON) {
			
			@Override
			public void onClickImpl(View button, ClickCallback oll) {
				mainView.showPage(new CampusAnnouncementsSubPage(mainView));
				oll.complete();
			}
		});
		
		parentPage.addSessionManagerListener(new ConnectionListener2() {
			
			@Override
			public void onSessionChanged() {
				updateQRCodeButtonVisibility();
				refreshAnnouncementsView();
			}
		});
		parentPage.addModelListener(new ModelListener() {
			
			@Override
			public void onSchoolInfoChanged() {
				updateQRCodeButtonVisibility();
				updateSecurityButtonVisibility();
			}
			
			@Override
			public void onBadgesChanged() {
				refreshAnnouncementsView();
			}
		});
		
		refreshAnnouncementsView();
		updateSecurityButtonVisibility();
		updateQRCodeButtonVisibility();
	}
	
	private void refreshAnnouncementsView() {
		// Evaluated on the calling thread; only the view changes are posted to the UI thread.
		boolean isAnnouncementsVisible = controller.getSessionManager().getCurrentUser() == null; // only visible for guests
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				announcementsButtonContainer.setVisibility(isAnnouncementsVisible ? View.VISIBLE : View.GONE);
			}
		});
		// Signed-in users never see the button, so their count is not fetched.
		if (!isAnnouncementsVisible) { return; }
		
		final int counter = controller.getModel().getUserContent().getTotalAnnouncementCount();
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				ViewUtils.setBadgeText(announcementsCountTextView, counter);
			}
		});
	}
	
	private void updateQRCodeButtonVisibility() {
		// The QR button needs a signed-in user and the feature to be enabled for the controller.
		boolean isVisible = controller.getSessionManager().getCurrentUser() != null && AppController.isFeatureEnabled(controller);
		parentPage.setQRButtonVisible(isVisible);
	}
	
	private void updateSecurityButtonVisibility() {
		// The security button follows whether the school has a featured security tile.
		boolean isVisible = AppController.hasFeaturedSecurityTile(controller);
		parentPage.setSecurityButtonVisible(isVisible);
	}
}
