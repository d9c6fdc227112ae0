/*
 * Shows a list of categories from a CategorySource as a sub page where the user picks one, and
 * adds a filter button to a page's title bar that opens that list. The source owns the item list.
 * setItems replaces it under a lock and notifies the listener that initComponents registers, which
 * schedules an adapter rebuild on the UI thread. A pick stores the chosen id, sets the owning
 * page's title to the item's label, calls the subclass hook onCategorySelected, then closes the
 * sub page. kill removes the listener, so later source changes stop reaching this page.
 */
package com.jalladex.view.category;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ClickListener;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.uicomponents.RERippleFrameLayout;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListElementViews;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AnalyticsContext;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import app.accessibility.AccessibilityHelper;
import app.branding.BrandingStore;
import app.imaging.ViewUtils;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.BasePage;
import com.jalladex.view.page.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBListItemWithCheckMark;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class CategorySelectionSubPage extends SubPage {

	@NonNull
	private final CategorySource categorySource;
	/**
	 * Holds the rows as shown: a null entry is a separator row and any other entry is a category.
	 * It is created in initComponents, so rebuildItems must not run before that.
	 */
	private ItemListAdapter<CategoryItem> adapter;
	/**
	 * Compared with equalsNullSafe against each row's id when the row is drawn, to decide which
	 * row shows the check mark.
	 */
	@Nullable
	private Integer selectedId;
	private ListView listView;
	private final View headerView;

	protected CategorySelectionSubPage(@NonNull final MainViewController controller, @NonNull final CategorySource source, @Nullable final Integer initSelectedId) {
		super(controller);
		categorySource = source;
		// initComponents adds this view to the list only when it is not null.
		headerView = createHeaderView();
		selectedId = initSelectedId;
	}

	private View createHeaderView() {
		return null;
	}

	@Override
	public final int getLayoutID() {
		return R.layout.subpage_category_selection;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.categories;
	}

	@Override
	public int getInAnimation() {
		return 3;
	}

	@Override
	public int getOutAnimation() {
		return 2;
	}
	
	@NonNull
	@Override
	public AnalyticsContext getAnalyticsCurrentContext() {
		return AnalyticsContext.CATEGORY_SELECTION;
	}

	@Override
	@Nullable
	public Integer getAccTravFirstBodyViewId() { 
		return R.id.subpage_category_selection_listview;
	}

	@Override
	public final void initComponents(final View v) {
		listView = ((ListView) v.findViewById(R.id.subpage_category_selection_listview));
		if (headerView != null) {
			listView.addHeaderView(headerView);
		}
		// The adapter reads selectedId from this page each time a row is bound, so updating the
		// field and redrawing rows moves the check mark.
		adapter = createCategoryAdapter(controller.getMainActivity(), this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(final AdapterView<?> adapterView, final View view, final int position, final long id, @NonNull final ClickCallback callBack) {
				// ListView positions count header rows, so the header count is subtracted to index
				// the adapter. With no header the count is 0 and the position is used as is.
				final CategoryItem myItem = adapter.getItem(position - listView.getHeaderViewsCount());
				selectedId = myItem.itemId;
				// The page that carries the title bar filter button gets the chosen label as its
				// title; a source made without a page skips this.
				BasePage subPage = categorySource.getSubPage();
				if (subPage != null) {
					subPage.setTitleComponentText(myItem.label);
				}
				onCategorySelected(myItem.itemId);
				closeSubPage();
				callBack.completeWithExtra(myItem.itemId);
			}
		});
		// setItems calls this listener on whatever thread it runs on; scheduleRefresh moves the
		// rebuild onto the UI thread.
		categorySource.setChangeListener(new CategoryChangeListener() {
			@Override
			public void onChanged() {
				scheduleRefresh();
			}
		});
		// Fills the list once from the items the source already holds.
		scheduleRefresh();
	}

	protected abstract void onCategorySelected(final Integer itemId);

	@Override
	public synchronized void kill() {
		super.kill();
		// Without this, later setItems calls would keep scheduling rebuilds on a page that is
		// gone.
		categorySource.setChangeListener(null);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		ViewUtils.hideKeyboard(controller.getMainActivity(), view);
	}

	@NonNull
	private static ItemListAdapter<CategoryItem> createCategoryAdapter(final MainActivity activity, @Nullable final CategorySelectionSubPage categorySubPage) {
		return new ItemListAdapter<CategoryItem>(activity, android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View getItemView(final int position, final View convertView, final ViewGroup parent) {
				final CategoryItem myItem = getItem(position);
				if (myItem == null) {
					return ListElementViews.getSeparatorView(activity, convertView, parent);
				}
				else {
					UIBListItemWithCheckMark.Params params = new UIBListItemWithCheckMark.Params(activity);
					params.setHasCheckMark(categorySubPage != null && GeneralUtils.equalsNullSafe((Object)myItem.itemId, (Object)categorySubPage.selectedId));
					params.setTitle(myItem.label);
					return UIBlocksContainer.getAsViewHolder(activity, params, convertView).getInflatedView();
				}
			}

			// Two view types, 0 for separators and 1 for category rows, so a recycled convertView
			// is only reused for a row of its own kind.
			@Override
			public int getItemViewType(final int position) {
				return getItem(position) == null ? 0 : 1;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			// Disables separator rows so they do not take clicks.
			@Override
			protected boolean isItemEnabled(final int position) {
				return getItem(position) != null;
			}
		};
	}

	/**
	 * One category row. A null itemId marks the leading entry that the source puts in front when
	 * it has a page.
	 */
	public static class CategoryItem {
		@Nullable
		public final Integer itemId;
		@NonNull
		public final String  label;

		public CategoryItem(@Nullable final Integer id, @NonNull final String label) {
			itemId = id;
			this.label = label;
		}

		@Override @NonNull public String toString() {
			return label;
		}
	}

	/**
	 * Holds the category list and, when given a page, adds a filter button to that page's title
	 * bar that opens the sub page built by createSubPage. With a page, the list starts with an
	 * entry whose id is null and whose label is title. Both the constructor and setItems put that
	 * entry back in front.
	 */
	public abstract static class CategorySource {
		private final MainViewController activity;
		private CategoryChangeListener changeListener;
		final String title;
		/**
		 * Guarded by its own lock. getItems hands out copies, so the UI never iterates the live
		 * list.
		 */
		private final List<CategoryItem> items;
		private final BasePage subPage;

		protected CategorySource(final MainViewController activity, final BasePage subPage, final String title) {
			this.activity = activity;
			this.subPage = subPage;
			if (subPage != null) {
				// getFilterTouchSize gives the right margin, in dp, reserved beside the title for
				// the button: 48 by default.
				styleFilterButton(activity, subPage, new ClickListener(AnalyticsEvent2.PAGE_TITLE_CATEGORY_DROPDOWN) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						showSubPage();
						clickCallback.complete();
					}
				}, getFilterTouchSize());
			}
			this.title = title;
			items = new ArrayList<>();
			if (subPage != null) {
				items.add(new CategoryItem(null, title));
			}
		}

		@UiThread
		private void applyFilterEnabled(final boolean enabled) {
			// Needs a non-null subPage whose view is already inflated. The state is set on the
			// button frame and on its first child, the icon, which carries the disabled paint
			// color set in styleFilterButton.
			final View fb = subPage.getView().findViewById(R.id.header_filter_button);
			fb.setEnabled(enabled);
			if (fb instanceof ViewGroup) {
				final ViewGroup vg = ((ViewGroup) fb);
				if (vg.getChildCount() > 0) {
					vg.getChildAt(0).setEnabled(enabled);
				}
			}
		}

		void showSubPage() {
			// Each call builds a fresh sub page through createSubPage.
			activity.showPage(createSubPage());
		}

		void setChangeListener(final CategoryChangeListener changeListener) {
			this.changeListener = changeListener;
		}

		/**
		 * Rebuilds from scratch: clears the list, re-adds the leading title entry when there is a
		 * page, then appends newItems in order. The listener is copied to a local after the lock,
		 * so a setChangeListener(null) from kill cannot leave a null between the check and the
		 * call.
		 */
		public void setItems(final List<CategoryItem> newItems) {
			synchronized (items) {
				items.clear();
				if (subPage != null) {
					items.add(new CategoryItem(null, title));
				}
				items.addAll(newItems);
			}
			final CategoryChangeListener listener = changeListener;
			if (listener != null) {
				listener.onChanged();
			}
		}

		public void setFilterEnabled(final boolean enabled) {
			// May be called from any thread; the view change is posted to the UI thread.
			activity.getController().getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					applyFilterEnabled(enabled);
				}
			});
		}

		protected abstract CategorySelectionSubPage createSubPage();

		public List<CategoryItem> getItems() {
			synchronized (items) {
				return new ArrayList<>(items);
			}
		}

		protected float getFilterTouchSize() {
			return 48f;
		}

		BasePage getSubPage() {
			return subPage;
		}

		public void refresh() {
			// loadItems is left to subclasses; the shown list changes only when they call
			// setItems.
			loadItems();
		}

		protected abstract void loadItems();
	}

	interface CategoryChangeListener {
		void onChanged();
	}

	private void scheduleRefresh() {
		// Source changes can arrive off the UI thread, and the adapter must be changed on it.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				rebuildItems();
			}
		});
	}

	/**
	 * For source items [All, Math, Art] the adapter ends up with null, All, null, Math, Art: five
	 * rows, with the leading entry boxed between separators. An empty source leaves the adapter
	 * empty, because the loop starts at index 1.
	 */
	private void rebuildItems() {
		adapter.clear();
		final List<CategoryItem> items = categorySource.getItems();
		if (items.size() > 0) {
			// the first item is shown between two separators (null entries)
			final CategoryItem root = items.get(0);
			adapter.add(null);
			adapter.add(root);
			adapter.add(null);
		}
		for (int i = 1; i < items.size(); i++) {
			final CategoryItem item = items.get(i);
			adapter.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Gives other pages the same title bar filter button with a fixed 48 dp margin, without
	 * needing a CategorySource.
	 */
	public static void addFilterButton(MainViewController controller, BasePage page, ClickListener onClick) {
		styleFilterButton(controller, page, onClick, 48f);
	}

	/**
	 * Sets a right margin on the title's parent, then adds a 48 dp square ripple frame with a
	 * centered 24 dp filter icon at the parent's right edge. The title's 48 dp right padding
	 * matches the button width. The frame gets the id header_filter_button, which
	 * applyFilterEnabled looks up later.
	 */
	private static void styleFilterButton(final MainViewController activity, final BasePage page, final ClickListener onClick, final float paddingRightDp) {
		final Context context = activity.getController().getMainActivity();
		TextView title = page.getTitleView();
		ViewGroup parent = (ViewGroup) title.getParent();
		// The cast requires the parent's layout params to be margin params.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
		params.rightMargin = (int) ViewUtils.dpToPx(context, (float) paddingRightDp);
		parent.setLayoutParams(params);
		final FrameLayout fl = new RERippleFrameLayout(context);
		fl.setId(R.id.header_filter_button);
		AccessibilityHelper.setContentDescription(fl, context.getString(R.string.accessibility_filter_button_hint));
		ViewWithFlatScaledBackground filterIcon = new ViewWithFlatScaledBackground(context);
		filterIcon.setBackgroundResource(R.drawable.ic_filter);
		filterIcon.setPaintColor(BrandingStore.getBrandingColor(context));
		filterIcon.setPaintPressedColor(BrandingStore.getBrandingColor(context));
		filterIcon.setPaintDisabledColor(ViewUtils.getColor(context, R.color.light_gray));
		FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) ViewUtils.dpToPx(context, 24f), (int) ViewUtils.dpToPx(context, 24f));
		frameLayoutParams.gravity = Gravity.CENTER;
		fl.addView(filterIcon, frameLayoutParams);
		frameLayoutParams = new FrameLayout.LayoutParams((int) ViewUtils.dpToPx(context, 48f), (int) ViewUtils.dpToPx(context, 48f));
		frameLayoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		parent.addView(fl, frameLayoutParams);
		title.setPadding((int) ViewUtils.dpToPx(context, 8f), title.getPaddingTop(), (int) ViewUtils.dpToPx(context, 48f), title.getPaddingBottom());
		fl.setOnClickListener(onClick);
	}
}
