/*
 * Template base for the onboarding feature steps, which all share one layout. Subclasses supply an
 * image, a title, an optional description, and can override the button label and color.
 * initComponents looks up the layout's views, fills them from those hooks and wires the action
 * button. Tapping the button marks the page as seen, then asks OnboardingSubpage to show the next
 * page.
 */
package com.jalladex.view.onboarding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.drawables.ColorableDrawable;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.REButton;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.MainViewController;
import app.branding.BrandingStore;
import app.imaging.ImageLoader;

public abstract class OnboardingFeaturePage extends OnboardingSubpage {

	OnboardingFeaturePage(@NonNull MainViewController controller) {
		super(controller);
	}
	
	/**
	 * This is final, so every subclass renders into the same layout whose view ids initComponents
	 * looks up.
	 */
	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_onboarding_feature_display;
	}
	
	@DrawableRes
	abstract int getImageResId();
	
	abstract @StringRes int getTitleResId();
	
	abstract @Nullable @StringRes Integer getDescriptionResId();
	
	@Override
	protected final void initComponents(View mainView) {
		final ImageView imageView = ((ImageView) mainView.findViewById(R.id.subpage_onboarding_feature_display_top_image));
		ImageLoader.loadResourceAsync(controller.getMainActivity(), imageView, getImageResId());
		
		((TextView) mainView.findViewById(R.id.subpage_onboarding_feature_display_title)).setText(getTitleResId());
		
		final TextView descriptionTextView = ((TextView) mainView.findViewById(R.id.subpage_onboarding_feature_display_description));
		final Integer descriptionResId = getDescriptionResId();
		// A null id, as OnboardingTerminalPage returns, sets the text to GONE so it takes no
		// space. The other branch sets VISIBLE explicitly rather than relying on the layout
		// default.
		if (descriptionResId == null) {
			descriptionTextView.setVisibility(View.GONE);
		} else {
			descriptionTextView.setVisibility(View.VISIBLE);
			descriptionTextView.setText(descriptionResId);
		}
		
		final REButton button = ((REButton) mainView.findViewById(R.id.subpage_onboarding_feature_display_action_button));
		button.setText(getNextButtonTextResId());
		final Drawable actionButtonBg = button.getBackground();
		// Only a ColorableDrawable background can be tinted. With any other background the button
		// keeps its own color and getActionButtonColor is never called.
		if (actionButtonBg instanceof ColorableDrawable) {
			((ColorableDrawable)actionButtonBg).setColor(getActionButtonColor());
		}
		
		button.setOnClickListener(new ClickListener(AnalyticsEvent2.WELCOME_SETUP_NEXT) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Order on click: mark this page as seen, navigate onward from this page's view,
				// then complete the click callback. The qualified this is needed because plain
				// this would refer to the anonymous listener.
				markAsSeen();
				OnboardingSubpage.showNextPage(OnboardingFeaturePage.this.mainView, OnboardingFeaturePage.this, false);
				callback.complete();
			}
		});
	}
	
	/**
	 * Both defaults are overridden by OnboardingTerminalPage, which shows a done label on a green
	 * button instead of next on the branding color.
	 */
	@StringRes
	int getNextButtonTextResId() {
		return R.string.next;
	}
	
	@ColorInt
	int getActionButtonColor() {
		return BrandingStore.getBrandingColor(controller.getMainActivity());
	}
	
	@Override
	public final String getPageUniqueID() { // one instance per concrete onboarding page class
		// The suffix is the Class object's hash, so every instance of one subclass gets the same
		// id.
		return super.getPageUniqueID() + getClass().hashCode();
	}

}
