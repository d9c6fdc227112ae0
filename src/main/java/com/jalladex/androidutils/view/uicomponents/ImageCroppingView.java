package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

/**
 * Shows a bitmap fitted inside the view with a square crop rectangle over it; outside the
 * rectangle the image is dimmed. Dragging moves the rectangle, pinching resizes it; it always
 * stays inside the bitmap. It starts as the largest square centred in the bitmap.
 */
public class ImageCroppingView extends View {

	private static final int DIM_COLOR = 0x99000000;
	/** Smallest crop side, in bitmap pixels (or the bitmap's short side, if smaller). */
	private static final int MIN_CROP_SIZE = 32;

	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint dimPaint = new Paint();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF imageRect = new RectF();
	private final RectF cropViewRect = new RectF();
	@NonNull private final ScaleGestureDetector scaleDetector;

	@Nullable private Bitmap bitmap;
	/** Crop rectangle in bitmap pixels. */
	private float cropLeft, cropTop, cropSize;
	private float lastTouchX, lastTouchY;

	public ImageCroppingView(@NonNull Context context) {
		this(context, null);
	}

	public ImageCroppingView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		dimPaint.setColor(DIM_COLOR);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(0xFFFFFFFF);
		borderPaint.setStrokeWidth(ViewUtils.dpToPx(context, 2));
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				final float centerX = cropLeft + cropSize / 2f;
				final float centerY = cropTop + cropSize / 2f;
				// Keeps the centre. Spreading the fingers gives a factor above 1 and shrinks the
				// square: factor 1.25 turns 100 into 80.
				setCropRect(centerX, centerY, cropSize / detector.getScaleFactor());
				return true;
			}
		});
	}

	/** Shows bitmap with the crop rectangle reset to the largest centred square. */
	public void setBitmap(@Nullable Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			final float size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			setCropRect(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, size);
		}
		invalidate();
	}

	/** The part of the bitmap inside the crop rectangle; null without a bitmap. */
	@Nullable
	public Bitmap getCroppedBitmap() {
		if (bitmap == null) return null;
		final int left = Math.round(cropLeft);
		final int top = Math.round(cropTop);
		// Rounding can push the square one pixel past the edge. For example, left 60.5 rounds to
		// 61 and size 39.5 rounds to 40, giving 101 on a 100 px bitmap, so the size is trimmed to
		// 39.
		final int size = Math.min(Math.round(cropSize), Math.min(bitmap.getWidth() - left, bitmap.getHeight() - top));
		if (size <= 0) return null;
		return Bitmap.createBitmap(bitmap, left, top, size, size);
	}

	/** Centres the square on (centerX, centerY) in bitmap pixels, then clamps it into the bitmap. */
	private void setCropRect(float centerX, float centerY, float size) {
		if (bitmap == null) return;
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		final float max = Math.min(w, h);
		// The side is clamped to [min(32, short side), short side]. On a 20x100 bitmap it is
		// always 20.
		cropSize = Math.max(Math.min(MIN_CROP_SIZE, max), Math.min(size, max));
		// Keeps the square inside the bitmap. For example, with w = 100, size 40 and centre x 90,
		// left becomes 60. w - cropSize is never negative because size never exceeds the short
		// side.
		cropLeft = Math.max(0, Math.min(centerX - cropSize / 2f, w - cropSize));
		cropTop = Math.max(0, Math.min(centerY - cropSize / 2f, h - cropSize));
		invalidate();
	}

	/** View pixels per bitmap pixel, with the bitmap fitted and centred in the view. */
	private float computeImageRect() {
		// Returns 0 before layout or without a bitmap; callers treat 0 as nothing to draw or
		// touch.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) return 0;
		// Fits the whole bitmap in the view. A 1000x500 view with a 2000x2000 bitmap gives scale
		// 0.25 and a 500x500 image starting at x = 250.
		final float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
		final float w = bitmap.getWidth() * scale;
		final float h = bitmap.getHeight() * scale;
		imageRect.set((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f);
		return scale;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final float scale = computeImageRect();
		if (bitmap == null || scale == 0) return;
		canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
		cropViewRect.set(imageRect.left + cropLeft * scale, imageRect.top + cropTop * scale,
				imageRect.left + (cropLeft + cropSize) * scale, imageRect.top + (cropTop + cropSize) * scale);
		// Four bands: top and bottom span the full width, the sides only the crop height, so no
		// area is dimmed twice.
		canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropViewRect.top, dimPaint);
		canvas.drawRect(imageRect.left, cropViewRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
		canvas.drawRect(imageRect.left, cropViewRect.top, cropViewRect.left, cropViewRect.bottom, dimPaint);
		canvas.drawRect(cropViewRect.right, cropViewRect.top, imageRect.right, cropViewRect.bottom, dimPaint);
		canvas.drawRect(cropViewRect, borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final float scale = computeImageRect();
		// Returning false on the press means no further events arrive for this gesture.
		if (bitmap == null || scale == 0) return false;
		// Fed every event before the switch so it sees the second finger go down.
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				// Stops a scrolling parent from taking the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				// While pinching, the square is only resized, never moved.
				if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
					// View pixels divided by scale gives bitmap pixels.
					final float dx = (event.getX() - lastTouchX) / scale;
					final float dy = (event.getY() - lastTouchY) / scale;
					setCropRect(cropLeft + cropSize / 2f + dx, cropTop + cropSize / 2f + dy, cropSize);
				}
				// Updated during a pinch too, so the square does not jump when one finger remains.
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				return true;
			case MotionEvent.ACTION_POINTER_UP: {
				// The finger still tracked is index 1 if index 0 lifted, otherwise index 0.
				final int remaining = event.getActionIndex() == 0 ? 1 : 0;
				lastTouchX = event.getX(remaining);
				lastTouchY = event.getY(remaining);
				return true;
			}
			default:
				return true;
		}
	}
}
