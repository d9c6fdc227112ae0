/*
 * Shows one image full screen with an optional caption, plus a header that appears on every tap of
 * the photo and fades out three seconds later. Each call to toggleHeaderVisibility stamps
 * lastToggleStartTime and schedules a delayed check. Only the check whose stamp is still the
 * latest hides the header, so repeated taps keep extending the time it stays visible.
 * initComponents starts with the header gone and calls the toggle once, so the header shows at
 * launch and then hides.
 */
package com.jalladex.view.page.generic;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.jalladex.R;
import app.imaging.ViewUtils;
import com.jalladex.androidutils.view.uicomponents.webimageview.WebPhotoView;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullImageDisplaySubPage extends SubPage {

	private String imageUrl;
	private String captionText;

	/**
	 * The delay is in milliseconds: 3 * 1000 gives three seconds.
	 */
	private static final long DELAY_BEFORE_HIDDING_HEADER = 3 * 1000; //3sec
	private View headerContainer;
	/**
	 * Stays -1 until the first toggle; after that it holds the start time of the latest toggle,
	 * which the delayed checks compare against.
	 */
	private long lastToggleStartTime = -1;
	
	public FullImageDisplaySubPage(MainViewController mainView, String _imageUrl) {
		// With no caption given, the caption view is hidden.
		this(mainView, _imageUrl, null);
	}
	
	public FullImageDisplaySubPage(MainViewController mainView, String _imageUrl, String _captionText) {
		super(mainView);
		
		this.imageUrl  = _imageUrl;
		this.captionText = _captionText;
	}
	
	@Override
	public @NonNull AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.IMAGE_FULL_SCREEN;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_full_image_display;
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
	
	@Override
	public void initComponents(View v) {
		
		headerContainer = v.findViewById(R.id.component_header_container);
		// The header starts gone, so the first toggle fades it in.
		headerContainer.setVisibility(View.GONE);
		
		WebPhotoView webImage = (WebPhotoView) v.findViewById(R.id.subpage_full_image_display_imageview);
		webImage.setBitmapUrlFullQuality(imageUrl);
		
		TextView captionTextView = (TextView) v.findViewById(R.id.subpage_full_image_display_caption_textview);
		
		if (captionText == null) 
			captionTextView.setVisibility(View.GONE);
		else 
			captionTextView.setText(captionText);
		
		webImage.getImageView().setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				toggleHeaderVisibility();
			}
		});
		
		toggleHeaderVisibility(); //activating it first to show it then auto-hide in a few seconds
	}
	
	private void toggleHeaderVisibility() {
		
		lastToggleStartTime = System.currentTimeMillis();
		// This local copy is captured by the runnable. For taps at 0s and 2s, the check at 3s sees
		// a stamp of 2s that does not match 0s and skips; the check at 5s matches and hides the
		// header.
		final long currentToggleStartTime = lastToggleStartTime;
		
		ViewUtils.animateVisibilityFade(headerContainer, View.VISIBLE);
		
		// new Handler() binds to the looper of the calling thread, and the runnable runs there.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentToggleStartTime == lastToggleStartTime) {
					// The header fades out only if it is still visible when the matching check
					// runs.
					if (headerContainer.getVisibility() == View.VISIBLE)
						ViewUtils.animateVisibilityFade(headerContainer, View.GONE);
				}
			
			}
		}, DELAY_BEFORE_HIDDING_HEADER);
	}

}
