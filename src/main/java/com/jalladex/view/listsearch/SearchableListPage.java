/*
 * Drives a list page that has a search header and two lists built from the same adapter type. The
 * main list loads through loadAll, is narrowed by filterItems and matchesQuery, and is then shown
 * on the UI thread. An observer on its adapter toggles an empty-state text. The search list is
 * filled from an optional SearchProvider whose results of type S are cast to T. A footer under the
 * search list reports the search state. Both lists share one click handler that passes the chosen
 * item to onItemSelected.
 */
package com.jalladex.view.listsearch;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.imaging.ViewUtils;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.utils.GeneralUtils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewController;
import com.jalladex.view.edit.SearchHeaderComponent;
import com.jalladex.view.page.SubPage;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchableListPage<T, S> extends SubPage {
	
	/**
	 * The main list's adapter. It is created in initComponents and read by EmptyStateObserver to
	 * decide whether to show the empty-state text.
	 */
	ItemListAdapter<T>          adapter;
	
	private ItemListAdapter<T>  searchAdapter;
	private SearchHeaderComponent<S> searchHelper;
	private FooterHolder        footer;
	
	/**
	 * Set once, in the constructor, from createSearchFilter. Null means the page has no search:
	 * the search button is hidden and the search callbacks do nothing.
	 */
	@Nullable
	private final SearchProvider<S> searchFilter;
	
	protected SearchableListPage(final MainViewController mainViewController) {
		super(mainViewController);
		
		// Called from this constructor, so a subclass implementation runs before that subclass's
		// own field initializers and cannot rely on them.
		searchFilter = createSearchFilter();
	}
	
	/**
	 * search returns its matches through the callback. getEmptyMessageResId supplies the footer
	 * text shown when a finished search has no rows.
	 */
	public interface SearchProvider<T> {
		void search(String searchTerm, ResultCallback<List<T>> callBack);
		
		int getEmptyMessageResId();
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_search;
	}
	
	@Nullable
	protected abstract SearchProvider<S> createSearchFilter();
	
	protected abstract ItemListAdapter<T> createListAdapter();
	
	protected abstract void onItemSelected(@NonNull final T item, final ClickCallback clickCallback);
	
	/**
	 * A negative id means no empty-state text is wired up and no observer is registered.
	 */
	protected abstract int getEmptyStateResId();
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	/** Shows the empty-state text while the main list has no rows. */
	private final class EmptyStateObserver extends DataSetObserver {
		private final TextView emptyStateText;

		EmptyStateObserver(final TextView emptyStateText) {
			this.emptyStateText = emptyStateText;
		}

		@Override
		public void onChanged() {
			// Observers may be notified off the UI thread, so the visibility change is posted to
			// it.
			controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					emptyStateText.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
	
	static final class FooterHolder {
		
		final View                           rootView;
		final ViewWithFlatScaledBackground   icon;
		final TextView                       footerText;
		
		FooterHolder(final View rootView) {
			this.rootView = rootView;
			// Lookups and the gray tint are done once, here, so updateFooterState only changes
			// visibility, background and text.
			icon = (ViewWithFlatScaledBackground) rootView.findViewById(R.id.component_last_and_search_list_footer_icon);
			icon.setPaintColor(ViewUtils.getColor(rootView, R.color.gray));
			footerText = (TextView) rootView.findViewById(R.id.component_last_and_search_list_footer_text);
		}
		
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initComponents(final View view) {
		if (searchFilter == null) {
			setSearchButtonVisible(false);
		}
		
		//empty state (updated to be automatic when content changes)
		final TextView emptyStateText;
		{
			final int emptyStateResId = getEmptyStateResId();
			// For example, -1 leaves emptyStateText null, which skips observer registration below.
			if (emptyStateResId < 0) {
				emptyStateText = null;
			} else {
				emptyStateText = (TextView) view.findViewById(R.id.subpage_list_and_search_empty_state_textview);
				emptyStateText.setText(emptyStateResId);
			}
		}
		
		final ListView listView = view.findViewById(R.id.subpage_list_and_search_listview);
		
		adapter = createListAdapter();
		if (emptyStateText != null) {
			adapter.registerDataSetObserver(new EmptyStateObserver(emptyStateText));
		}
		
		listView.setAdapter(adapter);
		// One handler instance is shared by both lists. Null items are skipped, such as the footer
		// row, which addFooterView registers with null data.
		final ItemClickHandler itemOnClickListener = new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			
			@SuppressWarnings("unchecked")
			@Override
			protected void onItemClickImpl(final AdapterView<?> parent, final View view, final int position, final long id, final ClickCallback clickCallback) {
				
				final Object selectedItem = parent.getItemAtPosition(position);
				if (selectedItem == null) {
					return;
				}
				
				onItemSelected((T) selectedItem, clickCallback);
			}
			
		};
		listView.setOnItemClickListener(itemOnClickListener);
		
		//init search header
		footer = new FooterHolder(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_last_and_search_list_footer, null));
		searchHelper = new SearchHeaderComponent<S>(controller.getMainActivity(), this, view, 0) {
			
			@Override
			protected void performSearch(final String searchTerm, final ResultCallback<List<S>> callBack) {
				if (searchFilter == null) {
					return;
				}
				
				// Terms shorter than two characters are answered with null, so the provider is
				// never called. For example, "a" gets no provider call, while "ab" does.
				if (GeneralUtils.isEmpty(searchTerm) || searchTerm.length() < 2) {
					callBack.result(null);
				} else {
					searchFilter.search(searchTerm, callBack);
				}
			}
			
			@Override
			protected void onSearchResults(final List<S> results) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (searchFilter == null) {
							return;
						}
						
						// The search adapter is cleared even when results are null, so a short or
						// empty term leaves no stale rows.
						searchAdapter.clear();
						if (results != null) {
							for (final S result : results) {
								searchAdapter.add(castItem(result));
							}
						}
						
						searchAdapter.notifyDataSetChanged();
						
						updateFooterState();
					}
					
				});
			}
			
		};
		searchHelper.getResultListView().setVisibility(View.VISIBLE);
		searchAdapter = createListAdapter();
		// The footer is added before setAdapter, an order that older Android releases require for
		// ListView footers.
		searchHelper.getResultListView().addFooterView(footer.rootView);
		searchHelper.getResultListView().setAdapter(searchAdapter);
		searchHelper.getResultListView().setOnItemClickListener(itemOnClickListener);
		
		// Keeps the footer in step on each keystroke, before any results arrive.
		searchHelper.getSearchEditText().addTextChangedListener(new SimpleTextWatcher() {
			
			@Override
			public void afterTextChanged(final Editable editable) {
				updateFooterState();
			}
			
		});
		
		updateFooterState();
		
		refreshUI();
	}
	
	// search results are shown with the same adapter type as the list items
	@SuppressWarnings("unchecked")
	private T castItem(final S result) {
		return (T) result;
	}
	
	/**
	 * Every branch clears the background and hides the icon, so only the text differs. Under two
	 * characters it asks for more input. While searching it shows a progress text. After a search,
	 * zero rows show the provider's empty message, and otherwise it asks the user to refine. With
	 * no provider and zero rows, the previous text stays.
	 */
	private void updateFooterState() {
		if (searchHelper.getSearchText().length() < 2) {
			footer.rootView.setBackgroundColor(Color.TRANSPARENT);
			footer.icon.setVisibility(View.GONE);
			footer.footerText.setText(controller.getMainActivity().getString(R.string.search_minimum_char_message, 2));
		} else if (searchHelper.isSearching()) {
			footer.rootView.setBackgroundColor(Color.TRANSPARENT);
			footer.icon.setVisibility(View.GONE);
			footer.footerText.setText(R.string.searching_ellipsize);
		} else {
			if (searchAdapter.getCount() <= 0) {
				footer.rootView.setBackgroundColor(Color.TRANSPARENT);
				footer.icon.setVisibility(View.GONE);
				if (searchFilter != null) {
					footer.footerText.setText(searchFilter.getEmptyMessageResId());
				}
			} else {
				footer.rootView.setBackgroundColor(Color.TRANSPARENT);
				footer.icon.setVisibility(View.GONE);
				footer.footerText.setText(controller.getMainActivity().getString(R.string.refine_search_text));
			}
		}
		footer.rootView.setOnClickListener(null);
	}
	
	@Override
	protected final void refreshUIImpl(@NonNull final Runnable onComplete) {
		setWaitViewVisible(true);
		
		loadAll(new ResultCallback<List<T>>() {
			
			@Override
			public void result(@Nullable final List<T> loadedItems) {
				filterItems(loadedItems, new ResultCallback<List<T>>() {
					
					@Override
					public void result(@Nullable final List<T> items) {
						controller.getMainActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								showResults(items);
							}
							
						});
						
						//init finished
						setWaitViewVisible(false);
						
						onComplete.run();
					}
					
				});
			}
			
		});
	}
	
	protected abstract void loadAll(ResultCallback<List<T>> callBack);
	
	/**
	 * This default finishes synchronously and never passes null. A null list or a list of only
	 * null items gives an empty list.
	 */
	protected void filterItems(final List<T> items, final ResultCallback<List<T>> callBack) {
		final List<T> res = new ArrayList<>();
		if (items != null) {
			for (final T item : items) {
				if (item == null) {
					continue;
				}
				if (matchesQuery(item)) {
					res.add(item);
				}
			}
		}
		callBack.result(res);
	}
	
	protected abstract boolean matchesQuery(@NonNull final T item);
	
	/**
	 * Replaces the whole contents. notifyDataSetChanged lets registered observers such as
	 * EmptyStateObserver re-check whether the list is empty.
	 */
	private void showResults(@Nullable final List<T> items) {
		adapter.clear();
		if (items != null) {
			for (final T item : items) {
				adapter.add(item);
			}
		}
		adapter.notifyDataSetChanged();
	}
	
}
