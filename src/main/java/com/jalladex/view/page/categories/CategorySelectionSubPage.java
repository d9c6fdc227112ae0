/*
 * Shows a selectable list of categories and reports the chosen id to subclasses. A
 * SelectableCategoriesFetcher passed in by the caller holds the category list, fills it through
 * its subclass's fetch, and notifies the page, which rebuilds its adapter on the UI thread from a
 * copied snapshot. When the fetcher has a parent page, it puts a filter button in that page's
 * title bar that opens the selection page, and the list gains a root entry with a null id. Picking
 * a row records it, calls categorySelected, sets the parent's title text and closes the page.
 */
package com.jalladex.view.page.categories;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.app.AppBranding;
import com.jalladex.androidutils.view.listeners.REAOnClickListener;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.uicomponents.RERippleFrameLayout;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.controller.service.analytics.AppContext;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractPage;
import com.jalladex.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class CategorySelectionSubPage extends AbstractSubPage {
	
	/**
	 * One list entry; a null categoryId marks the root entry added by the fetcher.
	 */
	public static class SelectableCategory {
		public final Integer categoryId;
		public final String categoryName;
		
		public SelectableCategory(Integer _categoryId, String _categoryName) {
			categoryId = _categoryId;
			categoryName = _categoryName;
		}
		
		public String toString() {
			return categoryName;
		}
	}

	/**
	 * Lets the fetcher tell the open page that its list changed.
	 */
	interface SelectableCategoriesFetcherListener {
		public void categoriesUpdated();
	}

	private ListView categoriesListView;
	/**
	 * Id whose row shows the check icon; null when the page was opened without a selection, and
	 * replaced on each row click.
	 */
	@Nullable
	private Integer currentlySelectedCategory;

	private final static View createListHeaderView() {
		return null;
	}
	
	private final View listHeaderView;

	@NonNull
	public static REArrayAdapter<SelectableCategory> createCategoriesArrayAdapter(final  Activity _activity, @Nullable final CategorySelectionSubPage _parentPage) {
		REArrayAdapter<SelectableCategory> result = new REArrayAdapter<SelectableCategory>(_activity, android.R.layout.simple_list_item_1) {

			@Override
			public int getItemViewType(int position) {
				return getItem(position) == null ? 0 : 1;
			}

			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public @NonNull View ollGetView(int position, View convertView, ViewGroup parent) {
				SelectableCategory category = getItem(position);
				if (category == null)
					return SimpleListElementDisplay.getSeparatorViewForListAdapter(_activity, convertView, parent);
				else {			
					SimpleListElementDisplay.SLEDParams.Builder listEntryParams = new SimpleListElementDisplay.SLEDParams.Builder();
					listEntryParams.setTitle(category.categoryName);

					listEntryParams.setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW_SIDE_HINT);

					if (_parentPage == null || !Utils.isObjectsEqual(category.categoryId, _parentPage.currentlySelectedCategory))
						listEntryParams.setHintIcon(null);
					else
						listEntryParams.setHintIcon(new AndroidImageLoaderUtils.RELoadableImage(R.drawable.ic_check));

					return SimpleListElementDisplay.getViewForListAdapter(_activity, convertView, parent, listEntryParams);
				}
			}

			// Separators report as disabled, so only category rows act as selectable items.
			@Override
			protected boolean ollIsEnabled(int position) {
				return getItem(position) != null;
			}
		};

		return result;
	}
	
	private REArrayAdapter<SelectableCategory> categoriesListAdapter;
	
	
	private final SelectableCategoriesFetcher categoriesFetcher;
	
	/**
	 * Adds a 48x48 dp ripple button holding a centred 24x24 dp filter icon at the right end of the
	 * title's parent, then sets the title's right padding to 48 dp so its text stays clear of the
	 * button, and its left padding to 8 dp. The title's parent must be a ViewGroup, and the button
	 * gets FrameLayout params. The icon uses the branding colour both normally and when pressed.
	 */
	public static void setTitleDropDownClickListener(MainView mainView, AbstractPage category_parent_page, REAOnClickListener reaOnClickListener) {
		MainActivity activity = mainView.getController().getMainActivity();
		TextView titleLabel = category_parent_page.getTitleView();
		ViewGroup titleParent = (ViewGroup) titleLabel.getParent();

		RERippleFrameLayout newRERippleFrameLayout = new RERippleFrameLayout(activity);
		ViewWithFlatScaledBackground viewWithPic = new ViewWithFlatScaledBackground(activity);
		viewWithPic.setBackgroundResource(R.drawable.ic_filter);
		viewWithPic.setPaintColor(AppBranding.getBrandingColorForUIControl(activity));
		viewWithPic.setPaintPressedColor(AppBranding.getBrandingColorForUIControl(activity));

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) AndroidUtils.dipToPixels(activity, 24), (int) AndroidUtils.dipToPixels(activity, 24));
		lp.gravity = Gravity.CENTER;
		newRERippleFrameLayout.addView(viewWithPic, lp);
		FrameLayout.LayoutParams btn_lp = new FrameLayout.LayoutParams((int) AndroidUtils.dipToPixels(activity, 48), (int) AndroidUtils.dipToPixels(activity, 48));
		btn_lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		titleParent.addView(newRERippleFrameLayout, btn_lp);
		titleLabel.setPadding((int) AndroidUtils.dipToPixels(activity, 8), titleLabel.getPaddingTop(), (int) AndroidUtils.dipToPixels(activity, 48), titleLabel.getPaddingBottom());
		newRERippleFrameLayout.setOnClickListener(reaOnClickListener);
	}
	
	/**
	 * Base for category sources: subclasses load categories in startFetchingCategoriesRun, pass
	 * them to categoriesFetchResult, and create the matching selection page. Access to the list is
	 * synchronized on the list itself, and readers receive copies.
	 */
	public static abstract class SelectableCategoriesFetcher {
		private final MainView mainView;
		private final AbstractPage parentPage;
		private final List<SelectableCategory> categoriesList;
		final String rootCategoryName;
		
		/**
		 * With a parent page, installs the title button that opens the selection page and seeds
		 * the list with the root entry (null id, root name); without one, the list starts empty
		 * and no button is added.
		 */
		protected SelectableCategoriesFetcher(MainView _mainView, AbstractPage _parentPageThatOpenedCategorySelection, String _rootCategoryName) {
			mainView = _mainView;
			parentPage = _parentPageThatOpenedCategorySelection;
			if (parentPage != null) {	
				setTitleDropDownClickListener(mainView, parentPage,new REAOnClickListener(AppAction.PAGE_TITLE_CATEGORY_DROPDOWN) {
					@Override
					public void onClickImpl(View v, REAUIActionListenerCallback actionCallback) {
						actionOpenCategorySelectionPage();
						actionCallback.onUIActionCompleted();
					}
				});
			}
			rootCategoryName = _rootCategoryName;
			categoriesList = new ArrayList<>();
			if (parentPage != null)
				categoriesList.add(new SelectableCategory(null, rootCategoryName));
		}

		void actionOpenCategorySelectionPage() {
			mainView.openPage(createCategorySelectionSubPage());
		}
		
		private SelectableCategoriesFetcherListener categoriesUpdatedListener;
		
		protected abstract CategorySelectionSubPage createCategorySelectionSubPage();
		
		/**
		 * Replaces the whole list with the root entry, when a parent page exists, followed by the
		 * fetched categories in their given order. fetchedCategories must not be null, as addAll
		 * would throw. The listener is called only after the lock is released.
		 */
		public void categoriesFetchResult(List<SelectableCategory> fetchedCategories) {
			
			synchronized (categoriesList) {
				categoriesList.clear();
				if (parentPage != null)
					categoriesList.add(new SelectableCategory(null, rootCategoryName));
				categoriesList.addAll(fetchedCategories);
			}
			
			if (categoriesUpdatedListener != null)
				categoriesUpdatedListener.categoriesUpdated();
		}

		/**
		 * A copy taken under the lock, so callers can iterate it while a new result replaces the
		 * list.
		 */
		public List<SelectableCategory> getAvailableCategories() {
			synchronized (categoriesList) {
				return new ArrayList<>(categoriesList);
			}
		}
		
		/**
		 * Only one listener is held; a new one replaces the old, and null detaches it.
		 */
		void setCategoriesUpdatedListener(SelectableCategoriesFetcherListener _updatedListener) {
			categoriesUpdatedListener = _updatedListener;
		}
		
		public void startFetchingCategories() {
			startFetchingCategoriesRun();
		}
		
		protected abstract void startFetchingCategoriesRun();

		AbstractPage getParentPage() {
			return parentPage;
		}
	}

	/**
	 * Opens with no selected category.
	 */
	public CategorySelectionSubPage(MainView _mainView, SelectableCategoriesFetcher _categoriesFetcher) {
		this(_mainView, _categoriesFetcher, null);
	}
	
	public CategorySelectionSubPage(MainView _mainView, SelectableCategoriesFetcher _categoriesFetcher, @Nullable Integer _currentlySelectedCategory) {
		super(_mainView);
		this.categoriesFetcher = _categoriesFetcher;
		listHeaderView = createListHeaderView();
		currentlySelectedCategory = _currentlySelectedCategory;		
	}

	@Override
	@NonNull
	public AppContext getAnalyticsCurrentContext() {
		return AppContext.CATEGORY_SELECTION;
	}

	@Override
	public int getInAnimation() {
		return 3;
	}

	@Override
	public final int getLayoutID() {
		return R.layout.subpage_category_selection;
	}

	@Override
	public int getOutAnimation() {
		return 2;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.categories;
	}

	
	@Override
	public final void initComponents(View _view) {
		categoriesListView = (ListView) _view.findViewById(R.id.subpage_category_selection_listview);
		if (listHeaderView != null)
			categoriesListView.addHeaderView(listHeaderView);
		
		// Passing this page lets rows show the check for currentlySelectedCategory.
		categoriesListAdapter = createCategoriesArrayAdapter(controller.getMainActivity(), this);
		categoriesListView.setAdapter(categoriesListAdapter);
        
		categoriesListView.setOnItemClickListener(new REAOnItemClickListener(AppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View v, int position, long id, REAUIActionListenerCallback actionCallback) {
				// Header views take the first list positions, so their count is subtracted to get
				// the adapter index. The selection is stored before categorySelected runs; then
				// the parent's title is set to the chosen name, the page closes, and the id goes
				// to the action callback.
				SelectableCategory category = categoriesListAdapter.getItem(position - categoriesListView.getHeaderViewsCount());
				currentlySelectedCategory = category.categoryId;
				categorySelected(category.categoryId);
                AbstractPage categoriesControlParentPage = categoriesFetcher.getParentPage();
                if(categoriesControlParentPage != null) categoriesControlParentPage.setTitleComponentText(category.categoryName);
				closeSubPage();
				actionCallback.onUIActionCompleted(category.categoryId);
			}
		});
		
		// Registers for fetcher updates, then builds the list once from whatever the fetcher
		// already holds.
		categoriesFetcher.setCategoriesUpdatedListener(new SelectableCategoriesFetcherListener() {
			public void categoriesUpdated() {
				updateCategoriesList();
			}
		});
		
		updateCategoriesList();
	}

	@Override
	public synchronized void kill() {
		super.kill();
		// Detaching the listener stops later fetch results from rebuilding this killed page's
		// adapter.
		categoriesFetcher.setCategoriesUpdatedListener(null);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), view);
	}

	/**
	 * Callable from any thread; the rebuild changes the adapter, so it is posted to the UI thread.
	 */
	private void updateCategoriesList() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				updateCategoriesListRun();
			}
		});
	}
	
	/**
	 * Rebuilds from a snapshot: the first category is framed by separators and the rest follow.
	 * For [Root, A, B] the adapter holds [separator, Root, separator, A, B]; an empty snapshot
	 * leaves it empty. With a parent page the first entry is the root entry.
	 */
	private void updateCategoriesListRun() {
		
		categoriesListAdapter.clear();

		List<SelectableCategory> availableCategories = categoriesFetcher.getAvailableCategories();
		
		if (availableCategories.size() > 0) {
			
			SelectableCategory first = availableCategories.get(0);
			categoriesListAdapter.add(null);
			categoriesListAdapter.add(first);
			categoriesListAdapter.add(null);
		}
		
		for (int i = 1; i < availableCategories.size() ; i++) 
			categoriesListAdapter.add(availableCategories.get(i));
		
		categoriesListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Called on a row click with the chosen id, null for the root entry, before the page closes.
	 */
	protected abstract void categorySelected(Integer _selectedCategoryID);

}
