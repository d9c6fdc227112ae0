package com.jalladex.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.drawables.CircleDrawable;

import app.branding.BrandingStore;
import app.imaging.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipeable pages with a row of tab dots along the bottom, one per page, the current one in the
 * selected colour. Pages are views: the children declared in the layout become the first pages,
 * and more are added with {@link #addTabView}. The dots show when there are two pages or more
 * (and tabs are visible); tapping a dot opens its page.
 */
public class REViewPagerWrapper extends FrameLayout {

	/**
	 * The pager and the dot row are the only children this view keeps; declared children are moved
	 * into the pages.
	 */
	@NonNull private final ViewPager viewPager;
	@NonNull private final LinearLayout tabsContainer;
	@NonNull private final List<View> pages = new ArrayList<>();
	/**
	 * The layout's pages in layout order; kept apart from pages so they survive clearAllTabViews.
	 */
	@NonNull private final List<View> inflatedPages = new ArrayList<>();
	@NonNull private final PagesAdapter adapter = new PagesAdapter();
	@Nullable private ViewPager.OnPageChangeListener pageChangeListener;
	@ColorInt private int selectedTabColor;
	@ColorInt private int unselectedTabColor;
	private boolean tabsVisible = true;

	public REViewPagerWrapper(@NonNull Context context) {
		this(context, null);
	}

	public REViewPagerWrapper(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		selectedTabColor = BrandingStore.getBrandingColor(context);
		unselectedTabColor = ViewUtils.getColor(context, R.color.light_gray);

		viewPager = new ViewPager(context);
		viewPager.setId(View.generateViewId());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				refreshTabs();
			}
		});
		// Added before the dot row, so the row draws on top of the pages.
		super.addView(viewPager, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		final int padding = (int) ViewUtils.dpToPx(context, 8);
		tabsContainer.setPadding(padding, padding, padding, padding);
		// Added after the pager, so it is drawn above it, centred along the bottom edge.
		super.addView(tabsContainer, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** The children declared in the layout are taken out of this view and become the first pages. */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Walks backwards so removeViewAt does not shift the children still to visit; add(0, …)
		// puts them back in layout order. The pager and dot row are skipped because they were
		// added in the constructor.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			final View child = getChildAt(i);
			if (child != viewPager && child != tabsContainer) {
				removeViewAt(i);
				inflatedPages.add(0, child);
			}
		}
		for (View page : inflatedPages) addTabView(page);
	}

	/** Page index of the layout; stays available after {@link #clearAllTabViews()}. */
	@Nullable
	public View getInflatedPageView(int index) {
		return index >= 0 && index < inflatedPages.size() ? inflatedPages.get(index) : null;
	}

	/** The page now shown at index, or null. */
	@Nullable
	public View getPageView(int index) {
		return index >= 0 && index < pages.size() ? pages.get(index) : null;
	}

	public void addTabView(@NonNull View page) {
		// A view can have only one parent, so it is detached before it joins the pages.
		if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
		pages.add(page);
		// The adapter is told first so the pager's count matches the dots refreshTabs draws.
		adapter.notifyDataSetChanged();
		refreshTabs();
	}

	/** Same as {@link #addTabView}. */
	public void addPage(@NonNull View page) {
		addTabView(page);
	}

	public void clearAllTabViews() {
		// Only the shown pages go; inflatedPages is left as it was.
		pages.clear();
		adapter.notifyDataSetChanged();
		refreshTabs();
	}

	/** Same as {@link #clearAllTabViews}. */
	public void removeAllPages() {
		clearAllTabViews();
	}

	public int getCurrentPageByIndex() {
		return viewPager.getCurrentItem();
	}

	/** Shows the page at index; an index past the pages shows the last one. */
	public void setCurrentPageByIndex(int index) {
		// Clamped to the pages: with 3 pages, 7 gives 2 and -2 gives 0. With no pages, min gives
		// -1 and max lifts it to 0. Jumps without animation.
		viewPager.setCurrentItem(Math.max(0, Math.min(index, pages.size() - 1)), false);
		// The dots are refreshed here too, not only from onPageSelected.
		refreshTabs();
	}

	public void setTabsColors(@ColorInt int selectedColor, @ColorInt int unselectedColor) {
		this.selectedTabColor = selectedColor;
		this.unselectedTabColor = unselectedColor;
		refreshTabs();
	}

	/** Same as {@link #setTabsColors}. */
	public void setTabColors(@ColorInt int selectedColor, @ColorInt int unselectedColor) {
		setTabsColors(selectedColor, unselectedColor);
	}

	public void setTabsVisible(boolean visible) {
		this.tabsVisible = visible;
		refreshTabs();
	}

	/** Listener told of page changes (replaces the previous one; null: none). */
	public void setOnPageChangeListener(@Nullable ViewPager.OnPageChangeListener listener) {
		// Only the caller's listener is swapped; the one that refreshes the dots stays on the
		// pager.
		if (pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
		pageChangeListener = listener;
		if (listener != null) viewPager.addOnPageChangeListener(listener);
	}

	/**
	 * Keeps one dot per page. Extra dots are removed from the end, missing ones are appended, and
	 * every dot is recoloured.
	 */
	private void refreshTabs() {
		final int count = pages.size();
		while (tabsContainer.getChildCount() > count) tabsContainer.removeViewAt(tabsContainer.getChildCount() - 1);
		final int size = (int) ViewUtils.dpToPx(getContext(), 8);
		// 8dp dots with 4dp on each side leave an 8dp gap between neighbours.
		final int margin = (int) ViewUtils.dpToPx(getContext(), 4);
		while (tabsContainer.getChildCount() < count) {
			// Captured when the dot is created. Dots are only added and removed at the end, so a
			// dot's index always matches its page.
			final int index = tabsContainer.getChildCount();
			final View dot = new View(getContext());
			dot.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentPageByIndex(index);
				}
			});
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(margin, 0, margin, 0);
			tabsContainer.addView(dot, lp);
		}
		final int current = viewPager.getCurrentItem();
		for (int i = 0; i < count; i++) {
			tabsContainer.getChildAt(i).setBackground(new CircleDrawable(i == current ? selectedTabColor : unselectedTabColor));
		}
		// Hidden with fewer than two pages even when tabs are visible.
		tabsContainer.setVisibility(tabsVisible && count > 1 ? VISIBLE : GONE);
	}

	private final class PagesAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
			// Each page view is its own key object, as returned by instantiateItem.
			return view == object;
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			final View page = pages.get(position);
			// Detached from any earlier parent first, because addView fails on a view that already
			// has one.
			if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View) object);
		}

		/** Pages removed since are dropped; the others keep their place. */
		@Override
		public int getItemPosition(@NonNull Object object) {
			final int index = pages.indexOf(object);
			// POSITION_NONE makes the pager destroy a page no longer in the list after
			// notifyDataSetChanged.
			return index < 0 ? POSITION_NONE : index;
		}
	}
}
