/*
 * Supplies a plain ImageView, scaled with center-crop, as the inner view, and lets callers set a
 * bitmap on it directly.
 */
package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view loading its picture from a URL, a resource or a bitmap.
 */
public class WebImageView extends AbstractWebImageView<ImageView> {

    public WebImageView(Context context) {
        super(context);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ImageView createImageView(Context context, AttributeSet attrs) {
        final ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    /**
     * Shows the bitmap straight on the inner view, cropped to fill it by the scale type set in
     * createImageView.
     */
    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
