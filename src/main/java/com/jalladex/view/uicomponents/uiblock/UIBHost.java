package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import app.imaging.ImageLoader;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.utils.GeneralUtils;

/**
 * Who offers the item (an event's host, a job's employer, a deal's store): a title such as
 * "Hosted by", the host's logo and name. A tap opens the host when the page gives a listener;
 * hidden when there is no name.
 */
public class UIBHost extends AbstractUIB<UIBHost.Params> {

	private TextView titleTextView;
	private WebImageView logoImageView;
	private TextView nameTextView;

	public UIBHost(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_host;
	}

	@Override
	protected void initView(@NonNull View view) {
		titleTextView = view.findViewById(R.id.component_ui_block_host_title);
		logoImageView = view.findViewById(R.id.component_ui_block_host_logo);
		nameTextView = view.findViewById(R.id.component_ui_block_host_name);
	}

	/** The line above the host, e.g. "Employer". */
	public void setHostTitleText(@StringRes int titleTextResId) {
		// Called for its effect, so the views exist before the fields below are used.
		getInflatedView();
		setTextViewText(titleTextView, titleTextResId, null);
	}

	public void setHostInfo(@Nullable String logoUrl, @Nullable String name) {
		setHostInfo(logoUrl, name, null);
	}

	/** Shows the host; the listener (none: not clickable) runs on a tap. */
	public void setHostInfo(@Nullable String logoUrl, @Nullable String name, @Nullable ClickListener onClickListener) {
		getInflatedView();
		showHost(logoUrl, name);
		setOnClickListener(onClickListener);
	}

	private void showHost(@Nullable String logoUrl, @Nullable String name) {
		if (GeneralUtils.isEmpty(logoUrl)) {
			// A missing URL shows the placeholder, so a previous host's logo is replaced.
			logoImageView.setImageResource(R.drawable.uib_host_logo_placeholder);
		}
		else {
			logoImageView.setImage(new ImageLoader.ImageSource(logoUrl));
		}
		nameTextView.setText(name);
		// The block hides without a name even when a logo is given.
		setVisible(!GeneralUtils.isEmpty(name));
	}

	/**
	 * Params carries nothing; the content comes from setHostTitleText and setHostInfo.
	 */
	public static final class Params extends AbstractUIBParams<UIBHost> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
