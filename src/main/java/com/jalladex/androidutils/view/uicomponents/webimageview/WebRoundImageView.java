/*
 * Supplies a CircleImageView as the inner view. Center-crop scaling fills its bounds; each draw
 * then clips the picture to the largest centred circle and, when an outline width is set, strokes
 * a ring just inside that circle's edge.
 */
package com.jalladex.androidutils.view.uicomponents.webimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Web image shown inside a circle (avatars).
 */
public class WebRoundImageView extends AbstractWebImageView<WebRoundImageView.CircleImageView> {

    public WebRoundImageView(Context context) {
        super(context);
    }

    public WebRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CircleImageView createImageView(Context context, AttributeSet attrs) {
        final CircleImageView view = new CircleImageView(context);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /** Image view that clips its drawing to the inscribed circle, with an optional outline ring. */
    public static final class CircleImageView extends ImageView {
        /**
         * Reset and refilled on each draw, so a size change is picked up without building a new
         * path.
         */
        private final Path clip = new Path();
        private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);

        public void setOutlineColor(int color) {
            outline.setColor(color);
            invalidate();
        }

        /** A width of 0 draws no outline. */
        public void setOutlineWidthDip(int widthDip) {
            // Converted from dip to pixels: 2 dip at density 3 gives a 6px stroke.
            outline.setStrokeWidth(widthDip * getResources().getDisplayMetrics().density);
            invalidate();
        }

        CircleImageView(Context context) {
            super(context);
            outline.setStyle(Paint.Style.STROKE);
            outline.setStrokeWidth(0);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            clip.reset();
            // Centre of the view, radius half the shorter side: a 100x60 view clips to a circle of
            // radius 30 at (50, 30).
            clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
            // Save and restore limit the clip to the image, so the ring drawn below is not cut by
            // it.
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
            if (outline.getStrokeWidth() > 0) {
                // Inset by half the stroke so the whole ring stays inside the circle: width 100
                // and a 6px stroke give r = 47, with the outer edge at 50.
                final float r = Math.min(getWidth(), getHeight()) / 2f - outline.getStrokeWidth() / 2f;
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, outline);
            }
        }
    }
}
