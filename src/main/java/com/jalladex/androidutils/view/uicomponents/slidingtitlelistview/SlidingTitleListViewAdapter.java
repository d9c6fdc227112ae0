package com.jalladex.androidutils.view.uicomponents.slidingtitlelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dub.app.ou.R;
import com.jalladex.androidutils.view.uicomponents.listview.ItemListAdapter;

import app.imaging.ViewUtils;

/**
 * List adapter whose rows may start with a section title: each row is the title view (when
 * {@link #hasTitleView} says so) above the item view. In a {@link SlidingTitleListViewContainer}
 * the title of the topmost section stays pinned at the top of the list and is pushed up by the
 * next title.
 */
public abstract class SlidingTitleListViewAdapter<T> extends ItemListAdapter<T> {

	public SlidingTitleListViewAdapter(@NonNull Context context, int resource) {
		super(context, resource);
	}

	/** Whether the row at position starts a section and shows a title above its item. */
	protected abstract boolean hasTitleView(int position);

	/** Title view of the section starting at position (convertView: a title view to reuse, or null). */
	protected abstract View getTitleView(int position, @Nullable View convertView, ViewGroup parent);

	/** Item view of the row, without its title. */
	protected abstract View getViewWithoutTitle(int position, @Nullable View convertView, ViewGroup parent);

	/** Whether the row at position can be clicked. */
	protected boolean ollIsEnabled(int position) {
		return true;
	}

	@Override
	protected boolean isItemEnabled(int position) {
		return ollIsEnabled(position);
	}

	@NonNull
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A view is reused only when its tag is a RowHolder, meaning it was built here. Any other
		// convertView is ignored and a new row is built.
		final RowHolder row = convertView != null && convertView.getTag() instanceof RowHolder ? (RowHolder) convertView.getTag() : new RowHolder(getContext());

		if (hasTitleView(position)) {
			// The row's old title is offered for reuse, with the row's layout as its parent.
			final View title = getTitleView(position, row.title, row.layout);
			row.setTitle(title);
		} else if (row.title != null) {
			// A reused row may still hold a title from another section. It is hidden rather than
			// removed, so it can be reused later.
			row.title.setVisibility(View.GONE);
		}
		row.setContent(getViewWithoutTitle(position, row.content, row.layout));
		return row.layout;
	}

	/** Position of the row whose title heads the section holding position, or -1. */
	int getSectionTitlePosition(int position) {
		// The search walks back from position, capped at the last row, to the nearest title.
		// Example: with titles at 0 and 5, position 7 gives 5. An empty list gives -1.
		for (int p = Math.min(position, getCount() - 1); p >= 0; p--) {
			if (hasTitleView(p)) return p;
		}
		return -1;
	}

	View getSectionTitleView(int titlePosition, @Nullable View convertView, ViewGroup parent) {
		return getTitleView(titlePosition, convertView, parent);
	}

	/** The default title row showing title; convertView is reused when it is one. */
	@NonNull
	public static View getDefaultTitleView(@NonNull Context context, @Nullable View convertView, @Nullable ViewGroup parent, @Nullable String title) {
		return getDefaultTitleViewHolder(context, convertView, parent, title).rootView;
	}

	@NonNull
	public static DefaultTitleViewHolder getDefaultTitleViewHolder(@NonNull Context context, @Nullable View convertView, @Nullable ViewGroup parent, @Nullable String title) {
		DefaultTitleViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof DefaultTitleViewHolder) {
			holder = (DefaultTitleViewHolder) convertView.getTag();
		} else {
			// The layout is inflated against the parent for its layout params, but not attached to
			// it.
			holder = new DefaultTitleViewHolder(ViewUtils.getLayoutInflater(context).inflate(R.layout.component_sliding_title_list_title, parent, false));
		}
		holder.titleTextView.setText(title);
		return holder;
	}

	/** Views of a default title row. */
	public static class DefaultTitleViewHolder {
		@NonNull public final View rootView;
		@NonNull public final TextView titleTextView;

		DefaultTitleViewHolder(@NonNull View rootView) {
			this.rootView = rootView;
			this.titleTextView = (TextView) rootView.findViewById(R.id.component_sliding_title_list_title_textview);
			// The tag lets getDefaultTitleViewHolder recognise this view when it comes back as a
			// convertView.
			rootView.setTag(this);
		}
	}

	/** A row: optional title view above the item view. */
	private static final class RowHolder {
		@NonNull final LinearLayout layout;
		@Nullable View title;
		@Nullable View content;

		RowHolder(@NonNull Context context) {
			layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// The tag lets getItemView recognise and reuse this row.
			layout.setTag(this);
		}

		void setTitle(@NonNull View newTitle) {
			if (newTitle != title) {
				if (title != null) layout.removeView(title);
				// A view can have only one parent, so a title still held by another row or by the
				// pinned container is taken out first.
				detach(newTitle);
				// Index 0 keeps the title above the content.
				layout.addView(newTitle, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				title = newTitle;
			}
			// Visibility is set on every call because a reused row may have hidden its title.
			title.setVisibility(View.VISIBLE);
		}

		void setContent(@NonNull View newContent) {
			if (newContent != content) {
				if (content != null) layout.removeView(content);
				detach(newContent);
				layout.addView(newContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				content = newContent;
			}
		}

		private static void detach(@NonNull View v) {
			if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
		}
	}
}
