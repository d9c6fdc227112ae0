/*
 * Shows one list inside the shared list-and-close layout and hands each tapped row to a subclass
 * hook. Subclasses supply the adapter, can turn off row dividers, and push new rows through
 * setListAdapterContent. initComponents creates the adapter and wires the click handler, so the
 * click path and content updates depend on it having run first.
 */
package com.jalladex.view.page.generic;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalladex.R;
import com.jalladex.androidutils.view.listeners.ItemClickHandler;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;
import com.jalladex.controller.service.analytics.AnalyticsEvent2;
import com.jalladex.view.MainViewController;
import com.jalladex.view.page.SubPage;

import java.util.List;

public abstract class AbstractSimpleListAndCloseSubPage<T> extends SubPage {

	private ListView mainListView;
	/**
	 * Created once in initComponents; every content update and row click goes through this same
	 * instance.
	 */
	private ItemListAdapter<T> mainListViewAdapter;

	protected AbstractSimpleListAndCloseSubPage(@NonNull MainViewController mainView) {
		super(mainView);
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_list_and_close;
	}

	@Override
	protected void initComponents(View v) {
		mainListView = (ListView) v.findViewById(R.id.subpage_list_and_close_listview);

		mainListViewAdapter = createMainListViewAdapter();
		mainListView.setAdapter(mainListViewAdapter);

		if (! hasListDivider()) {
			// The divider is removed and its height set to zero, so rows sit directly against each
			// other.
			mainListView.setDivider(null);
			mainListView.setDividerHeight(0);
		}

		mainListView.setOnItemClickListener(new ItemClickHandler(AnalyticsEvent2.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback) {
				// Header rows count in the ListView position but not in the adapter; with one
				// header, a tap at position 3 reads adapter item 2.
				T item = mainListViewAdapter.getItem(position - mainListView.getHeaderViewsCount());
				handleListItemClicked(item);
				// Completes the click callback only after the subclass hook has returned.
				callback.complete();
			}
		});
	}

	@NonNull
	protected abstract ItemListAdapter<T> createMainListViewAdapter();

	protected boolean hasListDivider() {
		return true;
	}

	/**
	 * A null list clears the adapter and leaves the list empty.
	 */
	protected void setListAdapterContent(@Nullable final List<T> _newItemsList) {
		// The update is posted to the UI thread, so callers on other threads can refresh the list.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainListViewAdapter.clear();
				if (_newItemsList != null)
					for (T newItem : _newItemsList)
						mainListViewAdapter.add(newItem);
				// Notifying once after the whole clear-and-add pass lets the list redraw with the
				// full new content.
				mainListViewAdapter.notifyDataSetChanged();
			}
		});
	}

	protected void handleListItemClicked(@Nullable T item) {
		//nothing by default...
	}




}
