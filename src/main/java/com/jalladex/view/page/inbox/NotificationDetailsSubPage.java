/*
 * Shows one user notification on its own page: when the UI is refreshed, the title and description
 * are taken from the notification and written into two TextViews found in initComponents.
 * Notification types 301 and 302 get the announcement title and analytics context, and every other
 * type gets the generic ones. The page also reports the notification's tag and id as viewed.
 */
package com.jalladex.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.notification.NotificationMeta;
import com.jalladex.studentlifemobileapi.resource.UserNotification;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.tuple.Pair;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.notifications.NotificationsPage;

import java.util.List;

public class NotificationDetailsSubPage extends SubPage {
	
	@NonNull
	private final UserNotification userNotification;
	
	public NotificationDetailsSubPage(@NonNull MainViewController mainView, @NonNull UserNotification userNotification) {
		super(mainView);
		
		this.userNotification = userNotification;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return userNotification.notification_type == 301 || 
				userNotification.notification_type == 302  
				? AnalyticsContext.CAMPUS_ANNOUNCEMENT_DETAILS : AnalyticsContext.NOTIFICATION_DETAILS;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_campus_announcement_details;
	}

	@Override
	protected int getTitleStringResId() {
		return userNotification.notification_type == 301 ||
				userNotification.notification_type == 302  
				? R.string.announcement_details : R.string.notification_details;
	}
	
	@Override
	protected void getViewedNotification(List<Pair<NotificationHelper.NotificationType, Integer>> list) {
		super.getViewedNotification(list);
		
		// Appended after whatever the parent class put in the list, pairing the tag derived from
		// the notification type with this notification's id.
		list.add(new Pair<>(NotificationMeta.getNotificationTagByType(userNotification.notification_type), userNotification.id));
	}
	
	private TextView titleTextView;
	private TextView descriptionTextView;
	
	@Override
	protected void initComponents(View rootView) {
		titleTextView = (TextView) rootView.findViewById(R.id.subpage_campus_announcement_details_title);
		descriptionTextView = (TextView) rootView.findViewById(R.id.subpage_campus_announcement_details_description);
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		//extract title and text
		String notificationTitleStr = null;
		String notificationDescriptionStr = "";
		// With no display_text_data, display_text is split at its first newline: "Exam moved\nRoom
		// 4" gives the title "Exam moved" and the description "Room 4".
		if (userNotification.display_text_data.isEmpty()) {
			notificationTitleStr = "";
			notificationDescriptionStr = "";
			try {
				String notificationDisplayText = userNotification.display_text;
				notificationTitleStr = notificationDisplayText.split("\n")[0];
				// The +1 skips the newline. Text without one, such as "Hello", makes substring(6)
				// throw on a 5-character string, and the catch keeps the title "Hello" with an
				// empty description. A null display_text leaves both empty.
				notificationDescriptionStr = notificationDisplayText.substring(notificationTitleStr.length()+1);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		} else {
			// A null title hides the title view below, so only the text built by NotificationsPage
			// is shown.
			notificationTitleStr = null;
			notificationDescriptionStr = NotificationsPage.getUserNotificationText(controller.getMainActivity(), userNotification).toString();
		}
		
		//display title and text in UI
		if (GeneralUtils.isEmpty(notificationTitleStr)) {
			titleTextView.setVisibility(View.GONE);
		} else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(notificationTitleStr);
		}
		descriptionTextView.setText(notificationDescriptionStr);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// refreshUIRun writes straight to the TextViews set in initComponents, so it relies on
		// that method having run first.
		refreshUI();
	}
	
	
}
