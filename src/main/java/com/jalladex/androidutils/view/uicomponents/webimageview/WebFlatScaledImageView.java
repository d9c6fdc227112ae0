package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.util.AttributeSet;

import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

/**
 * Flat icon loaded from a URL, a resource or a bitmap, scaled to fit and painted in one colour
 * (through getImageView()).
 */
public class WebFlatScaledImageView extends AbstractWebImageView<ViewWithFlatScaledBackground> {

    public WebFlatScaledImageView(Context context) {
        super(context);
    }

    public WebFlatScaledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout attributes are not passed on; the icon view is built from the context alone.
     */
    @Override
    protected ViewWithFlatScaledBackground createImageView(Context context, AttributeSet attrs) {
        return new ViewWithFlatScaledBackground(context);
    }
}
