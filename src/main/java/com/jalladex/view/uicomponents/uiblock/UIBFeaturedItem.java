/*
 * Shows one featured tile: a picture loaded from a URL, a title and a hint line. On each setParams
 * it loads the image, sets both texts and then picks one of two colour schemes. Both schemes set
 * the band background and both text colours. A tile bound again with the other setting therefore
 * ends up with no colour left over from its earlier scheme.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.branding.BrandingStore;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * Featured tile: picture, title and a hint line (date, price...). With the branding colour on,
 * the tile's text band takes the branding colour.
 */
public class UIBFeaturedItem extends AbstractUIB<UIBFeaturedItem.Params> {

	private WebImageView imageView;
	private View textBand;
	private TextView titleTextView;
	private TextView hintTextView;

	public UIBFeaturedItem(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_featured_item;
	}

	@Override
	protected void initView(@NonNull View view) {
		imageView = view.findViewById(R.id.component_ui_block_featured_item_image);
		textBand = view.findViewById(R.id.component_ui_block_featured_item_text_band);
		titleTextView = view.findViewById(R.id.component_ui_block_featured_item_title);
		hintTextView = view.findViewById(R.id.component_ui_block_featured_item_hint);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		imageView.setBitmapUrl(params.imageURL);
		setTextViewText(titleTextView, null, params.titleText);
		setTextViewText(hintTextView, null, params.hintText);
		if (params.useBrandingColor) {
			// The band takes the app's branding colour from BrandingStore, and both text lines
			// turn white to stand out against it.
			textBand.setBackgroundColor(BrandingStore.getBrandingColor(context));
			titleTextView.setTextColor(0xFFFFFFFF);
			hintTextView.setTextColor(0xFFFFFFFF);
		}
		else {
			// The plain scheme sets a white band, dark grey title and lighter grey hint. Setting
			// them explicitly undoes a branded bind.
			textBand.setBackgroundColor(0xFFFFFFFF);
			titleTextView.setTextColor(0xFF212121);
			hintTextView.setTextColor(0xFF616161);
		}
	}

	public static final class Params extends AbstractUIBParams<UIBFeaturedItem> {
		@Nullable String imageURL;
		@Nullable String titleText;
		@Nullable String hintText;
		/**
		 * False by default, so tiles use the plain white scheme unless a page asks for branding.
		 */
		boolean useBrandingColor;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setImageURL(@Nullable String imageURL) {
			this.imageURL = imageURL;
			return this;
		}

		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}

		public Params setHintText(@Nullable String hintText) {
			this.hintText = hintText;
			return this;
		}

		public Params setUseBrandingColor(boolean useBrandingColor) {
			this.useBrandingColor = useBrandingColor;
			return this;
		}
	}
}
