package com.jalladex.androidutils.view.uicomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCroppingViewTest {

	/** Each pixel column x of the 200x100 bitmap holds colour x, so a crop's first pixel tells its left edge. */
	private static Bitmap columnsBitmap() {
		final Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		// Colour x fits in the low byte because x stays below 256; "& 0xFF" reads it back.
		for (int x = 0; x < 200; x++) for (int y = 0; y < 100; y++) bitmap.setPixel(x, y, 0xFF000000 | x);
		return bitmap;
	}

	/** The profile picture crop starts as the largest centred square and never leaves the picture. */
	@Test
	public void cropIsCentredSquareAndStaysInsideBitmap() {
		final ImageCroppingView view = new ImageCroppingView(RuntimeEnvironment.getApplication());
		new android.widget.FrameLayout(view.getContext()).addView(view);
		// No bitmap is set yet, so there is no crop.
		assertNull(view.getCroppedBitmap());
		view.setBitmap(columnsBitmap());
		view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		// The view is laid out at the bitmap's own size, 200x100.
		view.layout(0, 0, 200, 100);

		Bitmap crop = view.getCroppedBitmap();
		assertEquals(100, crop.getWidth());
		assertEquals(100, crop.getHeight());
		// The largest centred square of 200x100 is 100x100, starting at x = (200 - 100) / 2 = 50.
		assertEquals(50, crop.getPixel(0, 0) & 0xFF);

		// Dragging 500px to the right stops at the bitmap's right edge.
		drag(view, 100, 50, 600, 50);
		crop = view.getCroppedBitmap();
		assertEquals(100, crop.getWidth());
		// The left edge clamps at 200 - 100 = 100, the furthest a 100-wide crop can go.
		assertEquals(100, crop.getPixel(0, 0) & 0xFF);
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// All three events share one down time, so they form one gesture; move and up follow 10 ms
		// apart.
		final long t = SystemClock.uptimeMillis();
		final MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0);
		final MotionEvent move = MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0);
		final MotionEvent up = MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(move);
		view.dispatchTouchEvent(up);
	}
}
