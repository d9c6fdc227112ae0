/*
 * Shows a local item list and, when a SearchHandler is supplied, a second list of search results.
 * Subclasses provide the item source, an adapter factory called once per list, the empty-state
 * text and the click action. A refresh goes from getLocalItemList through getFilteredItemList,
 * then posts a rebuild of the local adapter to the UI thread. For search, UITitleSearchInfo calls
 * performSearch, which skips queries under two characters. Results are cast from S to T into the
 * search adapter, and a footer shows the search status.
 */
package com.jalladex.view.page.schedule.subpage.listandsearchpage;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalladex.R;
import com.jalladex.androidutils.AndroidUtils;
import com.jalladex.androidutils.view.listeners.REAOnItemClickListener;
import com.jalladex.androidutils.view.listeners.REAUIActionListenerCallback;
import com.jalladex.androidutils.view.listeners.TextWatcherAdapter;
import com.jalladex.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.jalladex.androidutils.view.uicomponents.listview.REArrayAdapter;
import com.jalladex.controller.service.analytics.AppAction;
import com.jalladex.utils.Callback;
import com.jalladex.utils.Utils;
import com.jalladex.view.MainView;
import com.jalladex.view.page.AbstractSubPage;
import com.jalladex.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the row type of both lists. S is the search result type; results go into the T adapter by
 * an unchecked cast, so each search result must actually be a T.
 */
public abstract class AbstractListAndSearchSubPage<T, S> extends AbstractSubPage {
	
	/**
	 * Example: "a" runs no search and the footer asks for more characters; "ab" is searched.
	 */
	private static final int MINIMUM_SEARCH_CHAR_NUMBER = 2;
	
	/**
	 * A null handler hides the search button and turns performSearch and searchResultListChanged
	 * into no-ops.
	 */
	@Nullable
	private final SearchHandler<S> searchHandler;
	
	private UITitleSearchInfo<S> uiSearchInfo;
	
	private REArrayAdapter<T> localListViewAdapter;
	private REArrayAdapter<T> searchResultListViewAdapter;
	
	private SearchResultFooterViewHolder searchResultsListViewFooterViewHolder;
	
	protected AbstractListAndSearchSubPage(MainView controller) {
		super(controller);
		// Called from this constructor, so it runs before any subclass field initializers or
		// constructor body; implementations must not rely on subclass fields.
		searchHandler = createSearchHandler();
	}
	
	@Nullable
	protected abstract SearchHandler<S> createSearchHandler();
	
	protected abstract REArrayAdapter<T> createItemsListAdapter();
	
	protected abstract void getLocalItemList(Callback<List<T>> _callback);
	
	protected abstract int getEmptyStateTextViewTextResId();//or -1 to not show

	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_search;
	}
	
	@SuppressLint("InflateParams")
	@Override
	protected void initComponents(View v) {
		if (searchHandler == null) {
			setSearchButtonVisible(false);
		}
		
		int emptyTextViewResId = getEmptyStateTextViewTextResId();
		final TextView emptyStateTextView;
		// Any negative resource id skips the empty-state text view entirely, including the
		// observer below.
		if (emptyTextViewResId < 0) {
			emptyStateTextView = null;
		} else {
			emptyStateTextView = (TextView) v.findViewById(R.id.subpage_list_and_search_empty_state_textview);
			emptyStateTextView.setText(emptyTextViewResId);
		}
		
		ListView mainListView = (ListView) v.findViewById(R.id.subpage_list_and_search_listview);
		
		localListViewAdapter = createItemsListAdapter();
		if (emptyStateTextView != null) {
			// The empty-state text is toggled on every data change of the local list, and the
			// change is posted to the UI thread.
			localListViewAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					controller.getMainActivity().runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							emptyStateTextView.setVisibility(localListViewAdapter.isEmpty() ? View.VISIBLE:View.GONE);
						}
					});
				};
			});
		}
		mainListView.setAdapter(localListViewAdapter);
		
		// One listener serves both lists. A null item, such as the search list's footer row added
		// without data, is ignored.
		REAOnItemClickListener onItemClickListener = new REAOnItemClickListener(AppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, REAUIActionListenerCallback callbackAction) {
				@SuppressWarnings("unchecked")
				T item = (T) parent.getItemAtPosition(position);
				if (item == null) {
					return;
				}
				actionClickItem(item, callbackAction);
			}
		};
		
		mainListView.setOnItemClickListener(onItemClickListener);
		
		//search result
		searchResultsListViewFooterViewHolder = new SearchResultFooterViewHolder(controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_last_and_search_list_footer, null));
		
		uiSearchInfo = new UITitleSearchInfo<S>(controller.getMainActivity(), this, v, 0) {

			@Override
			protected void performSearch(final String query, final Callback<List<S>> callback) {
				// With no handler, the callback is never called.
				if (searchHandler == null) {
					return;
				}
				// Too-short or empty queries report null, which clears the result list.
				if (Utils.isStringNullOrEmpty(query) || query.length() < MINIMUM_SEARCH_CHAR_NUMBER) {
					callback.result(null);
				} else {
					searchHandler.performSearch(query, callback);
				}
			}

			@Override
			protected void searchResultListChanged(final List<S> _resource) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (searchHandler == null) {
							return;
						}
						
						//update search result list
						searchResultListViewAdapter.clear();
						// A null result leaves the search list empty.
						if (_resource != null) {
							for (S item : _resource) {
								searchResultListViewAdapter.add(searchResultToListObject(item));
							}
						}
						searchResultListViewAdapter.notifyDataSetChanged();
						// The footer text is refreshed after each result change, so it can move
						// from "searching" to results or no-results.
						updateSearchResultsListViewHeaderRun();
					}
				});
			}
		};
		
		uiSearchInfo.getSearchResultListView().setVisibility(View.VISIBLE);
		
		//search result list
		searchResultListViewAdapter = createItemsListAdapter();
		// The footer is added before setAdapter, as older Android versions require.
		uiSearchInfo.getSearchResultListView().addFooterView(searchResultsListViewFooterViewHolder.view);
		uiSearchInfo.getSearchResultListView().setAdapter(searchResultListViewAdapter);
		uiSearchInfo.getSearchResultListView().setOnItemClickListener(onItemClickListener);
		uiSearchInfo.getSearchEditText().addTextChangedListener(new TextWatcherAdapter() {
			@Override
			public void afterTextChanged(Editable s) {
				// Updates the footer on every edit, so the minimum-length message appears before
				// any search runs.
				updateSearchResultsListViewHeaderRun();
			}
		});
		updateSearchResultsListViewHeaderRun();
		
		// The first load of the local list starts as soon as components exist.
		refreshUI();
	}
	
	private T searchResultToListObject(S _resource) {
		return (T) _resource;//TODO public interface to avoid casting
	}
	
	/**
	 * Footer states in order: text under the minimum shows the minimum-length message, a running
	 * search shows "searching", any results show the refine hint, and otherwise the handler's
	 * no-result text is shown, left unchanged when there is no handler. The icon is always hidden.
	 */
	private void updateSearchResultsListViewHeaderRun() {
		if (uiSearchInfo.getCurrentSearchText().length() >= MINIMUM_SEARCH_CHAR_NUMBER) {
			if (uiSearchInfo.isSearchInProgress()) {
				searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
				searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
				searchResultsListViewFooterViewHolder.textView.setText(R.string.searching_ellipsize);
			} else if (searchResultListViewAdapter.getCount() > 0) {		
				searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
				searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
				searchResultsListViewFooterViewHolder.textView.setText(controller.getMainActivity().getString(R.string.refine_search_text));
			} else {
				searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
				searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
				if (searchHandler != null) {
					searchResultsListViewFooterViewHolder.textView.setText(searchHandler.getNoSearchResultTextResId());
				}
			}
		} else {
			//not enough characters
			searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
			searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
			searchResultsListViewFooterViewHolder.textView.setText(controller.getMainActivity().getString(R.string.search_minimum_char_message, MINIMUM_SEARCH_CHAR_NUMBER));
		}
		// Clears any click handler, so tapping the footer does nothing.
		searchResultsListViewFooterViewHolder.view.setOnClickListener(null);
	}

	@Override
	protected final void refreshUIImpl(final Runnable _refreshEndRunnable) {
		setWaitViewVisible(true);
		
		getLocalItemList(new Callback<List<T>>() {
			@Override
			public void result(@Nullable List<T> _result) {
				
				getFilteredItemList(_result, new Callback<List<T>>() {//call in case filtering is asynchronous (you might have to do it that way)
					
					@Override
					public void result(@Nullable final List<T> _filteredResult) {
	
						controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshUIRun(_filteredResult);					
							}
						});
				
						// Runs on the callback's thread right after posting, so the end runnable
						// may fire before the list is rebuilt.
						setWaitViewVisible(false);
						_refreshEndRunnable.run();
					}
				});
			}
		});
	}
	
	/**
	 * The default is synchronous: a null list gives an empty list, and null items and items
	 * rejected by passesFilter are dropped. Example: [a, null, b] with b rejected gives [a].
	 */
	protected void getFilteredItemList(List<T> _list, Callback<List<T>> _callback) {
		List<T> tmpList = new ArrayList<>();
		if (_list != null) {
			for (T item : _list) {
				if (item == null) {
					continue;
				}
				if (passesFilter(item)) {
					tmpList.add(item);
				}
			}
		}
		_callback.result(tmpList);//filtered by passesFilter: override if you need asynchronous filtering
	}
	
	protected boolean passesFilter(@NonNull T _item) {
		return true;//by default: we do not filter 
	}
	
	
	/**
	 * Null clears the list. notifyDataSetChanged also fires the empty-state observer.
	 */
	private void refreshUIRun(@Nullable List<T> _result) {
		localListViewAdapter.clear();
		if (_result != null) {
			for (T resultItem : _result) {
				localListViewAdapter.add(resultItem);
			}
		}
		localListViewAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Receives a non-null item from either the local list or the search list.
	 */
	protected abstract void actionClickItem(@NonNull T _item, REAUIActionListenerCallback _callback);
	
	/**
	 * Footer views are looked up once. The icon is painted gray but kept hidden by
	 * updateSearchResultsListViewHeaderRun.
	 */
	static final class SearchResultFooterViewHolder {
		final View view;
		final ViewWithFlatScaledBackground iconView;
		final TextView textView;
		
		SearchResultFooterViewHolder(View v) {
			view = v;
			iconView = (ViewWithFlatScaledBackground) v.findViewById(R.id.component_last_and_search_list_footer_icon);
			iconView.setPaintColor(AndroidUtils.getColor(v, R.color.gray));
			textView = (TextView) v.findViewById(R.id.component_last_and_search_list_footer_text);
		}
	}
	
	/**
	 * performSearch only receives queries of at least MINIMUM_SEARCH_CHAR_NUMBER characters.
	 * getNoSearchResultTextResId supplies the footer text when a search ends with no results.
	 */
	public interface SearchHandler<T> {
		void performSearch(String query, Callback<List<T>> callback);

		int getNoSearchResultTextResId();
	}

}
