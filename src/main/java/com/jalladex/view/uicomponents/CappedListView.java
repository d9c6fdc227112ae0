/*
 * Builds a vertical block of a bold title, a container of item rows and a see-all button, all
 * created in the constructor. setItems reorders the given items, putting those with display
 * priority first and keeping the input order within each group. It then rebuilds rows for at most
 * MAX_ITEMS of them. The title text and the button's text and listener are set separately and stay
 * as they are across setItems calls.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled list that shows at most MAX_ITEMS items, those with display priority first, and a
 * "see all" button under them for the rest.
 */
public class CappedListView extends LinearLayout {
	/**
	 * Example: 5 items of which the 4th and 5th have priority show as rows 4, 5, 1; items 2 and 3
	 * are reachable only through the see-all button.
	 */
	public static final int MAX_ITEMS = 3;

	/** One line of the list: a title, a second line and what a tap does */
	public static class CappedListViewItem {
		@Nullable
		final String title;
		@Nullable
		final String subtitle;
		@Nullable
		final View.OnClickListener onClickListener;

		public CappedListViewItem(@Nullable String title, @Nullable String subtitle, @Nullable View.OnClickListener onClickListener) {
			this.title = title;
			this.subtitle = subtitle;
			this.onClickListener = onClickListener;
		}

		/** Items with priority are shown before the others */
		protected boolean hasDisplayPriority() {
			return false;
		}
	}

	private final TextView titleView;
	private final LinearLayout itemsContainer;
	private final Button seeAllButton;

	public CappedListView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		titleView = new TextView(context);
		titleView.setTypeface(null, Typeface.BOLD);
		addView(titleView);
		itemsContainer = new LinearLayout(context);
		itemsContainer.setOrientation(VERTICAL);
		addView(itemsContainer);
		seeAllButton = new Button(context);
		addView(seeAllButton);
	}

	public void setTitle(int titleResId) {
		titleView.setText(titleResId);
	}

	public void setItems(@NonNull Context context, @NonNull List<? extends CappedListViewItem> items) {
		// Two passes over the input give priority items first, then the rest, each group in input
		// order.
		List<CappedListViewItem> ordered = new ArrayList<>();
		for (CappedListViewItem item : items) {
			if (item.hasDisplayPriority()) {
				ordered.add(item);
			}
		}
		for (CappedListViewItem item : items) {
			if (!item.hasDisplayPriority()) {
				ordered.add(item);
			}
		}
		// Old rows are removed first, so repeated setItems calls replace the rows instead of
		// adding more.
		itemsContainer.removeAllViews();
		for (int i = 0; i < ordered.size() && i < MAX_ITEMS; i++) {
			CappedListViewItem item = ordered.get(i);
			TextView row = new TextView(context);
			// Subtitle, when present, goes on a second line of the same row.
			row.setText(item.subtitle == null ? item.title : item.title + "\n" + item.subtitle);
			row.setOnClickListener(item.onClickListener);
			itemsContainer.addView(row);
		}
		// The button shows for any non-empty list, even one of MAX_ITEMS or fewer items, and hides
		// only when there are no items.
		seeAllButton.setVisibility(ordered.size() > 0 ? VISIBLE : GONE);
	}

	public void setSeeAllButtonText(int textResId) {
		seeAllButton.setText(textResId);
	}

	public void setSeeAllButtonOnClickListener(@Nullable View.OnClickListener listener) {
		seeAllButton.setOnClickListener(listener);
	}
}
