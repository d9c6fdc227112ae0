/*
 * Supplies the campus-pass onboarding step to the shared feature-page layout: its title, hint
 * text, illustration, analytics context and SchoolFilterType. OnboardingFeaturePage reads these
 * values when it builds the view and wires the next button.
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

public class OnboardingCampusPassPage extends OnboardingFeaturePage {

	OnboardingCampusPassPage(@NonNull MainViewController controller) {
		super(controller);
	}

	@Override
	@Nullable @StringRes Integer getDescriptionResId() {
		// A non-null id here makes the base class show the description view with this text instead
		// of hiding it.
		return R.string.onboarding_campus_pass_hint;
	}

	@Override
	@StringRes int getTitleResId() {
		return R.string.onboarding_campus_pass;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ONBOARDING_HAW_HEALTH_PASS;
	}
	
	@Override
	@DrawableRes
	int getImageResId() {
		return R.drawable.ic_illu_prescreen;
	}

	@Override
	@NonNull
	SchoolFilterType getFeatureType() {
		return SchoolFilterType.HAW_HEALTH_PASS;
	}
	
}
