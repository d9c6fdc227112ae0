/*
 * Abstract page that shows a bitmap in a cropping view and, when the validate button is pressed,
 * hands the cropped area to a subclass hook before closing itself. The bitmap is stored at
 * construction but is attached to the view only after initComponents finds the view in the
 * inflated layout. Until then the view field is null.
 */
package com.jalladex.view.page.userprofile;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.ImageCroppingView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

public abstract class ImageCroppingSubPage extends SubPage {
	@NonNull
	private final Bitmap sourceImageBitmap;
	
	private ImageCroppingView imageCroppingView;

	public ImageCroppingSubPage(@NonNull MainViewController mainView, @NonNull Bitmap sourceImageBitmap) {
		super(mainView);
		this.sourceImageBitmap = sourceImageBitmap;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.select_image_area;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_image_cropping;
	}

	@Override
	protected void initComponents(View rootView) {
		imageCroppingView = (ImageCroppingView)rootView.findViewById(R.id.subpage_image_cropping_image_cropping_view);
		imageCroppingView.setBitmap(sourceImageBitmap);
	}
	
	@Override
	protected void actionValidateButton(ClickCallback listenerCallback) {
		// The crop is read and delivered before the page closes, while the cropping view still
		// exists; the click callback is completed last.
		bitmapCroppingSelected(imageCroppingView.getCroppedBitmap());
		
		closeSubPage();
		listenerCallback.complete();
	}
	
	/**
	 * The parameter is nullable, so implementations must handle a missing crop.
	 */
	protected abstract void bitmapCroppingSelected(@Nullable Bitmap bitmapCroppingSelected);

	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.IMAGE_CROPPING;
	}
	
}
