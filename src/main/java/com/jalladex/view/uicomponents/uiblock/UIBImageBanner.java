/*
 * Fills a detail-page banner from its Params: setParams first applies the base params, then shows
 * the picture only when an image URL is given and sets the title text. The two view fields are
 * looked up once in initView and reused by every later setParams call.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;
import com.jalladex.utils.GeneralUtils;

/**
 * Top banner of a detail page: a wide picture (hidden when there is none) over the title.
 */
public class UIBImageBanner extends AbstractUIB<UIBImageBanner.Params> {

	private WebImageView imageView;
	private TextView titleTextView;

	public UIBImageBanner(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_image_banner;
	}

	@Override
	protected void initView(@NonNull View view) {
		imageView = view.findViewById(R.id.component_ui_block_image_banner_image);
		titleTextView = view.findViewById(R.id.component_ui_block_image_banner_title);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		// With no URL the picture is hidden and its URL cleared, so a block given new params
		// without an image keeps no earlier picture.
		if (GeneralUtils.isEmpty(params.imageUrl)) {
			imageView.setVisibility(View.GONE);
			imageView.setBitmapUrl(null);
		}
		else {
			imageView.setVisibility(View.VISIBLE);
			imageView.setBitmapUrl(params.imageUrl);
		}
		// No resource id is passed, so only the title string is used.
		setTextViewText(titleTextView, null, params.titleText);
	}

	public static final class Params extends AbstractUIBParams<UIBImageBanner> {
		@Nullable String imageUrl;
		@Nullable String titleText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setImageUrl(@Nullable String imageUrl) {
			this.imageUrl = imageUrl;
			return this;
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
	}
}
