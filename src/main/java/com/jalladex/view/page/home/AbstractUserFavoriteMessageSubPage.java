/*
 * A popup sub-page that cannot be closed by tapping outside it. It shows an icon on a coloured
 * circle, an optional title, a message and optional details, all fixed at construction. Subclasses
 * pass resource ids and text to the constructor, and initSubComponents binds them into the shared
 * layout. The close button calls closeSubPage, which subclasses override to act when the popup is
 * dismissed.
 */
package com.jalladex.view.page.home;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.drawables.CircleDrawable;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.generic.AbstractTransparentBackgroundSubPage;

public abstract class AbstractUserFavoriteMessageSubPage extends AbstractTransparentBackgroundSubPage{
	
	/**
	 * Colour resource id, resolved against the main activity when the circle drawable behind the
	 * icon is built.
	 */
	@ColorRes
	private final int iconBGCircleColor;
	
	@DrawableRes
	private final int iconResId;
	
	/**
	 * A string resource id, or null to hide the title view.
	 */
	@StringRes
	@Nullable
	private final Integer titleText;
	
	@StringRes
	private final int messageText;
	
	/**
	 * Already-formatted text rather than a resource id; null hides the details view.
	 */
	@Nullable
	private final String detailsText;
	
	AbstractUserFavoriteMessageSubPage(@NonNull MainViewController mainView, int iconBGCircleColor, int iconResId, @Nullable Integer titleText, int messageText, @Nullable String detailsText) {
		super(mainView);
		
		this.iconBGCircleColor = iconBGCircleColor;
		this.iconResId = iconResId;
		
		this.titleText = titleText;
		this.messageText = messageText;
		this.detailsText = detailsText;
	}
	
	
	/**
	 * Outside taps are ignored, so dismissal goes through the close button wired in
	 * initSubComponents.
	 */
	@Override
	protected boolean canClickOutSideToClose() {
		return false;
	}
	
	
	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_user_favorite_message;
	}
	
	
	
	@Override
	protected void initSubComponents(@NonNull View view) {
		ViewUtils.setBackgroundCompat(view.findViewById(R.id.subpage_user_favorite_message_icon_container), new CircleDrawable(ViewUtils.getColor(controller.getMainActivity(), iconBGCircleColor)));
		
		ImageLoader.loadResourceAsync(controller.getMainActivity(), (ImageView)view.findViewById(R.id.subpage_user_favorite_icon_view), iconResId);
		
		TextView titleTextView = (TextView)view.findViewById(R.id.subpage_user_favorite_title_textview);
		// Visibility is set in both branches, so the title view follows titleText whatever the
		// layout's default visibility is.
		if(titleText == null) {
			titleTextView.setVisibility(View.GONE);
		}
		else {
			titleTextView.setVisibility(View.VISIBLE);
			titleTextView.setText(titleText);
		}
		
		((TextView)view.findViewById(R.id.subpage_user_favorite_message_textview)).setText(messageText);
		
		TextView detailsTextView = (TextView)view.findViewById(R.id.subpage_user_favorite_details_textview);
		if(detailsText == null) {
			detailsTextView.setVisibility(View.GONE);
		}
		else {
			detailsTextView.setVisibility(View.VISIBLE);
			detailsTextView.setText(detailsText);
		}
		
		// The click runs closeSubPage, so any subclass override of it also fires here, and only
		// afterwards completes the listener callback.
		view.findViewById(R.id.subpage_user_favorite_message_close_button).setOnClickListener(new ClickListener(AnalyticsEvent2.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
	}
	
}
