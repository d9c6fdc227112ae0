package com.jalladex.androidutils;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import androidx.annotation.NonNull;

/**
 * Shows another adapter's rows in reverse order: row 0 here is the wrapped adapter's last row.
 * Lists whose newest item is first in the adapter thus show it at the bottom. Changes of the
 * wrapped adapter are passed on.
 */
public class InvertedListAdapter extends BaseAdapter {

	@NonNull private final ListAdapter wrapped;

	public InvertedListAdapter(@NonNull ListAdapter wrapped) {
		this.wrapped = wrapped;
		// Passes the wrapped adapter's changes on; without this the list would not redraw when the
		// wrapped data changes.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	private int wrappedPosition(int position) {
		// Example: with 5 rows, position 0 maps to 4 and 4 to 0. Valid only for 0 <= position <
		// getCount().
		return wrapped.getCount() - 1 - position;
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(wrappedPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(wrappedPosition(position));
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed through; view types are mapped the same way, so a recycled view
		// matches its row.
		return wrapped.getView(wrappedPosition(position), convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(wrappedPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(wrappedPosition(position));
	}
}
