/*
 * Shows the current emergency announcement from the user content as a transparent full-screen
 * overlay, with its time, title and text. The user can dismiss it only by a long press on the
 * close button. Dismissing stores the announcement's update time as its read time, closes the page
 * and logs the close. When there is no announcement, the page closes itself as soon as it is
 * built.
 */
package com.jalladex.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.uicomponents.LongPressableButton;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.notifications.NotificationsPage;

public class CampusGuideLoadingPage extends SubPage {

	public CampusGuideLoadingPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.EMERGENCY_NOTIFICATION;
	}
	
	@Override
	public int getInAnimation() {
		return 4;
	}
	
	@Override
	public int getOutAnimation() {
		return 4;
	}
	
	//***************************************************************************************
	// Display
	//***************************************************************************************
	
	@Override
	public boolean isTransparent() {
		return true;
	}
	
	@Override 
	public boolean isFullScreen() {
		return true;
	}
	
	//***************************************************************************************
	// Layout
	//***************************************************************************************
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_emergency_notification;
	}
	
	@Override
	protected void initComponents(View rootView) {
		
		final UserNotification currentEmergencyAnnouncement = controller.getModel().getUserContent().getEmergencyAnnouncement();
		// Without an announcement there is nothing to show, so the page closes and returns before
		// any view is looked up.
		if (currentEmergencyAnnouncement == null) {
			closeSubPage();
			return;
		}
		
		TextView timeTxtView           = (TextView) rootView.findViewById(R.id.subpage_emergency_notification_time_textview);
		TextView titleTxtView          = (TextView) rootView.findViewById(R.id.subpage_emergency_notification_title_textview);
		TextView descriptionTxtView    = (TextView) rootView.findViewById(R.id.subpage_emergency_notification_description_textview);
		final LongPressableButton closeButton = (LongPressableButton) rootView.findViewById(R.id.subpage_emergency_notification_close_button);
		
		// The update time is held in Unix seconds and shown as a past-time text.
		timeTxtView.setText(RETimeFormatter.pastMessageTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromUnixSeconds(currentEmergencyAnnouncement.content_updated_time_epoch)));
		
		titleTxtView.setText(NotificationsPage.getUserNotificationTitleText(controller.getMainActivity(), currentEmergencyAnnouncement));
		descriptionTxtView.setText(NotificationsPage.getUserNotificationText(controller.getMainActivity(), currentEmergencyAnnouncement));
		
		// A plain tap does nothing; only a completed long press dismisses the announcement.
		closeButton.setOnLongPressAchievedListener(new LongPressableButton.OnLongPressAchievedListener() {
			@Override
			public void onLongPressAchieved() {
				
				// Records the announcement's own update time as its read time, the same value
				// shown in the time line.
				controller.getModel().getUserContent().setEmergencyAnnouncementReadTime(currentEmergencyAnnouncement.content_updated_time_epoch);
				
				// The context is taken from the button before the page closes. The event is logged
				// afterwards, together with the controller's default context.
				AnalyticsContext currentEvtContext = controller.analyticsContextFor(closeButton);
				closeSubPage();
				controller.logAnalytics(controller.getMainActivity(), currentEvtContext, AnalyticsEvent2.BACK_CLOSE_BUTTON, controller.getDefaultAnalyticsContext(), null);
			}
		});
	}
	
}
