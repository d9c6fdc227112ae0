/*
 * Shows one campus security service as a subpage: its name, its description and a call button that
 * dials the service's phone number through the controller. The service is given at construction
 * and is marked non-null.
 */
package com.jalladex.view.page.campusguide;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.studentlifemobileapi.resource.CampusService;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public class CampusSecurityV2SubPage extends SubPage {
	@NonNull private final CampusService schoolSecurityService;
	
	public CampusSecurityV2SubPage(MainViewController mainView, @NonNull CampusService schoolSecurityService) {
		super(mainView);
		
		this.schoolSecurityService = schoolSecurityService; 
	}
	
	@Override @NonNull public AnalyticsContext getAnalyticsCurrentContext() { return AnalyticsContext.CAMPUS_SECURITY; }
	@Override protected int getLayoutID() { return R.layout.subpage_campus_security2; }
	@Override protected int getTitleStringResId() { return R.string.campus_security; }
	
	@Override protected void initComponents(View pageView) {
		((TextView) pageView.findViewById(R.id.subpage_campus_security2_title_textview)).setText(schoolSecurityService.name);
		((TextView) pageView.findViewById(R.id.subpage_campus_security2_description_textview)).setText(schoolSecurityService.description);
		
		Button callButton = (Button) pageView.findViewById(R.id.subpage_campus_security2_call_button);
		// The button label is the localized call text, a space and the raw phone number, so the
		// user sees the number before dialing.
		callButton.setText(controller.getMainActivity().getString(R.string.call_caps) + " " + schoolSecurityService.phone);
		callButton.setOnClickListener(new ClickListener(AnalyticsEvent2.CALL_CAMPUS_EMERGENCY_BUTTON) {
			
			@Override
			public void onClickImpl(View v, ClickCallback oll) {
				// Dials the same phone string shown on the button, then completes the click
				// callback.
				controller.dialPhone(schoolSecurityService.phone);
				oll.complete();
			}
		});
	}
}
