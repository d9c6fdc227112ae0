package com.jalladex.view.page.attendance;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;

/**
 * Scan result overlay with an optional details line below the message. An opener that must react
 * when the overlay goes away, whichever way it is closed, overrides closeSubPage.
 */
public class ResultMessagePage extends QRScanningResultSubPage {

	@Nullable
	private final String detailsText;

	/**
	 * A null or empty detailsText hides the details line.
	 */
	public ResultMessagePage(@NonNull MainViewController mainView, @DrawableRes int iconResId, @NonNull String messageText, @Nullable String detailsText) {
		super(mainView, iconResId, messageText);
		this.detailsText = detailsText;
	}

	@Override
	protected void initSubComponents(@NonNull View layout) {
		// The base content is filled first; this page only adds the details line.
		super.initSubComponents(layout);
		final TextView detailsView = (TextView) layout.findViewById(R.id.subpage_qr_scanning_result_details_textview);
		detailsView.setText(detailsText);
		// GONE removes the line from layout, so an empty details text leaves no blank gap.
		detailsView.setVisibility(GeneralUtils.isEmpty(detailsText) ? View.GONE : View.VISIBLE);
	}
}
