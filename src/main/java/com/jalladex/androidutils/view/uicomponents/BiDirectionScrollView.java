package com.jalladex.androidutils.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

/**
 * A view whose content the finger moves in both directions. Subclasses keep the scroll offsets
 * (onScrollBy) and draw from them; listeners hear when a drag starts (state 1) and ends (state 0).
 * A tap (a press that never moved past the touch slop) goes to onTap.
 */
public abstract class BiDirectionScrollView extends View {

	/**
	 * Receives 1 when a drag starts and 0 when it ends; there is no other value.
	 */
	public interface OnScrollListener {
		/** 1 while the finger drags the content, 0 once it is idle again */
		void onScrollStateChanged(int newState);
	}

	@Nullable
	private OnScrollListener onScrollListener;
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging = false;
	/** Set to ignore the rest of the current gesture (another view took over) */
	private boolean gestureBroken = false;

	public BiDirectionScrollView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScrollListener(@Nullable OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	/** Ignores the finger until it is lifted and pressed again */
	public void breakCurrentScrollGestureUntilNextPress() {
		gestureBroken = true;
		// Reports state 0 only if a drag was running, so breaking an idle press sends no event.
		endDrag();
	}

	/** Moves the content by the given pixels (positive: the content moves left / up) */
	protected abstract void onScrollBy(float dx, float dy);

	protected abstract void onTap(float x, float y);

	/** Called when a drag ends, for the subclass to settle on a position */
	protected void onDragEnded() {
	}

	private void endDrag() {
		if (dragging) {
			dragging = false;
			onDragEnded();
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(0);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				gestureBroken = false;
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (gestureBroken) {
					return true;
				}
				// A drag starts only once the finger leaves the slop square around the press point
				// on either axis. For example, with a slop of 8 px, a 9 px move in x starts it.
				if (!dragging && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
					dragging = true;
					// From here on, a scrolling parent can no longer take the gesture away midway.
					getParent().requestDisallowInterceptTouchEvent(true);
					if (onScrollListener != null) {
						onScrollListener.onScrollStateChanged(1);
					}
				}
				if (dragging) {
					// Delta since the previous event. A finger moving 10 px right gives dx = -10,
					// so the content follows the finger.
					onScrollBy(lastX - event.getX(), lastY - event.getY());
					invalidate();
				}
				// Updated even before the drag starts, so the slop distance is never applied as a
				// scroll.
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_UP:
				// A broken gesture never counts as a tap.
				if (!dragging && !gestureBroken) {
					onTap(event.getX(), event.getY());
				}
				endDrag();
				return true;
			case MotionEvent.ACTION_CANCEL:
				endDrag();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
