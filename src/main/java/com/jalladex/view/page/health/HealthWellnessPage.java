/*
 * Shows up to three entries from the school's cached settings: the health pass, a testing center
 * link and a privacy FAQ site. Each button is visible only when its own setting or link is
 * present. Listeners are attached to all three, but hidden buttons cannot be tapped. An empty
 * message appears when none of the three is available.
 */
package com.jalladex.view.page.health;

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
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.bookstore.CampusLinksPage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.pages.healthpass.HealthPassPage;

/**
 * The school's health and wellness corner, as its settings enable it: the health pass, the testing
 * center and the privacy FAQ. Only what the school enables is offered.
 */
public class HealthWellnessPage extends SubPage {

	public HealthWellnessPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_health_wellness;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.health_and_wellness;
	}

	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.HEALTH_WELLNESS;
	}

	@Override
	protected void initComponents(View view) {
		// Read once; every visibility test and listener below uses this same snapshot.
		final SchoolInfoCache schoolInfo = controller.getModel().getSchoolInfo();
		final Button passButton = view.findViewById(R.id.subpage_health_wellness_health_pass_button);
		final Button testingButton = view.findViewById(R.id.subpage_health_wellness_testing_center_button);
		final Button faqButton = view.findViewById(R.id.subpage_health_wellness_privacy_faq_button);
		final TextView emptyText = view.findViewById(R.id.subpage_health_wellness_empty_textview);

		// The pass button depends only on the school's health pass flag.
		passButton.setVisibility(schoolInfo.isHealthPassEnabled() ? View.VISIBLE : View.GONE);
		passButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openPage(new HealthPassPage(mainView));
				callback.complete();
			}
		});

		// Captured as final so the listener opens the same link the visibility test checked.
		final CampusLink testingCenter = schoolInfo.getTestingCenterLink();
		testingButton.setVisibility(testingCenter == null ? View.GONE : View.VISIBLE);
		testingButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				CampusLinksPage.openLink(mainView, testingCenter);
				callback.complete();
			}
		});

		final String faqUrl = schoolInfo.getPrivacyFaqUrl();
		// A null or blank FAQ url hides the button, so the listener never opens an empty address.
		faqButton.setVisibility(GeneralUtils.isBlank(faqUrl) ? View.GONE : View.VISIBLE);
		faqButton.setOnClickListener(new ClickListener(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				controller.openWebsite(faqUrl);
				callback.complete();
			}
		});

		// Repeats the three visibility tests; e.g. pass disabled, no testing link and a blank FAQ
		// url shows the empty text.
		final boolean nothing = !schoolInfo.isHealthPassEnabled() && testingCenter == null && GeneralUtils.isBlank(faqUrl);
		emptyText.setVisibility(nothing ? View.VISIBLE : View.GONE);
	}
}
