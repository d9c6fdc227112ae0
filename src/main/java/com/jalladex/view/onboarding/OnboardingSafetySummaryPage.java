/*
 * Supplies the safety-summary onboarding step to the shared feature-page layout: its title, hint
 * text, health illustration, analytics context and SchoolFilterType. All rendering and navigation
 * come from OnboardingFeaturePage.
 */
package com.jalladex.view.onboarding;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import app.common.model.onboarding.SchoolFilterType;

public class OnboardingSafetySummaryPage extends OnboardingFeaturePage {

	OnboardingSafetySummaryPage(@NonNull MainViewController controller) {
		super(controller);
	}

	@Override
	@Nullable @StringRes Integer getDescriptionResId() {
		return R.string.onboarding_safety_summary_hint;
	}

	@Override
	@StringRes int getTitleResId() {
		return R.string.onboarding_safety_summary;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ONBOARDING_HAW_SUMMARY;
	}
	
	@Override
	@DrawableRes
	int getImageResId() {
		return R.drawable.ic_illu_health;
	}

	@Override
	@NonNull
	SchoolFilterType getFeatureType() {
		// The filter type is fixed per page class, so this step always reports the summary
		// feature.
		return SchoolFilterType.HAW_SUMMARY;
	}
}
