/*
 * Turns labelled sections into flat list rows and draws each row as either a section header or a
 * horizontal strip of grid cells. setContent splits each section's items into chunks of `columns`
 * and stores them in `rows`. It passes the same objects to the base ArrayAdapter, so an adapter
 * position is also an index into `rows`. Changing the column count rebuilds the rows from the last
 * sections given, while changing the cell height only redraws.
 */
package com.jalladex.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalladex.utils.tuple.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that lays items out as a grid under section headers: each section is one header row
 * followed by rows of {@link #setColumnsNumber(int)} items of a fixed height. A missing item in the
 * last row of a section is passed to {@link #updateViewWithItem} as null.
 */
public abstract class AbstractSectionnedGridArrayAdapter<T> extends ItemListAdapter<Object> {

	/** One list row: a section label, or the items of one grid row. */
	private static final class Row<T> {
		/**
		 * Non-null only for header rows, and getItemViewType and getItemView rely on that to tell
		 * headers from grid rows; for a header, items is null.
		 */
		final String label;
		final List<T> items;
		Row(String label, List<T> items) { this.label = label; this.items = items; }
	}

	private final List<Row<T>> rows = new ArrayList<>();
	/**
	 * Kept so that setColumnsNumber can rebuild the rows with the new column count.
	 */
	private List<Pair<String, List<T>>> content = new ArrayList<>();
	private int columns = 1;
	private int gridElementHeight;

	public AbstractSectionnedGridArrayAdapter(@NonNull Context context, int gridElementHeight) {
		super(context, 0);
		this.gridElementHeight = gridElementHeight;
	}

	protected abstract View createGridElementView();

	protected abstract void updateViewWithItem(View view, T item);

	public void setColumnsNumber(int columns) {
		// Values below 1 become 1, so the chunking loop in setContent always moves forward.
		this.columns = Math.max(1, columns);
		setContent(content);
	}

	public void setGridElementHeight(int height) {
		gridElementHeight = height;
		notifyDataSetChanged();
	}

	public void setContent(@NonNull List<Pair<String, List<T>>> sections) {
		content = sections;
		rows.clear();
		for (Pair<String, List<T>> section : sections) {
			// A null section label becomes "" so the row is still treated as a header.
			rows.add(new Row<T>(section.getFirst() == null ? "" : section.getFirst(), null));
			final List<T> items = section.getSecond();
			// For example, 7 items in 3 columns give rows holding items 0-2, 3-5 and 6.
			for (int i = 0; i < items.size(); i += columns) {
				rows.add(new Row<T>(null, new ArrayList<>(items.subList(i, Math.min(items.size(), i + columns)))));
			}
		}
		// Keeps clear and addAll from each notifying the list, so it is told once, by the
		// notifyDataSetChanged call at the end.
		setNotifyOnChange(false);
		clear();
		addAll(new ArrayList<Object>(rows));
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 is a header and 1 is a grid row, matching getViewTypeCount, so the list hands back
		// only a view of the same kind for recycling.
		return rows.get(position).label != null ? 0 : 1;
	}

	/** Header row: a vertical group holding the label and a line under it. */
	public View getHeaderView(View header, ViewGroup parent, String sectionLabel) {
		LinearLayout group = header instanceof LinearLayout ? (LinearLayout) header : null;
		if (group == null) {
			final Context c = getContext();
			group = new LinearLayout(c);
			group.setOrientation(LinearLayout.VERTICAL);
			group.setLayoutParams(new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			final int labelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, c.getResources().getDisplayMetrics());
			final TextView label = new TextView(c);
			label.setTextColor(Color.DKGRAY);
			group.addView(label, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, labelHeight));
			final View line = new View(c);
			line.setBackgroundColor(Color.LTGRAY);
			group.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		((TextView) group.getChildAt(0)).setText(sectionLabel);
		return group;
	}

	@NonNull
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		final Row<T> row = rows.get(position);
		if (row.label != null) {
			return getHeaderView(convertView, parent, row.label);
		}
		LinearLayout line = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
		// After a column change, a recycled strip has the wrong number of cells and is rebuilt
		// instead.
		if (line == null || line.getChildCount() != columns) {
			line = new LinearLayout(getContext());
			line.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < columns; i++) {
				line.addView(createGridElementView(), new LinearLayout.LayoutParams(0, gridElementHeight, 1f));
			}
		}
		for (int i = 0; i < columns; i++) {
			final View cell = line.getChildAt(i);
			// Recycled cells also need this, so that a height set by setGridElementHeight reaches
			// them.
			cell.getLayoutParams().height = gridElementHeight;
			// With 3 columns and a last row of 1 item, cells 1 and 2 get null; INVISIBLE rather
			// than GONE keeps their space, so cell 0 stays one third wide.
			final T item = i < row.items.size() ? row.items.get(i) : null;
			cell.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
			updateViewWithItem(cell, item);
		}
		return line;
	}
}
