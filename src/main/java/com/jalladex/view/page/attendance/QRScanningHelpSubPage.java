/*
 * Presents a help sub-page over a transparent background, with a scan hint image and a dismiss
 * button. getSubLayoutID supplies the layout id, initSubComponents fills in the view it is handed,
 * and getAnalyticsCurrentContext tags the page for analytics.
 */
package com.jalladex.view.page.attendance;

import android.support.annotation.NonNull;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.generic.AbstractTransparentBackgroundSubPage;

public class QRScanningHelpSubPage extends AbstractTransparentBackgroundSubPage{
	
	public QRScanningHelpSubPage(@NonNull MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_qr_scanning_help;
	}

	/**
	 * Sets the hint image and gives the dismiss button a click listener tagged with the LETS_SCAN
	 * analytics event.
	 */
	@Override
	protected void initSubComponents(@NonNull View view) {
		((WebImageView)view.findViewById(R.id.subpage_qr_scanning_help_image)).setImageResource(R.drawable.ic_scan_hint_icon_nodpi);
		((REButton)view.findViewById(R.id.subpage_qr_scanning_help_dismiss_button)).setOnClickListener(new ClickListener(AnalyticsEvent2.LETS_SCAN) {
			@Override
			public void onClickImpl(View v, ClickCallback listener) {
				// The page is closed before listener.complete() reports the click as handled.
				closeSubPage();
				listener.complete();
			}
		});
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.QR_SCAN_HELP;
	}
}
