/*
 * Builds the help page around a support address read from the white-label configuration. The
 * address is formatted into the help text, and the contact button passes that same address to
 * controller.sendEmailTo. Nothing here loads asynchronously, so initComponents hides the wait view
 * itself once the views are set.
 */
package com.jalladex.view.page.userprofile.edit.help;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.ui.WhiteLabelConfig;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

/**
 * Help for the sign-in pages: tells where to get help and mails the app's support address.
 */
public class HelpSubPage extends SubPage {

	public HelpSubPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_help;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.help;
	}

	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.SETTINGS;
	}

	@Override
	protected void initComponents(View rootView) {
		// Read once at setup and captured by the click listener, so the text and the button use
		// the same address.
		final String supportEmail = WhiteLabelConfig.getSupportEmail(controller.getMainActivity());
		((TextView) rootView.findViewById(R.id.subpage_help_text)).setText(controller.getMainActivity().getString(R.string.help_contact_support_text, supportEmail));
		// The click is logged with the UNDEFINED analytics event.
		rootView.findViewById(R.id.subpage_help_contact_button).setOnClickListener(new ClickListener(AnalyticsEvent2.UNDEFINED) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				controller.sendEmailTo(supportEmail);
				callback.complete();
			}
		});
		setWaitViewVisible(false);
	}
}
