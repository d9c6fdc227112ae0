/*
 * Shows the full app version string and a rate button that opens the store listing, and hides an
 * animation on the version image. The tenth tap on the image spins it and moves it in four legs
 * sized from the space its parent leaves around it. The two private factories build the 500 ms
 * rotate and translate steps that are combined into one AnimationSet.
 */
package com.jalladex.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.jalladex.R;
import app.ui.WhiteLabelConfig;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public class VersionInformationSubPage extends SubPage {

	public VersionInformationSubPage(MainViewController mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.VERSION_INFORMATION;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_version_information;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.version_information;
	}

	@Override
	public void initComponents(View rootView) {
		initCommonComponents(rootView);
		
		final View versionInfoImageView = rootView.findViewById(R.id.subpage_version_information_version_info_imageview);
		versionInfoImageView.setOnClickListener(new View.OnClickListener() {
			// The counter belongs to this listener instance. It resets to 0 when it reaches 10, so
			// taps 10, 20, 30 and so on trigger the animation.
			private int clickCount = 0;
			
			@Override
			public void onClick(View v) {
				clickCount++;
				if (clickCount < 10)
					return;
				
				clickCount = 0;
				
				// Free space is measured from laid-out sizes, and the vertical value also
				// subtracts 16 dp. For example, a parent 1080 px wide with a 200 px image gives
				// horizontalDist 880, so each horizontal leg is 440.
				int horizontalDist = ((View)versionInfoImageView.getParent()).getMeasuredWidth() - versionInfoImageView.getMeasuredWidth();
				int verticalDist = (int)(((View)versionInfoImageView.getParent()).getMeasuredHeight() - versionInfoImageView.getMeasuredHeight() - ViewUtils.dpToPx(controller.getMainActivity(), 16));
				
				// Passing false lets each child keep its own interpolator instead of sharing the
				// set's interpolator.
				AnimationSet animationSet = new AnimationSet(false);
				// Six full turns of 500 ms each start every 500 ms, covering 0 to 3000 ms. The
				// first turn accelerates, the last decelerates and the rest are linear.
				animationSet.addAnimation(createRotateAnimation(0, 		new AccelerateInterpolator(0.5f)));
				animationSet.addAnimation(createRotateAnimation(500, 	new LinearInterpolator()));
				animationSet.addAnimation(createRotateAnimation(1000, 	new LinearInterpolator()));
				animationSet.addAnimation(createRotateAnimation(1500, 	new LinearInterpolator()));
				animationSet.addAnimation(createRotateAnimation(2000, 	new LinearInterpolator()));
				animationSet.addAnimation(createRotateAnimation(2500, 	new DecelerateInterpolator(0.5f)));
				
				//left
				animationSet.addAnimation(createTranslateAnimation(-horizontalDist / 2, verticalDist / 2, 500, new AccelerateInterpolator(0.5f)));
				//bottom
				animationSet.addAnimation(createTranslateAnimation(horizontalDist / 2, verticalDist / 2, 	1000, new LinearInterpolator()));
				//right
				animationSet.addAnimation(createTranslateAnimation(horizontalDist / 2, -verticalDist / 2, 	1500, new LinearInterpolator()));
				//top
				animationSet.addAnimation(createTranslateAnimation(-horizontalDist / 2, -verticalDist / 2,	2000, new DecelerateInterpolator(0.5f)));
				
				// Sizes are read at tap time, so the image and its parent must already be
				// measured.
				versionInfoImageView.startAnimation(animationSet);
			}
			
		});
		
		TextView versionInfoTextView = (TextView)rootView.findViewById(R.id.subpage_version_information_version_info_textview);
		versionInfoTextView.setText(WhiteLabelConfig.getAppVersionFullString(controller.getMainActivity()));
		
		TextView rateButtonTextView = (TextView)rootView.findViewById(R.id.subpage_version_information_rate_the_app_button);
		// The app label is filled into the rating string, so one resource serves every label.
		rateButtonTextView.setText(controller.getMainActivity().getString(R.string.rating_option_rate, WhiteLabelConfig.getAppLabel(controller.getMainActivity())));
		rateButtonTextView.setOnClickListener(new ClickListener(AnalyticsEvent2.RATE_OUR_APP_BUTTON) {
			
			@Override
			public void onClickImpl(final View view, final ClickCallback actionListenerCallback) {
				controller.openPlayStoreListing();
				actionListenerCallback.complete();
			}
			
		});
	}
	
	/**
	 * Moves the view from its own position to an offset of toX, toY pixels over 500 ms, starting
	 * after startOffset.
	 */
	private Animation createTranslateAnimation(int toX, int toY, int startOffset, Interpolator interpolator) {
		Animation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, toX,
				Animation.ABSOLUTE, 0, 
				Animation.ABSOLUTE, toY);
		translateAnimation.setDuration(500);
		translateAnimation.setStartOffset(startOffset);
		translateAnimation.setInterpolator(interpolator);

		
		return translateAnimation;
	}
	/**
	 * Turns the view once, 0 to 360 degrees, about its own centre (0.5, 0.5 relative to itself),
	 * over 500 ms.
	 */
	private Animation createRotateAnimation(int startOffset, Interpolator interpolator) {
		Animation animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setStartOffset(startOffset);
		animation.setInterpolator(interpolator);
		return animation;
	}

}
