/*
 * Shows the health pass screen from the school's cached settings and the session's current user,
 * all set once in initComponents. The status text depends on whether the school enables the pass.
 * The user's full name appears only when the pass is enabled and a user is signed in. The testing
 * center button is hidden when there is no link, and the privacy FAQ button when the URL is blank.
 * Each button opens its target when tapped.
 */
package com.jalladex.view.pages.healthpass;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.school.cache.SchoolInfoCache;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.User;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.page.SubPage;

/**
 * The signed-in user's health pass as the school's health and wellness settings define it: the
 * pass (name and school) when the school enables it, the testing center link and the privacy FAQ.
 */
public class HealthPassPage extends SubPage {

	public HealthPassPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_health_pass;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.health_pass;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.HEALTH_PASS;
	}

	@Override
	protected void initComponents(View view) {
		final SchoolInfoCache schoolInfo = controller.getModel().getSchoolInfo();
		// May be null when no user is signed in; the name line checks for that.
		final User user = controller.getSessionManager().getCurrentUser();
		final TextView statusText = view.findViewById(R.id.subpage_health_pass_status_textview);
		final TextView nameText = view.findViewById(R.id.subpage_health_pass_name_textview);
		final Button testingButton = view.findViewById(R.id.subpage_health_pass_testing_center_button);
		final Button faqButton = view.findViewById(R.id.subpage_health_pass_privacy_faq_button);

		final boolean passEnabled = schoolInfo.isHealthPassEnabled();
		statusText.setText(passEnabled ? R.string.health_pass_active : R.string.health_pass_not_available);
		// With the pass disabled or no user the name is empty; otherwise first and last name are
		// joined by one space, so "A" and "B" give "A B".
		nameText.setText(passEnabled && user != null ? user.firstname + " " + user.lastname : "");

		final CampusLink testingCenter = schoolInfo.getTestingCenterLink();
		// The listener is attached either way, but a GONE button cannot be tapped, so a null link
		// never reaches openLink from here.
		testingButton.setVisibility(testingCenter == null ? View.GONE : View.VISIBLE);
		testingButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Uses the link read when the page initialized, not a fresh read from the school
				// info.
				CampusLinksPage.openLink(mainView, testingCenter);
				callback.complete();
			}
		});

		final String faqUrl = schoolInfo.getPrivacyFaqUrl();
		// Hidden when GeneralUtils.isBlank reports the URL blank; the captured faqUrl is what a
		// tap opens.
		faqButton.setVisibility(GeneralUtils.isBlank(faqUrl) ? View.GONE : View.VISIBLE);
		faqButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				controller.openWebsite(faqUrl);
				callback.complete();
			}
		});
	}
}
