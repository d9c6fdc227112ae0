/*
 * Describes the final onboarding step. It has a title and an image but no description, and it
 * relabels and recolors the action button. Its filter type is ALL instead of a single feature.
 */
package com.jalladex.view.onboarding;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import app.imaging.ViewUtils;
import app.common.model.onboarding.SchoolFilterType;

public class OnboardingTerminalPage extends OnboardingFeaturePage {
	
	OnboardingTerminalPage(@NonNull MainViewController controller) {
		super(controller);
	}

	@Override
	@Nullable @StringRes Integer getDescriptionResId() {
		// Returning null makes the base class hide the description text view entirely.
		return null;
	}

	@Override
	@StringRes int getTitleResId() {
		return R.string.onboarding_terminal;
	}

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.ONBOARDING_COMPLETED;
	}

	@Override
	@DrawableRes
	int getImageResId() {
		return R.drawable.ic_all_set;
	}
	
	@Override
	@StringRes
	int getNextButtonTextResId() {
		// The override swaps the default next label for done.
		return R.string.done;
	}
	
	@Override
	@ColorInt
	int getActionButtonColor() {
		// A fixed green color resource replaces the branding color that the other feature pages
		// use.
		return ViewUtils.getColor(controller.getMainActivity(), R.color.green);
	}

	@Override
	@NonNull
	SchoolFilterType getFeatureType() {
		return SchoolFilterType.ALL;
	}
}
