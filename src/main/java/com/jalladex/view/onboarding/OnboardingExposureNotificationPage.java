/*
 * Supplies the exposure-notification onboarding step to the shared feature-page layout with its
 * own title, hint, illustration, analytics context and SchoolFilterType. The base class turns
 * these values into the displayed page.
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

public class OnboardingExposureNotificationPage extends OnboardingFeaturePage {

	/**
	 * The constructor is package-private, so only classes in this onboarding package can create
	 * the page.
	 */
	OnboardingExposureNotificationPage(@NonNull MainViewController controller) {
		super(controller);
	}
	
	@Override
	@Nullable @StringRes Integer getDescriptionResId() {
		return R.string.onboarding_stay_safe_notification_hint;
	}

	@Override
	@StringRes int getTitleResId() {
		return R.string.onboarding_stay_safe_notification;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ONBOARDING_HAW_EXPOSURE_NOTIFICATION;
	}

	@Override
	@DrawableRes
	int getImageResId() {
		return R.drawable.ic_illu_exposure;
	}

	@Override
	@NonNull
	SchoolFilterType getFeatureType() {
		return SchoolFilterType.HAW_EXPOSURE_NOTIFICATION;
	}

}
