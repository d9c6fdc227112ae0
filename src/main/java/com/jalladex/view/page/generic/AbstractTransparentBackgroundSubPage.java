/*
 * Places a subclass layout over a transparent, full-screen background. The fixed outer layout
 * provides a background view that closes the page when tapped, unless canClickOutSideToClose is
 * overridden to return false. The content is inflated from getSubLayoutID and either spans the
 * full height or is centred vertically between two equal weighted spacers. getLayoutID and
 * initComponents are final, so subclasses customise the page only through the hook methods and
 * initSubComponents, which runs last.
 */
package com.jalladex.view.page.generic;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public abstract class AbstractTransparentBackgroundSubPage extends SubPage {

	protected AbstractTransparentBackgroundSubPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	public boolean isTransparent() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}

	@Override
	public int getInAnimation() {
		return 4;
	}

	@Override
	public int getOutAnimation() {
		return 4;
	}

	protected boolean canClickOutSideToClose() {
		return true;
	}

	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_transparent_background;
	}

	protected boolean isFullHeightContent() {
		return false;
	}

	protected abstract int getSubLayoutID();

	@Override
	protected final void initComponents(View v) {
		View bgView = v.findViewById(R.id.subpage_transparent_background_bgview);

		// With outside-click closing off, the background still gets a no-op click handler instead
		// of the close listener.
		if (canClickOutSideToClose()) {
			bgView.setOnClickListener(new ClickListener(AnalyticsEvent2.CLICK_OUTSIDE_TO_CLOSE) {
				@Override
				public void onClickImpl(View view, ClickCallback callback) {
					closeSubPage();
					callback.complete();
				}
			});
		}
		else
			ViewUtils.setNoOpClick(bgView);

		// The view is inflated with no parent; its layout params come from the addView calls
		// below.
		View subView = controller.getMainActivity().getLayoutInflater().inflate(getSubLayoutID(), null);

		if (isFullHeightContent()) {
			// Full-height content keeps its own width, fills the height and is centred
			// horizontally.
			FrameLayout.LayoutParams subViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			subViewParams.gravity = Gravity.CENTER;
			((ViewGroup)view).addView(subView, subViewParams);
		}
		else {
			LinearLayout internalBackgroundLinearLayout = new LinearLayout(view.getContext());
			internalBackgroundLinearLayout.setOrientation(LinearLayout.VERTICAL);

			// The weighted spacers above and below share the leftover height equally. For example,
			// 600px of page and 200px of content give each spacer 200px, which centres the
			// content.
			internalBackgroundLinearLayout.addView(new View(view.getContext()), create0HeightWithWeight());

			LinearLayout.LayoutParams subViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			subViewParams.gravity = Gravity.CENTER;
			internalBackgroundLinearLayout.addView(subView, subViewParams);

			internalBackgroundLinearLayout.addView(new View(view.getContext()), create0HeightWithWeight());

			((ViewGroup)view).addView(internalBackgroundLinearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		// A no-op click on the content keeps taps on it apart from the background's close handler.
		ViewUtils.setNoOpClick(subView);

		// Common setup runs on the whole page before the subclass receives its attached content
		// view.
		initCommonComponents(view);
		initSubComponents(subView);
	}

	@NonNull
	private LinearLayout.LayoutParams create0HeightWithWeight() {
		// With zero base height and weight 1, the spacer's height comes only from its share of the
		// leftover space.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1;

		return params;
	}

	/**
	 * Called at the end of initComponents with the inflated content, which by then is already
	 * added to the page.
	 */
	protected abstract void initSubComponents(@NonNull View subView);

}
