package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ArrayAdapter whose rows are made by {@link #getItemView} (default: the text row of the given
 * layout, then {@link #bind}) and whose rows can be disabled one by one ({@link #isItemEnabled}).
 */
public class ItemListAdapter<T> extends ArrayAdapter<T> {

	public ItemListAdapter(@NonNull Context context, int resource) {
		super(context, resource, new ArrayList<T>());
	}

	public ItemListAdapter(@NonNull Context context, int resource, @NonNull List<T> items) {
		// Copied, so that add/clear never write through to the caller's list.
		super(context, resource, new ArrayList<T>(items));
	}

	public ItemListAdapter(@NonNull Context context, int resource, @NonNull T[] items) {
		// Wrapped because Arrays.asList gives a fixed-size list, on which add and clear would
		// throw UnsupportedOperationException.
		super(context, resource, new ArrayList<T>(Arrays.asList(items)));
	}

	@NonNull
	@Override
	public final View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
		// Final: subclasses make rows by overriding getItemView instead.
		return getItemView(position, convertView, parent);
	}

	/** Row for the position; override to build custom rows. */
	@NonNull
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// Needs the resource given to the constructor, a layout with a text row.
		final View v = super.getView(position, convertView, parent);
		bind(position, getItem(position), v);
		return v;
	}

	/** Fills a row made by the default {@link #getItemView}; does nothing by default. */
	protected void bind(int pos, T item, View v) {
	}

	@Override
	public final boolean isEnabled(int position) {
		return isItemEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Any row may be disabled by isItemEnabled, so the list has to ask isEnabled for each
		// position.
		return false;
	}

	protected boolean isItemEnabled(int position) {
		return true;
	}
}
