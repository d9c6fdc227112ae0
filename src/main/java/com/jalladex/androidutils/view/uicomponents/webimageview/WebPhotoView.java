/*
 * Makes the web-loading wrapper host a PhotoView, built with the wrapper's own attributes, that
 * draws white behind its image.
 */
package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class WebPhotoView extends AbstractWebImageView<PhotoView> {
    public WebPhotoView(Context context) {
        super(context);
    }

    public WebPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected PhotoView createImageView(Context context, AttributeSet attrs) {
        // attrs is null when the one-argument constructor is used.
        PhotoView view = new PhotoView(context, attrs);
        // Draws white behind the image content.
        view.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.DST_OVER);
        return view;
    }
}
