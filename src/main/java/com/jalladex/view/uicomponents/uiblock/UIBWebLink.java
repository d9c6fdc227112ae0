/*
 * Shows one nullable URL in a single text row and hides the row when GeneralUtils.isEmpty says the
 * URL is empty. setParams relies on initView having found the text view first. It also adds a
 * default click handler that opens the URL outside the app, but only when the caller gave no click
 * listener and the URL is a network URL.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.utils.GeneralUtils;

/**
 * Row showing a link; a web URL opens in the browser unless another click listener is set.
 * Hidden when there is no link.
 */
public class UIBWebLink extends AbstractUIB<UIBWebLink.Params> {

	private TextView linkTextView;

	public UIBWebLink(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_web_link;
	}

	@Override
	protected void initView(@NonNull View view) {
		linkTextView = view.findViewById(R.id.component_ui_block_web_link_text);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		final String url = params.linkUrl;
		linkTextView.setText(url);
		setVisible(!GeneralUtils.isEmpty(url));
		if (params.onClickListener == null && url != null && URLUtil.isNetworkUrl(url)) {
			setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// FLAG_ACTIVITY_NEW_TASK lets the view be started from a context that may
						// not be an Activity. Without the flag, such a start throws.
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
					catch (ActivityNotFoundException e) {
						// With no app able to view the URL, the tap only logs the stack trace.
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static final class Params extends AbstractUIBParams<UIBWebLink> {
		@Nullable String linkUrl;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setLinkUrl(@Nullable String linkUrl) {
			this.linkUrl = linkUrl;
			return this;
		}
	}
}
