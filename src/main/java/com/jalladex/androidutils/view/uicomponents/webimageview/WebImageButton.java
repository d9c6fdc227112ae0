/*
 * Wraps an ImageButton in AbstractWebImageView and builds it with the layout attributes when they
 * are given. Click listeners go to that inner button instead of the outer view.
 */
package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class WebImageButton extends AbstractWebImageView<ImageButton> {

	public WebImageButton(Context context) {
		super(context);
	}

	public WebImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ImageButton createImageView(Context context, AttributeSet attrs) {
		return attrs == null ? new ImageButton(context) :new ImageButton(context, attrs);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		imageView.setOnClickListener(l);
	}
}
