/*
 * Wraps an image view created by the subclass, which fills this layout, and loads images into it
 * from a URL, bitmap, resource or drawable through ImageLoader. Normal-quality URL loads wait in
 * pendingLoad until the layout has a non-zero size, and onSizeChanged then runs the waiting load.
 * Full-quality loads, null URLs, bitmaps and resources start at once and drop any waiting load.
 */
package com.jalladex.androidutils.view.uicomponents.webimageview;

import app.imaging.ImageLoader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.jalladex.utils.GeneralUtils;

public abstract class AbstractWebImageView<T extends ImageView> extends RelativeLayout {

    /**
     * Set only for a normal-quality load requested while the width or height was 0. The URL,
     * bitmap and resource setters replace or clear it, so an older URL is not loaded later.
     */
    private Runnable pendingLoad = null;
    final T imageView;

    public AbstractWebImageView(Context context) {
        super(context);
        this.imageView = createImageView(context, null);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public AbstractWebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.imageView = createImageView(context, attrs);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    private void loadUrl(final String url, final boolean fullQuality) {
       // Full-quality and null URLs skip the size check; a null URL only clears the current bitmap
       // in loadUrlNow.
       if (url == null || fullQuality) {
           pendingLoad = null;
       }
       else  if (getWidth() == 0 || getHeight() == 0) {
            pendingLoad = new Runnable() {
                @Override
                public void run() {
                    loadUrlNow(url, false);
                }
            };
           return;
        } else pendingLoad = null;
       loadUrlNow(url, fullQuality);
    }
    private void loadUrlNow(String url, boolean fullQuality) {
        // The previous bitmap is cleared first, so it is not left showing while the new image
        // loads or when the URL is empty.
        imageView.setImageBitmap(null);
        if (GeneralUtils.isEmpty(url)) return;
        ImageLoader.loadImageAsync(getContext(), imageView, url, fullQuality);
    }

    private void setImageBitmap(Bitmap bitmap) {
        pendingLoad = null;
        imageView.setImageBitmap(bitmap);
    }

    protected abstract T createImageView(Context context, AttributeSet attrs);

    public T getImageView() {
        return imageView;
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != 0 && h != 0 && pendingLoad != null) pendingLoad.run();
    }

    public void setBitmapUrl(final String url) {
        loadUrl(url, false);
    }

    public void setBitmapUrlFullQuality(final String url) {
        loadUrl(url, true);
    }

    /**
     * Sources are tried in order: drawable, set as this layout's background while the image is
     * cleared; then URL; then a resource id other than -1; then bitmap. Every branch except the
     * drawable clears the background.
     */
    public void setImage(@Nullable final ImageLoader.ImageSource imageSource) {
        if (imageSource == null) setBitmapUrl(null);
        else if (imageSource.drawable != null) {
            setBackgroundDrawable(imageSource.drawable);
            setBitmapUrl(null);
        } else if (!GeneralUtils.isEmpty(imageSource.url)) {
            setBackgroundDrawable(null);
            setBitmapUrl(imageSource.url);
        } else if (imageSource.resId != -1) {
            setBackgroundDrawable(null);
            setImageResource(imageSource.resId);
        } else {
            final Bitmap bitmap = imageSource.bitmap;
            setBackgroundDrawable(null);
            if (bitmap != null) setImageBitmap(imageSource.bitmap);
            else setBitmapUrl(null);
        }
    }

    public void setImageDrawable(Drawable drawable) {
        try {
            imageView.setImageDrawable(drawable);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setImageResource(int resId) {
        pendingLoad = null;
        try {
            ImageLoader.loadResourceAsync(getContext(), imageView, resId);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        imageView.setScaleType(scaleType);
    }
}
