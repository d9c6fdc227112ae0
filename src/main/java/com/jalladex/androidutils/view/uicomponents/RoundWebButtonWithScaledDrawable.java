package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalladex.androidutils.view.uicomponents.webimageview.WebRoundImageView;

/**
 * Button with a scaled round image loaded from a web url
 */
public class RoundWebButtonWithScaledDrawable extends AbstractButtonWithScaledDrawable<WebRoundImageView> {
	/**
	 * Set by createImageView; setBitmapUrl relies on it being non-null.
	 */
	private WebRoundImageView imageView;

	public RoundWebButtonWithScaledDrawable(Context context) {
		super(context);
	}

	public RoundWebButtonWithScaledDrawable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebRoundImageView createImageView(Context context) {
		imageView = new WebRoundImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return imageView;
	}

	/**
	 * Must be called after the parent has created the image view through createImageView.
	 */
	public void setBitmapUrl(String url) {
		imageView.setBitmapUrl(url);
	}

	@Override
	protected void setImageResourceResId(WebRoundImageView button, int resId) {
		//Don't handle default image, the image is set through setBitmapUrl
	}
}
