/*
 * Presents a result sub-page over a transparent background, with an icon, a message and a close
 * button. The constructor fixes the icon, the text and an optional callback, and initSubComponents
 * puts them into the view it is handed. closeSubPage is overridden so the callback runs after the
 * page closes, whether the close comes from the button or from any other caller of this method.
 */
package com.jalladex.view.page.attendance;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ImageLoader;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.generic.AbstractTransparentBackgroundSubPage;

public class QRScanningResultSubPage extends AbstractTransparentBackgroundSubPage{

	@DrawableRes
	private final int iconResId;
	private final String messageText;
	
	@Nullable
	private final Runnable onPageCloseRunnable;

	/**
	 * Passes a null callback, so closing this page runs nothing extra.
	 */
	public QRScanningResultSubPage(@NonNull MainViewController mainView, @DrawableRes int iconResId, @NonNull String messageText) {
		this(mainView, iconResId, messageText, null);
	}

	public QRScanningResultSubPage(@NonNull MainViewController mainView, @DrawableRes int iconResId, @NonNull String messageText, @Nullable Runnable onPageCloseRunnable) {
		super(mainView);
		this.iconResId = iconResId;
		this.messageText = messageText;
		this.onPageCloseRunnable = onPageCloseRunnable;
	}

	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_qr_scanning_result;
	}

	@Override
	protected void initSubComponents(@NonNull View layout) {
		final ImageView iconView = (ImageView)layout.findViewById(R.id.subpage_qr_scanning_result_icon_view);
		// Loads the icon resource through ImageLoader, using the main activity held by the
		// controller.
		ImageLoader.loadResourceAsync(controller.getMainActivity(), iconView, iconResId);

		((TextView)layout.findViewById(R.id.subpage_qr_scanning_result_message_textview)).setText(messageText);

		layout.findViewById(R.id.subpage_qr_scanning_result_close_button).setOnClickListener(new ClickListener(AnalyticsEvent2.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, ClickCallback listener) {
				// This calls the override below, so the optional callback runs before
				// listener.complete().
				closeSubPage();
				listener.complete();
			}
		});
	}
	
	@Override
	@NonNull
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.QR_SCAN_RESULT;
	}
	
	@Override
	public void closeSubPage() {
		super.closeSubPage();
		// The check is needed because the two-argument constructor stores null here.
		if (onPageCloseRunnable != null) {
			onPageCloseRunnable.run();
		}
	}
}
