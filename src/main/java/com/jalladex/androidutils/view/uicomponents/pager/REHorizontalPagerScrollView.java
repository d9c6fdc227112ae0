package com.jalladex.androidutils.view.uicomponents.pager;

import app.imaging.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.jalladex.androidutils.view.uicomponents.listview.REAHorizontalScrollView;

/**
 * A simple horizontal pager with a dotted indicator
 */
public class REHorizontalPagerScrollView extends LinearLayout {
	
	@NonNull final REAHorizontalScrollView scrollView;
	@NonNull private final LinearLayout pageContainer;
	private final PagerIndicator indicator;
	
	/**
	 * Creates a pager instance
	 *
	 * @param context original context
	 */
	public REHorizontalPagerScrollView(@NonNull Context context) {
		super(context);
		ScrollViewsHolder holder = buildViews(context);
		scrollView = holder.scrollView;
		pageContainer = holder.pageContainer;
		// The indicator is created after the scroll view exists because it registers a scroll
		// listener on it.
		this.indicator = new PagerIndicator(this, scrollView);
	}
	
	/**
	 * Creates a pager instance from xml attributes
	 *
	 * @param context original context
	 * @param attrs   attribute set
	 */
	public REHorizontalPagerScrollView(@NonNull Context context, AttributeSet attrs) {
		super(context, attrs);
		ScrollViewsHolder holder = buildViews(context);
		scrollView = holder.scrollView;
		pageContainer = holder.pageContainer;
		this.indicator = new PagerIndicator(this, scrollView);
	}
	
	@NonNull
	private ScrollViewsHolder buildViews(@NonNull  Context context) {
		// A LinearLayout skips onDraw by default, so drawing must be turned on or the indicator
		// dots painted in draw() would not appear.
		setWillNotDraw(false);
		setOrientation(VERTICAL); // vertical

		@NonNull final REAHorizontalScrollView scrollView = new REAHorizontalScrollView(context);
		@NonNull final LinearLayout container = new LinearLayout(context);
		container.setOrientation(HORIZONTAL); // horizontal
		// Pages are laid out side by side in one horizontal container inside the scroll view.
		scrollView.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(false);

		addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// room below the pages where the indicator dots are drawn
		View spacer = new View(context);
		// This spacer gives the dots room below the pages. Its 32dp height matches
		// maxIndicatorWidth in PagerIndicator.
		addView(spacer, new ViewGroup.LayoutParams(1, (int) Math.round(ViewUtils.dpToPx(getContext(), 32))));

		return new ScrollViewsHolder(scrollView, container);
	}
	/**
	 * Retrieves a page view from within the pager instance
	 *
	 * @param pageIndex page number, starting from 0
	 * @return page view or null if there is no actual page under the provided index
	 */
	@UiThread
	public View getPageView(int pageIndex) {
		return pageContainer.getChildAt(pageIndex);
	}
	
	/**
	 * Cleans all pages and scrolls to the beginning of the pager
	 */
	@UiThread
	public void removeAllPages() {
		pageContainer.removeAllViews();
		// This scrolls the inner scroll view back to the first page.
		scrollView.scrollTo(0, 0);
	}
	
	/**
	 * Adds a given view as a pager page under a given index
	 *
	 * @param pageView view to be added as a pager page
	 * @param pageIndex page number, starting from 0, from which view to add at
	 * @param marginLeft left margin, kept default if null
	 * @param marginRight right margin, kept default if null
	 */
	@UiThread
	public void addPage(View pageView, int pageIndex, @Nullable Integer marginLeft, @Nullable Integer marginRight) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (marginLeft != null) {
			params.leftMargin = marginLeft;
		}
		if (marginRight != null) {
			params.rightMargin = marginRight;
		}
		// The index must lie within 0 to getPageViewsCount(), as the container's addView requires.
		pageContainer.addView(pageView, pageIndex, params);
		// Redraws the indicator so the dot count follows the new number of pages.
		postInvalidate();
	}


	/**
	 * Adds a given view as a pager page at the end of pages list
	 *
	 * @param pageView view to be added as a pager page
	 * @param marginLeft left margin, kept default if null
	 * @param marginRight right margin, kept default if null
	 */
	@UiThread
	public void addPageAtEnd(View pageView, @Nullable Integer marginLeft, @Nullable Integer marginRight) {
		addPage(pageView, getPageViewsCount(), marginLeft, marginRight);
	}
	
	/**
	 * Direct child changes are marked deprecated. The pager's own children are the scroll view and
	 * the spacer, and pages go through addPage and removeAllPages.
	 */
	@Override
	@Deprecated
	public void addView(View child) {
		super.addView(child);
	}

	@Override
	@Deprecated
	public void addView(View child, int index) {
		super.addView(child, index);
	}

	@Override
	@Deprecated
	public void addView(View child, int width, int height) {
		super.addView(child, width, height);
	}

	@Override
	@Deprecated
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	@Override
	@Deprecated
	public void addView(View child, ViewGroup.LayoutParams params) {
		super.addView(child, params);
	}
	
	public boolean isIndicatorActive() {
		return indicator.hasPendingScroll();
	}
	
	/**
	 * Refreshes indicator color if it changes
	 */
	public void refreshColors() {
		indicator.refreshColors();
		postInvalidate();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch down records the starting page. Lift or cancel triggers the snap to the nearest
		// page.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			indicator.onTouchDown();
		}else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			indicator.onScrollSettled();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Dots are drawn after the children so they appear on top of the spacer area.
		indicator.drawIndicator(canvas);
	}
	
	/**
	 * @return number of pages available in the pager instance
	 */
	public int getPageViewsCount() {
		return pageContainer.getChildCount();
	}
	
	@Override
	@Deprecated
	public void removeAllViews() {
		super.removeAllViews();
	}
	
	@Override
	@Deprecated
	public void removeAllViewsInLayout() {
		super.removeAllViewsInLayout();
	}

	@Override
	@Deprecated
	public void removeView(View view) {
		super.removeView(view);
	}

	@Override
	@Deprecated
	public void removeViewAt(int index) {
		super.removeViewAt(index);
	}

	@Override
	@Deprecated
	public void removeViewInLayout(View view) {
		super.removeViewInLayout(view);
	}

	@Override
	@Deprecated
	public void removeViews(int start, int count) {
		super.removeViews(start, count);
	}

	@Override
	@Deprecated
	public void removeViewsInLayout(int start, int count) {
		super.removeViewsInLayout(start, count);
	}

	private static final class ScrollViewsHolder {
		@NonNull private final REAHorizontalScrollView scrollView;
		@NonNull private final LinearLayout pageContainer;

		private ScrollViewsHolder(
				@NonNull final REAHorizontalScrollView scrollView,
				@NonNull final LinearLayout pageContainer
		) {
			this.scrollView = scrollView;
			this.pageContainer = pageContainer;
		}
	}
}
