/*
 * Binds a list row with an image beside its title and description, and lets subclasses reuse that
 * binding through a generic Params type. initView finds the image view through
 * getImageViewLayoutResId, which subclasses override to point at their own layout's id. setParams
 * shows or hides the image, then forces the view to a square of targetImageDimension pixels.
 * BaseParams holds the image and its size, and Params re-declares those setters with its own
 * return type so chained calls keep the concrete type.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.R;
import app.imaging.ImageLoader;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.webimageview.AbstractWebImageView;

public class UIBListItemWithImage<P extends UIBListItemWithImage.BaseParams> extends AbstractUIBListItem<P> {
	
	private AbstractWebImageView imageView;
	
	UIBListItemWithImage(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_image;
	}
	
	@Override
	@IdRes
	int getTitleTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_image_title_text;
	}
	
	@Override
	@IdRes
	@Nullable
	Integer getDescriptionTextViewLayoutResId() {
		return R.id.component_ui_block_list_item_image_description_text;
	}
	
	/**
	 * Hook for subclasses whose layouts use a different id for the image view.
	 */
	int getImageViewLayoutResId() {
		return R.id.component_ui_block_list_item_image_imageview;
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		
		imageView = (AbstractWebImageView) view.findViewById(getImageViewLayoutResId());
	}
	
	@Override
	public void setParams(@NonNull P params) {
		super.setParams(params);
		
		if (params.image == null) {
			imageView.setVisibility(View.GONE);
		}
		else {
			imageView.setVisibility(View.VISIBLE);
			
			imageView.setImage(params.image);
		}
		
		// The size is applied even when the image is hidden. The cast truncates the float pixel
		// value, so 40.8 px becomes a 40 px square.
		ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
		imageParams.width = (int) params.targetImageDimension;
		imageParams.height = (int) params.targetImageDimension;
		
		imageView.setLayoutParams(imageParams);
	}
	
	
	
	public static class BaseParams<T extends UIBListItemWithImage> extends AbstractUIBListItem.Params<T> {
		
		/**
		 * Default edge length in density-independent pixels, converted to pixels through
		 * ViewUtils.dpToPx.
		 */
		private static final int DEFAULT_IMAGE_DIMENSION_DIP = 32;
		
		@Nullable public ImageLoader.ImageSource image;
		/**
		 * Stored in pixels, not dip; setTargetImageDimensionDip converts its argument before
		 * storing it here.
		 */
		public float targetImageDimension = ViewUtils.dpToPx(context, DEFAULT_IMAGE_DIMENSION_DIP);
		
		BaseParams(@NonNull Context context) {
			super(context);
		}
		
		public BaseParams setImage(@Nullable ImageLoader.ImageSource image) {
			this.image = image;
			return this;
		}

		public BaseParams setTargetImageDimensionDip(@Nullable Integer targetImageDimensionDip) {
			// Passing null restores the 32 dip default rather than keeping the previous size.
			this.targetImageDimension = (targetImageDimensionDip == null) ? ViewUtils.dpToPx(context, DEFAULT_IMAGE_DIMENSION_DIP) : ViewUtils.dpToPx(context, targetImageDimensionDip);
			return this;
		}

	}
	
	public final static class Params extends BaseParams<UIBListItemWithImage> {

		public Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * Covariant overrides, so a chain like new
		 * Params(ctx).setImage(src).setTargetImageDimensionDip(48) still yields Params rather than
		 * BaseParams.
		 */
		@Override
		public Params setImage(@Nullable ImageLoader.ImageSource image) {
			super.setImage(image);
			return this;
		}

		@Override
		public Params setTargetImageDimensionDip(@Nullable Integer targetImageDimensionDip) {
			super.setTargetImageDimensionDip(targetImageDimensionDip);
			return this;
		}
	}
	
}
